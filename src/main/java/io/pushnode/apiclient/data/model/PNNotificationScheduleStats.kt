package io.pushnode.apiclient.data.model

class PNNotificationScheduleStats {
  /**
   * The count of the number of successful sent
   */
  var sentCount: Int? = 0;

  /**
   * The count of the number of unsuccessful sent
   */
  var notSentCount: Int? = 0;

  /**
   * The count of the number of delivered notifications
   */
  var deliveredCount: Int? = 0;

  /**
   * The count of the number of clicked notifications
   */
  var clickedCount: Int? = 0;

  /**
   * The count of the number of dismissed notifications
   */
  var dismissedCount: Int? = 0;

  /**
   * Parameter order puts dismissedCount before clickedCount, unlike the property order, so
   * positional callers must follow this signature.
   */
  constructor(
    sentCount: Int,
    notSentCount: Int,
    deliveredCount: Int,
    dismissedCount: Int,
    clickedCount: Int
  ) {
    this.sentCount = sentCount
    this.notSentCount = notSentCount
    this.deliveredCount = deliveredCount
    this.clickedCount = clickedCount
    this.dismissedCount = dismissedCount
  }

  constructor() : super()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as PNNotificationScheduleStats

    if (sentCount != other.sentCount) return false
    if (notSentCount != other.notSentCount) return false
    if (deliveredCount != other.deliveredCount) return false
    if (clickedCount != other.clickedCount) return false
    if (dismissedCount != other.dismissedCount) return false

    return true
  }

  override fun hashCode(): Int {
    // Null counts hash as 0, so a null and a zero count share a hash even though equals tells them
    // apart.
    var result = sentCount ?: 0
    result = 31 * result + (notSentCount ?: 0)
    result = 31 * result + (deliveredCount ?: 0)
    result = 31 * result + (clickedCount ?: 0)
    result = 31 * result + (dismissedCount ?: 0)
    return result
  }

  override fun toString(): String {
    return "PNNotificationScheduleStats(sentCount=$sentCount, notSentCount=$notSentCount," +
      " deliveredCount=$deliveredCount, clickedCount=$clickedCount," +
      " dismissedCount=$dismissedCount)"
  }
}
