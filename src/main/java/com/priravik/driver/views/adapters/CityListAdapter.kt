package com.priravik.driver.views.adapters

import android.content.Context
import android.widget.ArrayAdapter

/** The cities of a list, one line each; its filter keeps those whose name starts with the typed text. */
class CityListAdapter<T>(context: Context, items: List<T>) : ArrayAdapter<T>(context, android.R.layout.simple_list_item_1, items)
