package com.solvenor.catcamera.adapter.filters;

import android.view.View;

/**
 * Receives a tap on one filter of a FilterAdapter.
 */
public interface FilterSelectListener {
    void onFilterClick(FilterAdapter adapter, FilterItem filterItem, int position, View view);
}
