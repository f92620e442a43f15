/*
 * Defines a dialog notification flow. A manager decides whether a session is due and creates it.
 * Calling start on the session first fills the view holder's title and button texts through
 * bindViewHolder. It then shows them as an AlertDialog and sends each button press or cancel back
 * to handleAction. The finished callback runs only when a subclass calls finishSession.
 */
package tv.vhx.notifications

import android.app.AlertDialog
import android.content.Context

abstract class AbstractNotificationManager {

    abstract val shouldStartSession: Boolean

    abstract fun startSession(
        notificationViewHolder: NotificationViewHolder,
        onSessionFinished: () -> Unit
    ): NotificationSession
}

abstract class NotificationSession(
    private val notificationViewHolder: NotificationViewHolder,
    private val onSessionFinished: () -> Unit
) {

    abstract fun bindViewHolder(notificationViewHolder: NotificationViewHolder)

    abstract fun handleAction(action: NotificationViewHolder.Action)

    fun start() {
        // Must come before show, because show reads the title and button texts when it builds the
        // dialog.
        bindViewHolder(notificationViewHolder)
        notificationViewHolder.show(::handleAction)
    }

    fun finishSession() = onSessionFinished()
}

class NotificationViewHolder(private val context: Context) {

    var title: String? = null
    var positiveButtonTitle: String? = null
    var negativeButtonTitle: String? = null

    fun show(onAction: (Action) -> Unit) {
        AlertDialog.Builder(context)
            .setMessage(title)
            .setPositiveButton(positiveButtonTitle) { _, _ -> onAction(Action.POSITIVE) }
            .setNegativeButton(negativeButtonTitle) { _, _ -> onAction(Action.NEGATIVE) }
            .setOnCancelListener { onAction(Action.DISMISS) }
            .show()
    }

    enum class Action { POSITIVE, NEGATIVE, DISMISS }
}
