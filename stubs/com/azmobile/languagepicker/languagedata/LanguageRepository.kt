// Working replacement for the language picker module's language list (the module can't be had
// here).
package com.azmobile.languagepicker.languagedata

import android.content.Context
import com.azmobile.languagepicker.languages.Language
import java.util.Locale

/**
 * The languages offered by the language dialog and the language screen. English comes first; the
 * others are applied as locales even where the app has no translated strings for them.
 */
object LanguageRepository {
    private val TAGS = listOf("en", "vi", "es", "fr", "de")

    /**
     * Each name is the language's own name, e.g. "Deutsch" for German.
     */
    fun getLanguages(context: Context): List<Language> = TAGS.map { tag ->
        val locale = Locale.forLanguageTag(tag)
        Language(locale, locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) })
    }
}
