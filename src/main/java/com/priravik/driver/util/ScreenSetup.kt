package com.priravik.driver.util

import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Titles the toolbar; its back arrow runs [onBackPressed]. */
fun Toolbar.setup(title: CharSequence, onBackPressed: () -> Unit) {
    this.title = title
    setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
    setNavigationOnClickListener { onBackPressed() }
}

fun Toolbar.setupToolbar(@StringRes title: Int, onBackPressed: () -> Unit) = setup(context.getString(title), onBackPressed)

fun Toolbar.updateTitle(title: CharSequence) {
    this.title = title
}

/** A vertical list with lines between its rows. */
fun RecyclerView.setup() {
    layoutManager = LinearLayoutManager(context)
    addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
}

fun RecyclerView.setupList() = setup()

/** The driver can select and copy the text. */
fun TextView.setupSelectableText() = setTextIsSelectable(true)
