/*
 * Shows the result step of the rating flow. Its arguments give a starting level and an app id, and
 * tapping Bad, Good or Excellent switches between three view states, each with its own pair of
 * comment texts and one visible action button. An action button opens either the store page or the
 * feedback link through RatingLinks and then notifies a listener. The listener is taken from the
 * context the fragment attaches to, and only when that context implements OnRatingActionListener.
 */
package app.rating

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

class RatingOptionsFragment : Fragment(), View.OnClickListener {

    /**
     * Stays EXCELLENT when there are no arguments, and is set only in onCreate; taps change the
     * view state but never this field.
     */
    private var level: RatingLevel = RatingLevel.EXCELLENT
    private var appId: String = ""
    private var listener: OnRatingActionListener? = null
    companion object {
        const val SELECTED_KEY: String = "selected_key"
        const val APP_ID: String = "app_id"
        fun newInstance(level: Int, applicationId: String): RatingOptionsFragment {
            val args = Bundle()
            args.putInt(SELECTED_KEY, level)
            args.putString(APP_ID, applicationId)
            val fragment = RatingOptionsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var mBtnAsk: AppCompatTextView
    private lateinit var mBtnSend: AppCompatTextView
    private lateinit var mBtnGive: AppCompatTextView
    private lateinit var mTvBad: AppCompatTextView
    private lateinit var mTvGood: AppCompatTextView
    private lateinit var mTvExcellent: AppCompatTextView
    private lateinit var mTvComment1: AppCompatTextView
    private lateinit var mTvComment2: AppCompatTextView

    interface OnRatingActionListener {
        fun onOptionSelected()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is looked up on the attach context, not on a parent fragment, so a host
        // that doesn't implement the interface still gets the links opened but no callback.
        if (context is OnRatingActionListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 when the key is missing, so arguments without a level start in the
            // BAD state, while no arguments at all leave EXCELLENT.
            val levelValue: Int = it.getInt(SELECTED_KEY)
            appId = it.getString(APP_ID) ?: ""
            level = when (levelValue) {
                0 -> RatingLevel.BAD
                1 -> RatingLevel.GOOD
                2 -> RatingLevel.EXCELLENT
                else -> RatingLevel.EXCELLENT
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rating_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding must happen before the listeners and the state methods run, since they read
        // lateinit views that would throw if unset.
        bindViews(view)
        mTvBad.setOnClickListener(this)
        mTvGood.setOnClickListener(this)
        mTvExcellent.setOnClickListener(this)
        mBtnAsk.setOnClickListener(this)
        mBtnSend.setOnClickListener(this)
        mBtnGive.setOnClickListener(this)
        // The starting state follows the argument level, so recreating the view returns to it and
        // drops any tier tapped earlier.
        when (level) {
            RatingLevel.BAD -> showAskState()
            RatingLevel.GOOD -> showSendState()
            RatingLevel.EXCELLENT -> showGiveState()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Tier taps only redraw the view and neither notify the listener nor open a link.
            R.id.tvBad -> showAskState()
            R.id.tvGood -> showSendState()
            R.id.tvExcellent -> showGiveState()
            R.id.btnAsk -> {
                // The link opens only while a context is attached, but the listener is notified
                // either way.
                context?.let { RatingLinks.openStore(it) }
                listener?.onOptionSelected()
            }
            R.id.btnSend -> {
                context?.let { RatingLinks.openStore(it) }
                listener?.onOptionSelected()
            }
            R.id.btnGive -> {
                // Only this action uses the app id.
                context?.let { RatingLinks.openFeedback(it, appId) }
                listener?.onOptionSelected()
            }
        }
    }

    private fun bindViews(view: View) {
        mBtnAsk = view.findViewById(R.id.btnAsk)
        mBtnSend = view.findViewById(R.id.btnSend)
        mBtnGive = view.findViewById(R.id.btnGive)
        mTvComment1 = view.findViewById(R.id.tvComment1)
        mTvComment2 = view.findViewById(R.id.tvComment2)
        mTvBad = view.findViewById(R.id.tvBad)
        mTvGood = view.findViewById(R.id.tvGood)
        mTvExcellent = view.findViewById(R.id.tvExcellent)
    }

    /**
     * Each state method sets both comment texts, shows exactly one action button, and selects
     * exactly one tier, so together the three keep the view consistent. When no context is
     * attached, the comment texts are set to null.
     */
    private fun showAskState() {
        mTvComment1.text = context?.getString(R.string.rating_bad_comment1)
        mTvComment2.text = context?.getString(R.string.rating_bad_comment2)
        mBtnAsk.visibility = View.VISIBLE
        mBtnSend.visibility = View.GONE
        mBtnGive.visibility = View.GONE
        mTvBad.isSelected = true
        mTvGood.isSelected = false
        mTvExcellent.isSelected = false
    }

    private fun showSendState() {
        mTvComment1.text = context?.getString(R.string.rating_good_comment1)
        mTvComment2.text = context?.getString(R.string.rating_good_comment2)
        mBtnAsk.visibility = View.GONE
        mBtnSend.visibility = View.VISIBLE
        mBtnGive.visibility = View.GONE
        mTvBad.isSelected = false
        mTvGood.isSelected = true
        mTvExcellent.isSelected = false
    }

    private fun showGiveState() {
        mTvComment1.text = context?.getString(R.string.rating_excellent_comment1)
        mTvComment2.text = context?.getString(R.string.rating_excellent_comment2)
        mBtnAsk.visibility = View.GONE
        mBtnSend.visibility = View.GONE
        mBtnGive.visibility = View.VISIBLE
        mTvBad.isSelected = false
        mTvGood.isSelected = false
        mTvExcellent.isSelected = true
    }
}
