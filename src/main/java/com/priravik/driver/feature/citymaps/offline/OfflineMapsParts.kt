package com.priravik.driver.feature.citymaps.offline

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.data.maps.model.MapHeaderItem
import com.priravik.driver.data.maps.model.MapListItem
import com.priravik.driver.widget.adapter.RowDefaults

/** Headings of the maps list take no clicks. */
object OfflineMapsDefaults : RowDefaults {
    override fun apply(view: View, item: Any?) {
        view.isClickable = item !is MapHeaderItem
    }
}

/** A little space between the rows of the maps list. */
class OfflineMapsItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val space = (context.resources.displayMetrics.density * 1).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
    }
}
