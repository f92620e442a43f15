/*
 * Keeps the application context in a static field so code without a Context can reach preferences,
 * strings, the installed version code and the Play Store page. Preferences wraps the private "vhx"
 * file and stores the one version code whose update prompts are ignored.
 */
package tv.vhx

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri

class VHXApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Reading context before this assignment throws, because it is lateinit.
        context = this
    }

    companion object {
        lateinit var context: Context

        /**
         * Each read builds a new wrapper around the same named file.
         */
        val preferences: Preferences
            get() = Preferences(context.getSharedPreferences("vhx", Context.MODE_PRIVATE))

        /**
         * Queried on every read, so a changed package version shows up at once.
         */
        val versionCode get() = context.packageManager.getPackageInfo(context.packageName, 0).versionCode

        fun getString(resId: Int): String = context.getString(resId)

        fun openAppPageOnGooglePlay() {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}

class Preferences(private val sharedPreferences: SharedPreferences) {

    fun ignoreUpdatesFor(versionCode: Int) {
        sharedPreferences.edit().putInt("ignoreUpdatesFor", versionCode).apply()
    }

    /**
     * A missing key reads as 0, so before ignoreUpdatesFor runs only version code 0 matches.
     */
    fun shouldIgnoreUpdatesFor(versionCode: Int) = sharedPreferences.getInt("ignoreUpdatesFor", 0) == versionCode
}
