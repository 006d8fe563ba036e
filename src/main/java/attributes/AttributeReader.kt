package attributes

import android.content.Context
import android.util.AttributeSet

/** Reads one attribute of a view's XML. */
object AttributeReader {
    fun getInt(context: Context, attrs: AttributeSet?, styleable: IntArray, index: Int, default: Int): Int =
        read(context, attrs, styleable) { it.getInt(index, default) }

    fun getBoolean(context: Context, attrs: AttributeSet?, styleable: IntArray, index: Int, default: Boolean): Boolean =
        read(context, attrs, styleable) { it.getBoolean(index, default) }

    private fun <T> read(context: Context, attrs: AttributeSet?, styleable: IntArray, get: (android.content.res.TypedArray) -> T): T {
        val array = context.obtainStyledAttributes(attrs, styleable)
        try {
            return get(array)
        } finally {
            array.recycle()
        }
    }
}
