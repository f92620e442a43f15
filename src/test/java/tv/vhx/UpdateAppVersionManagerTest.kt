/*
 * Drives an update session directly under Robolectric. The positive action must open the app's
 * Play Store page and must not mark version 21 as ignored. After the installed version code is
 * changed to 22, dismissing must record 22 as ignored. This shows that dismiss stores the version
 * that is current when the action happens.
 */
package tv.vhx

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.vhx.notifications.NotificationViewHolder
import tv.vhx.notifications.NotificationViewHolder.Action
import tv.vhx.notifications.update.UpdateAppVersionManager

@RunWith(RobolectricTestRunner::class)
class UpdateAppVersionManagerTest {

    @Test
    fun updateOpensPlayAndDismissIgnoresThisVersion() {
        val activity = Robolectric.setupActivity(BrowseActivity::class.java)
        val session = UpdateAppVersionManager.startSession(NotificationViewHolder(activity)) {}
        session.handleAction(Action.POSITIVE)
        assertEquals("market://details?id=tv.vhx", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(VHXApplication.preferences.shouldIgnoreUpdatesFor(21))
        // The new value is seen because VHXApplication.versionCode queries the package manager on
        // each read.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo("tv.vhx").versionCode = 22
        session.handleAction(Action.DISMISS)
        assertTrue(VHXApplication.preferences.shouldIgnoreUpdatesFor(22))
    }
}
