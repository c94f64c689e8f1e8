// Working replacement for the language picker module's first-run language screen (the module
// can't be had here): it lists the languages, applies the chosen one through the app's
// LanguageHelper and records that a language was chosen.
package com.azmobile.languagepicker.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.LanguageAdapter
import app.bitmap.LanguageHelper
import app.data2.AppPreferences
import com.azmobile.languagepicker.languagedata.LanguageRepository
import com.azmobile.languagepicker.languages.Language
import com.elrelin.mirrorphotoeditor.R

/**
 * Stacked above the home screen by the splash while AppPreferences.isLoadLanguage() is false.
 * The row of the current app language starts highlighted (English when it is not in the list);
 * Done applies the highlighted one.
 */
class LanguageActivity : AppCompatActivity() {
    private lateinit var languages: List<Language>
    private var selectedIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        languages = LanguageRepository.getLanguages(this)
        val appLanguage = LanguageHelper.getAppLocale().language
        selectedIndex = languages.indexOfFirst { it.code.language == appLanguage }.coerceAtLeast(0)

        val adapter = LanguageAdapter(selectedIndex) { selectedIndex = it }
        adapter.setItems(languages)
        findViewById<RecyclerView>(R.id.rc_language).let { rc ->
            rc.layoutManager = LinearLayoutManager(this)
            rc.adapter = adapter
        }
        findViewById<View>(R.id.btnDone).setOnClickListener { onDoneClicked() }
    }

    /**
     * The choice is recorded before the locale is applied, because applying it may recreate the
     * activities.
     */
    private fun onDoneClicked() {
        AppPreferences.setLoadLanguage(true)
        LanguageHelper.changeLanguage(this, languages[selectedIndex].code) { finish() }
    }
}
