@file:JvmName("SearchViewExtensions")

package com.priravik.driver.ext

import android.widget.EditText
import androidx.appcompat.widget.SearchView

/** The app's look of a search field in a toolbar: white text on the bar. */
fun applyStyle(searchView: SearchView) {
    searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)?.apply {
        setTextColor(android.graphics.Color.WHITE)
        setHintTextColor(0xB3FFFFFF.toInt())
    }
}
