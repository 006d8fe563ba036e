package wheel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import core.toLocalDigits
import domain.RegionalSettings
import kankan.wheel.widget.adapters.WheelViewAdapter

/** A wheel of texts for the values [min]..[max] by [step]; [setRange] moves the bounds. */
abstract class RangeWheelAdapter(private val context: Context, protected var min: Int, protected var max: Int, private val step: Int) : WheelViewAdapter {
    fun setRange(min: Int, max: Int) {
        this.min = min
        this.max = max
    }

    /** The wheel shows the new range when it next turns or is drawn. */
    fun notifyDataInvalidatedEvent() = Unit

    protected abstract fun text(value: Int): CharSequence

    override fun getItemsCount() = (max - min) / step + 1

    override fun getItem(index: Int, convertView: View?, parent: ViewGroup?): View =
        ((convertView as? TextView) ?: TextView(context).apply { gravity = Gravity.CENTER; textSize = 20f }).apply { text = text(min + index * step) }
}

/** Numbers, in the region's digits where it has its own. */
open class StepWheelAdapter(context: Context, min: Int, max: Int, private val settings: RegionalSettings, step: Int) : RangeWheelAdapter(context, min, max, step) {
    override fun text(value: Int): CharSequence = "%02d".format(value).let { if (settings.usesLocalDigits) toLocalDigits(it) else it }
}

class NumberWheelAdapter(context: Context, min: Int, max: Int, settings: RegionalSettings) : StepWheelAdapter(context, min, max, settings, 1)

/** Months by their [names] (index 0 is January). */
class MonthWheelAdapter(context: Context, private val names: Array<String>, min: Int, max: Int) : RangeWheelAdapter(context, min, max, 1) {
    override fun text(value: Int): CharSequence = names[value]
}
