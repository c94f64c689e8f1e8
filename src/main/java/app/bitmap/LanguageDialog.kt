/*
 * Builds a full-width language picker dialog on top of an AlertDialog.Builder, keeping one content
 * view that is inflated once and reattached on each show. Callers start with create(), chain
 * setTitle, setLanguages, setOnOkListener and setCancelable, then call show(). The setters only
 * look up views inside contentView, so they take effect only once inflateView has run. The list
 * adapter reports a chosen row into selectedItem, which the OK button hands to the caller's
 * callback before dismissing, and the showing flag is cleared both by dismiss() and by the
 * dialog's own dismiss listener.
 */
package app.bitmap

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.LanguageAdapter
import app.databinding.DialogLanguageBinding
import com.azmobile.languagepicker.languages.Language as LanguageItem
import com.elrelin.mirrorphotoeditor.R

class LanguageDialog(context: Context) {
    private var builder: AlertDialog.Builder? = null
    private var contentView: View? = null
    private var dialog: AlertDialog? = null
    private var showing: Boolean = false

    /**
     * Set only by the adapter callback in setLanguages, so until that callback fires the OK
     * callback receives null, even though a row is shown as pre-selected.
     */
    private var selectedItem: LanguageItem? = null

    private fun inflateView() {
        builder?.run {
            // The view is inflated and given to the builder only once; later calls reuse the same
            // view and the same builder.
            if (contentView == null) {
                contentView = DialogLanguageBinding.inflate(LayoutInflater.from(this.context)).root
                setView(contentView)
            }
        }
        // Detaches the view from the window of any earlier dialog, because adding a view that
        // already has a parent throws IllegalStateException.
        contentView?.let { contentView ->
            contentView.parent?.let { parent ->
                (parent as ViewGroup).removeView(contentView)
            }
        }
        // The cancel listener is set again on each call; the new listener replaces the old one.
        contentView?.let { contentView ->
            contentView.findViewById<TextView>(R.id.btnCancel)?.setOnClickListener(this::onCancelClicked)
        }
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun onOkClicked(onOk: (LanguageItem?) -> Unit, view: View) {
        onOk.invoke(selectedItem)
        dismiss()
    }

    fun dismiss() {
        // Does nothing before the first show(), since no dialog exists yet.
        dialog?.let {
            it.dismiss()
            showing = false
        }
    }

    val isShowing: Boolean
        get() = showing

    fun setCancelable(flag: Boolean): LanguageDialog {
        // Affects only dialogs that a later show() creates from the builder.
        builder?.setCancelable(flag)
        return this
    }

    fun setOnOkListener(onOk: (LanguageItem?) -> Unit): LanguageDialog {
        // Needs the inflated view; each call replaces the OK listener.
        contentView?.let { contentView ->
            contentView.findViewById<TextView>(R.id.btnOk)?.setOnClickListener { view ->
                onOkClicked(onOk, view)
            }
        }
        return this
    }

    fun setTitle(title: String): LanguageDialog {
        contentView?.let { contentView ->
            contentView.findViewById<TextView>(R.id.tvTitle)?.let {
                it.text = title
            }
        }

        return this
    }

    fun setLanguages(data: List<LanguageItem>): LanguageDialog {
        val locale = LanguageHelper.getAppLocale()
        // Falls back to the first item when the app locale is not in the list
        val selectedIndex = data.indexOfFirst { it.code == locale }.coerceAtLeast(0)
        // The adapter gives back a position, which is mapped back into data to get the item.
        val adapter = LanguageAdapter(selectedIndex) { selectedItem = data[it] }
        adapter.setItems(data)
        contentView?.let { contentView ->
            contentView.findViewById<RecyclerView>(R.id.rc_language)?.let { rc ->
                rc.layoutManager = LinearLayoutManager(rc.context)
                rc.adapter = adapter
                (rc.layoutManager as LinearLayoutManager).scrollToPosition(selectedIndex)
            }
        }
        return this
    }

    fun show() {
        try {
            contentView?.let { contentView ->
                contentView.parent?.let {
                    (it as ViewGroup).removeView(contentView)
                }
            }
            // Runs inflateView again if the detach step throws NullPointerException.
            inflateView()
        } catch (e: NullPointerException) {
            inflateView()
        }

        // A new AlertDialog is built on every show, which is why the shared view must be detached
        // first.
        dialog = builder?.create()
        // Back or an outside tap closes a cancelable dialog without dismiss(), so this clears it too.
        dialog?.setOnDismissListener { showing = false }
        // Must come before the dialog is shown, since a window feature cannot be requested after
        // content is added.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        var heightDialog = 0
        val visibleBounds = Rect()
        dialog?.window?.let { window ->
            window.decorView.getWindowVisibleDisplayFrame(visibleBounds)
            // Example: a visible frame 2000 px tall gives a dialog height of (2000 * 0.85).toInt()
            // = 1700 px.
            heightDialog = visibleBounds.height()
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (heightDialog * 0.85f).toInt()
            )
        }
        // Removes the default window background, so only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.show()
        showing = true
    }

    companion object {
        fun create(context: Context): LanguageDialog {
            // Inflates right away so the chained setters can find their views.
            return LanguageDialog(context).apply { inflateView() }
        }
    }

    init {
        // Init blocks run after the field initializers above, so this builder is not reset to
        // null.
        builder = AlertDialog.Builder(context)

        // The request is built but never launched
        PickVisualMediaRequest.Builder()
            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
            .build()
    }
}
