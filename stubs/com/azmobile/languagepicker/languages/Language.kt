// Working replacement for the language picker module's language item (the module can't be had
// here). One class for the app's language dialog and the module's language screen.
package com.azmobile.languagepicker.languages

import java.util.Locale

/**
 * A language the app can switch to: its locale and the name shown in the list, written in that
 * language.
 */
data class Language(val code: Locale, val name: String)
