/*
 * Shows an in-app notice when a newer app build is available and handles the user's response to
 * it. checkUpdateAvailableAndThen queries Play's update info and caches the answer in
 * hasUpdateAvailable. shouldStartSession combines that cached answer with a per-version ignore
 * flag kept in preferences. Once a session starts, UpdateVersionSession fills the view holder. A
 * positive action opens the store page, while negative or dismiss sets the ignore flag for this
 * version.
 */
package tv.vhx.notifications.update

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.notifications.AbstractNotificationManager
import tv.vhx.notifications.NotificationSession
import tv.vhx.notifications.NotificationViewHolder
import tv.vhx.notifications.NotificationViewHolder.Action

object UpdateAppVersionManager : AbstractNotificationManager() {

    /**
     * Null until a Play query succeeds; a failed query leaves it unchanged, so shouldStartSession
     * remains false.
     */
    private var hasUpdateAvailable: Boolean? = null

    class UpdateVersionSession(
        notificationViewHolder: NotificationViewHolder,
        onSessionFinished: () -> Unit
    ) : NotificationSession(notificationViewHolder, onSessionFinished) {

        override fun bindViewHolder(notificationViewHolder: NotificationViewHolder) {
            with(notificationViewHolder) {
                title = VHXApplication.getString(R.string.browse_notification_upgrade_notice_text)
                positiveButtonTitle = VHXApplication.getString(R.string.browse_notification_upgrade_notice_button)
                negativeButtonTitle = null
            }
        }

        override fun handleAction(action: Action) {
            when (action) {
                Action.POSITIVE -> {
                    // Go to Google Play.
                    VHXApplication.openAppPageOnGooglePlay()
                }
                Action.NEGATIVE,
                Action.DISMISS -> {
                    // Goes through the setter below, which stores the current version code so
                    // shouldStartSession returns false for this build.
                    ignoreUpdatesForCurrentVersion = true
                }
                else -> Unit
            }

            // Every action, including those the when ignores, ends the session.
            finishSession()
        }

        init {
            start()
        }
    }

    override fun startSession(
        notificationViewHolder: NotificationViewHolder,
        onSessionFinished: () -> Unit
    ): NotificationSession {
        return UpdateVersionSession(notificationViewHolder, onSessionFinished)
    }

    override val shouldStartSession: Boolean
        get() = hasUpdateAvailable == true && !ignoreUpdatesForCurrentVersion

    // Version code of this build; 0 clears the ignore flag.
    private var ignoreUpdatesForCurrentVersion: Boolean
        get() = VHXApplication.preferences.shouldIgnoreUpdatesFor(VHXApplication.versionCode)
        set(value) {
            val versionCode = if (value) VHXApplication.versionCode else 0
            VHXApplication.preferences.ignoreUpdatesFor(versionCode)
        }

    /**
     * Returns afterCheck's result when the check is skipped, otherwise the Play Task; afterCheck
     * runs once either way, after the flag is updated on success.
     */
    fun checkUpdateAvailableAndThen(afterCheck: () -> Unit): Any {
        return if (ignoreUpdatesForCurrentVersion) {
            afterCheck()
        } else {
            AppUpdateManagerFactory.create(VHXApplication.context).appUpdateInfo
                .addOnFailureListener { afterCheck() }
                .addOnSuccessListener { appUpdateInfo ->
                    hasUpdateAvailable = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    afterCheck()
                }
        }
    }
}
