/*
 * Checks the lookups that turn names, relation symbols and numeric codes into the public enums.
 * Each case must either hit a known value or give that enum's fallback (OTHER, UNDEFINED, UNKNOWN
 * or a default member) instead of throwing.
 */
package io.pushnode.apiclient

import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import io.pushnode.apiclient.data.constants.PNApplicationType
import io.pushnode.apiclient.data.constants.PNConstrainOperator
import io.pushnode.apiclient.data.constants.PNConstraintRelation
import io.pushnode.apiclient.data.constants.PNDeviceOS
import io.pushnode.apiclient.data.constants.PNDeviceType
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType
import io.pushnode.apiclient.data.constants.PNNotificationScheduleState
import kotlin.test.Test
import kotlin.test.assertEquals

class EnumLookupsTest {
    @Test
    fun lookupsMatchKnownValuesAndFallBackOtherwise() {
        // These cases expect the device-type name match to ignore case, and a blank or unknown
        // name to fall back to OTHER.
        assertEquals(PNDeviceType.PHONE, PNDeviceType.getFromName("Phone"))
        assertEquals(PNDeviceType.OTHER, PNDeviceType.getFromName(" "))
        assertEquals(PNDeviceType.OTHER, PNDeviceType.getFromName("fridge"))
        assertEquals(PNDeviceOS.IOS, PNDeviceOS.getFromName("ios"))
        // A null name is accepted as well and must give OTHER.
        assertEquals(PNDeviceOS.OTHER, PNDeviceOS.getFromName(null))
        assertEquals(PNConstrainOperator.OR, PNConstrainOperator.getFromName("OR"))
        // For the operator the match is expected to be exact: lower-case "or" gives AND, the
        // default, not OR.
        assertEquals(PNConstrainOperator.AND, PNConstrainOperator.getFromName("or"))
        // getFromRelation is expected to take the symbol form ("<=") and also a word form
        // ("Exists"); an unknown symbol such as "~" must give EQUALS.
        assertEquals(PNConstraintRelation.SMALLER_THAN_OR_EQUAL, PNConstraintRelation.getFromRelation("<="))
        assertEquals(PNConstraintRelation.EXISTS, PNConstraintRelation.getFromRelation("Exists"))
        assertEquals(PNConstraintRelation.EQUALS, PNConstraintRelation.getFromRelation("~"))
        assertEquals(PNConstraintRelation.EXISTS, PNConstraintRelation.getFromName("exists"))
        // Numeric codes outside each enum's table (5, 13, 9) or a null code must give the fallback
        // rather than throw.
        assertEquals(PNAndroidLockScreenVisibility.PRIVATE, PNAndroidLockScreenVisibility.getFrom(0))
        assertEquals(PNAndroidLockScreenVisibility.UNDEFINED, PNAndroidLockScreenVisibility.getFrom(5))
        assertEquals(PNAndroidNotificationPriority.NORMAL, PNAndroidNotificationPriority.getFrom(0))
        assertEquals(PNAndroidNotificationPriority.INDEFINITE, PNAndroidNotificationPriority.getFrom(2))
        assertEquals(PNApplicationType.DESKTOP_LINUX, PNApplicationType.getFromValue(12))
        assertEquals(PNApplicationType.OTHER, PNApplicationType.getFromValue(13))
        assertEquals(PNNotificationScheduleState.QUEUED, PNNotificationScheduleState.getFrom(2))
        assertEquals(PNNotificationScheduleState.UNKNOWN, PNNotificationScheduleState.getFrom(null))
        assertEquals(PNNotificationDeviceActionType.NO_DELIVERY, PNNotificationDeviceActionType.getFromName("no_delivery"))
        assertEquals(PNNotificationDeviceActionType.UNDEFINED, PNNotificationDeviceActionType.getFromValue(9))
    }
}
