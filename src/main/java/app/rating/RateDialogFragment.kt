/*
 * Shows a bottom sheet that holds one child fragment at a time in its fragmentContainer: first a
 * RatingPromptFragment, then a RatingOptionsFragment built for the level picked by calling
 * showExcellentResult, showGoodResult or showBadResult. The app id comes in through newInstance
 * arguments, is read in onCreate, and is passed on to each options fragment. A listener set with
 * setDismissListener is told when the sheet is dismissed.
 */
package app.rating

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class RateDialogFragment : BottomSheetDialogFragment() {

    /**
     * Each field holds the last child created, replaced on every call that builds a new one.
     */
    private var promptFragment: RatingPromptFragment? = null
    private var resultFragment: RatingOptionsFragment? = null

    private var dismissListener: OnRateDismissListener? = null
    /**
     * Empty when the arguments carry no app id, and passed on unchanged to the options fragment.
     */
    private var appId: String = ""

    companion object {
        const val APP_ID_KEY = "app_id"
        /**
         * Build instances through this factory so the app id is kept in the arguments and read
         * again after recreation.
         */
        fun newInstance(applicationId: String): RateDialogFragment {
            val args = Bundle()
            args.putString(APP_ID_KEY, applicationId)
            val fragment = RateDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    interface OnRateDismissListener {
        fun onDismiss()
    }

    /**
     * A null fragment is skipped. Replace leaves only one child in the container, and the commit
     * runs asynchronously, after this call returns.
     */
    private fun showFragment(fragment: Fragment?) {
        fragment?.let {
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.fragmentContainer, it)
            transaction.commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appId = arguments?.getString(APP_ID_KEY) ?: ""
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // The sheet's content is set here, before onCreateView, so the child transaction there has
        // the dialog_rate container to place the prompt in.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val view = View.inflate(context, R.layout.dialog_rate, null)
        dialog.setContentView(view)

        val params = view.layoutParams
        // Fixes the sheet at 60% of the screen height, so a 2000 px tall display gives a 1200 px
        // sheet.
        params.height = (resources.displayMetrics.heightPixels * 0.6).toInt()
        view.layoutParams = params
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new prompt is built each time the view is created, as a sheet or inside a container,
        // so recreating the view starts again from the prompt.
        promptFragment = RatingPromptFragment.newInstance()
        showFragment(promptFragment)
        // As a sheet, the content set in onCreateDialog (with its 60% height) stays the view.
        return if (showsDialog) null else inflater.inflate(R.layout.dialog_rate, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismissal and only if a listener was set. Passing null to
        // setDismissListener stops the callback.
        dismissListener?.onDismiss()
    }

    /**
     * The three show methods differ only in the level value they pass, which the options fragment
     * maps to its starting state.
     */
    fun showExcellentResult() {
        resultFragment = RatingOptionsFragment.newInstance(RatingLevel.EXCELLENT.value, appId)
        showFragment(resultFragment)
    }

    fun showGoodResult() {
        resultFragment = RatingOptionsFragment.newInstance(RatingLevel.GOOD.value, appId)
        showFragment(resultFragment)
    }

    fun showBadResult() {
        resultFragment = RatingOptionsFragment.newInstance(RatingLevel.BAD.value, appId)
        showFragment(resultFragment)
    }

    fun setDismissListener(onRateDismiss: OnRateDismissListener?) {
        dismissListener = onRateDismiss
    }
}
