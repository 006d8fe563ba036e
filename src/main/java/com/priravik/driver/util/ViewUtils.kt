package com.priravik.driver.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** View visibility, keyboard and size helpers. Null views are ignored. */
object ViewUtils {
    @JvmStatic
    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View?) {
        view?.visibility = View.GONE
    }

    /** Opens the bottom sheet. */
    @JvmStatic
    fun show(sheet: BottomSheetBehavior<*>?) {
        sheet?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /** Hides the bottom sheet completely. */
    @JvmStatic
    fun hide(sheet: BottomSheetBehavior<*>?) {
        sheet ?: return
        sheet.isHideable = true
        sheet.state = BottomSheetBehavior.STATE_HIDDEN
    }

    @JvmStatic
    fun setVisible(view: View?) = show(view)

    @JvmStatic
    fun setGone(view: View?) = hide(view)

    @JvmStatic
    fun setInvisible(view: View?) {
        view?.visibility = View.INVISIBLE
    }

    @JvmStatic
    fun isVisible(view: View?): Boolean = view?.visibility == View.VISIBLE

    @JvmStatic
    fun isGone(view: View?): Boolean = view?.visibility == View.GONE

    @JvmStatic
    fun showKeyboard(view: View) {
        view.requestFocus()
        inputMethods(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Hides the keyboard; [clearFocus] also takes the focus off the view. */
    @JvmStatic
    @JvmOverloads
    fun hideKeyboard(view: View, clearFocus: Boolean = false) {
        inputMethods(view).hideSoftInputFromWindow(view.windowToken, 0)
        if (clearFocus) view.clearFocus()
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    @JvmStatic
    fun dp(context: Context, dp: Int): Int = dpToPx(context, dp)

    /** The activity a view belongs to, or null when its context is not one. */
    @JvmStatic
    fun findContext(view: View): AppCompatActivity? {
        var context: Context? = view.context
        while (context is ContextWrapper) {
            if (context is AppCompatActivity) return context
            context = context.baseContext
        }
        return null
    }

    @JvmStatic
    fun getChildren(group: ViewGroup): List<View> = (0 until group.childCount).map { group.getChildAt(it) }

    /** The first fully shown item of a linear list, or NO_POSITION. */
    @JvmStatic
    fun currentPosition(list: RecyclerView): Int =
        (list.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: RecyclerView.NO_POSITION

    /** The item the list settles on: the current one first, then one each time a scroll comes to rest. */
    @JvmStatic
    fun snapPositions(list: RecyclerView): Flow<Int> = callbackFlow {
        currentPosition(list).takeIf { it != RecyclerView.NO_POSITION }?.let { trySend(it) }
        val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                currentPosition(recyclerView).takeIf { it != RecyclerView.NO_POSITION }?.let { trySend(it) }
            }
        }
        list.addOnScrollListener(listener)
        awaitClose { list.removeOnScrollListener(listener) }
    }

    /** Redraws every item of the list from its adapter. */
    @JvmStatic
    @SuppressLint("NotifyDataSetChanged")
    fun updateList(list: RecyclerView?) {
        list?.adapter?.notifyDataSetChanged()
    }

    private fun inputMethods(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /** The map's center as longitude (x) and latitude (y). */
    @JvmStatic
    fun getFocusPos(mapView: com.carto.ui.MapView): com.carto.core.MapPos = com.priravik.driver.feature.map.MapUtils.toWgs84(mapView.focusPos)
}
