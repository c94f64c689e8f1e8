/*
 * Callback for a picked filter along with its list position.
 */
package filter2;

import com.elrelin.mirrorphotoeditor.model.Filter;

public interface OnFilterClickListener {

    void onFilterSelected(Filter filter, int position);
}
