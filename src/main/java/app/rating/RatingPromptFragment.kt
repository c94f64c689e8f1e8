package app.rating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * First page of the rating sheet: the three levels. A tap hands the level to the parent
 * RateDialogFragment, which swaps in the options for it.
 */
class RatingPromptFragment : Fragment() {

    companion object {
        fun newInstance(): RatingPromptFragment = RatingPromptFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rating_prompt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sheet = parentFragment as RateDialogFragment
        view.findViewById<View>(R.id.btnRateBad).setOnClickListener { sheet.showBadResult() }
        view.findViewById<View>(R.id.btnRateGood).setOnClickListener { sheet.showGoodResult() }
        view.findViewById<View>(R.id.btnRateExcellent).setOnClickListener { sheet.showExcellentResult() }
    }
}
