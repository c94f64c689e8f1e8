/*
 * Lets Gson read stored filter JSON as a typed List of FilterItem.
 */
package com.solvenor.catcamera.freestyle;

import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.util.List;

class FilterListTypeToken extends TypeToken<List<FilterItem>> {
}
