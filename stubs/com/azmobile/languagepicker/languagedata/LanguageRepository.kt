// Working replacement for the language picker module's language list (the module can't be had
// here).
package com.azmobile.languagepicker.languagedata

import android.content.Context
import com.azmobile.languagepicker.languages.Language
import java.util.Locale

/**
 * The languages offered by the language dialog and the language screen, each with the app's
 * strings in it (values-es, values-fr). English comes first.
 */
object LanguageRepository {
    private val TAGS = listOf("en", "es", "fr")

    /**
     * Each name is the language's own name, e.g. "Français" for French.
     */
    fun getLanguages(context: Context): List<Language> = TAGS.map { tag ->
        val locale = Locale.forLanguageTag(tag)
        Language(locale, locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) })
    }
}
