/*
 * Provides app-wide helpers: Android API level checks, switching and reading the per-app locale
 * through AppCompatDelegate, and launching store and share intents. changeLanguage asks Play for
 * the language's split and applies the locale straight away, and getAppLocale reads back the
 * applied locale, falling back to the device default. The store and share helpers only build
 * intents and start activities from the given context.
 */
package app.bitmap

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.elrelin.mirrorphotoeditor.R
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import java.util.Locale

object LanguageHelper {

    fun isAtLeastQ(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    fun isAtLeastMarshmallow(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun isAtLeastTiramisu(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    fun isAtLeastS(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    fun isAtLeastR(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    fun changeLanguage(context: Context, locale: Locale, onCompleted: () -> Unit) {
        val request = SplitInstallRequest
            .newBuilder()
            .addLanguage(locale)
            .build()

        // The returned install task is not observed, so the locale below is applied without
        // waiting for the download.
        SplitInstallManagerFactory
            .create(context)
            .startInstall(request)

        // The locale is passed as a language tag, e.g. Locale("pt", "BR") becomes "pt-BR".
        val localeList = LocaleListCompat.forLanguageTags(locale.toLanguageTag())
        AppCompatDelegate.setApplicationLocales(localeList)

        // Called synchronously, right after the locale is applied.
        onCompleted()
    }

    fun getAppLocale(): Locale {
        val locales = AppCompatDelegate.getApplicationLocales()
        // An empty list means no per-app locale is set, so the device default is returned;
        // otherwise the first entry is returned.
        return if (locales.isEmpty) Locale.getDefault()
        else locales[0] ?: Locale.getDefault()
    }

    fun openDeveloperStore(context: Context) {
        // Builds a market-scheme search by the developer name held in a string resource.
        val uri = Uri.parse("market://search?q=pub:${context.resources.getString(R.string.developer)}")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri).apply {
            addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
        }

        try {
            context.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                    "http://play.google.com/store/apps/developer?id=${context.resources.getString(R.string.developer)}"
                )
            ))
        }
    }

    fun shareApp(context: Context) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        // Shares plain text holding the app's store page address.
        sharingIntent.type = "text/plain"
        val shareBody =
            "https://play.google.com/store/apps/details?id=com.elrelin.mirrorphotoeditor"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        context.startActivity(sharingIntent)
    }

}
