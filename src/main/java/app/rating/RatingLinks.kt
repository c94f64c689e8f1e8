package app.rating

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Where the rating options lead: the app's store page, or a feedback mail naming appId.
 */
object RatingLinks {

    /**
     * Opens this app's page in the store app, or in the browser when no store app is installed.
     */
    fun openStore(context: Context) {
        val packageName = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            ))
        }
    }

    /**
     * Lets the user pick a mail app for a message whose subject names appId.
     */
    fun openFeedback(context: Context, appId: String) {
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.rating_feedback_subject, appId))
        context.startActivity(Intent.createChooser(mail, context.getString(R.string.rating_give)))
    }
}
