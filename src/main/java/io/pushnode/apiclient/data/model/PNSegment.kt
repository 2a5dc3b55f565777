package io.pushnode.apiclient.data.model

class PNSegment {
  /**
   * The identifier of the segment
   */
  var nanoId: String = ""

  /**
   * The identifier of the application
   */
  var appId: String = ""

  /**
   * The name of the segment
   */
  var name: String = ""

  /**
   * Is Segment active?
   */
  var active: Boolean = false

  /**
   * Time of creation of the segment
   */
  var createdAt: Long = 0

  /**
   * Time of last update of the segment
   */
  var updatedAt: Long? = null

  /**
   * The list of user segment matching rules (constraints)
   */
  var constraints: Array<PNNConstraint> = arrayOf()

  /**
   * Positional callers must pass constraints before the timestamps; the order differs from the
   * property declarations.
   */
  constructor(
    nanoId: String,
    appId: String,
    name: String,
    active: Boolean,
    constraints: Array<PNNConstraint>,
    createdAt: Long,
    updatedAt: Long?
  ) {
    this.appId = appId
    this.nanoId = nanoId
    this.name = name
    this.active = active
    this.constraints = constraints
    this.createdAt = createdAt
    this.updatedAt = updatedAt
  }

  constructor()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as PNSegment

    if (nanoId != other.nanoId) return false
    if (appId != other.appId) return false
    if (name != other.name) return false
    if (active != other.active) return false
    if (createdAt != other.createdAt) return false
    if (updatedAt != other.updatedAt) return false
    // Arrays compare by identity with ==, so contentEquals is needed for two segments with equal
    // rules to be equal.
    if (!constraints.contentEquals(other.constraints)) return false

    return true
  }

  override fun hashCode(): Int {
    var result = nanoId.hashCode()
    result = 31 * result + appId.hashCode()
    result = 31 * result + name.hashCode()
    result = 31 * result + active.hashCode()
    result = 31 * result + createdAt.hashCode()
    result = 31 * result + (updatedAt?.hashCode() ?: 0)
    // contentHashCode keeps hashCode consistent with the content-based equals above.
    result = 31 * result + constraints.contentHashCode()
    return result
  }

  override fun toString(): String {
    return "PNSegment(nanoId='$nanoId', appId='$appId', name='$name', active=$active, createdAt=$createdAt," +
      " updatedAt=$updatedAt, constraints=${constraints.contentToString()})"
  }
}
