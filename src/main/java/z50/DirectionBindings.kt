/*
 * Hand-written view bindings for the direction-creation screen, its day list rows and the time
 * dialog. Each class looks up its views by id once, at construction, and keeps them as fields.
 * Each findViewById result is assigned to a non-null type, so a layout that lacks one of the ids
 * fails while binding rather than on later use. bind wraps a view that is already inflated; the
 * dialog's inflate creates its own view.
 */
package z50

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.priravik.driver.R
import kankan.wheel.widget.WheelView

/** order_notifications_direction_create_fragment. */
class ScreenBinding(val root: View) {
    val btnCreateDirection: MaterialButton = root.findViewById(R.id.btnCreateDirection)
    val daysList: RecyclerView = root.findViewById(R.id.daysList)
    val tvDaysError: TextView = root.findViewById(R.id.tvDaysError)
    val tvDaysHint: TextView = root.findViewById(R.id.tvDaysHint)
    val tvTimesError: TextView = root.findViewById(R.id.tvTimesError)
    val tvFromLocation: TextView = root.findViewById(R.id.tvFromLocation)
    val tvToLocation: TextView = root.findViewById(R.id.tvToLocation)
    /**
     * The from time is an EditText, while the to time is a plain TextView.
     */
    val etFromTime: EditText = root.findViewById(R.id.etFromTime)
    val tvToTime: TextView = root.findViewById(R.id.tvToTime)
    val tilFromLocation: TextInputLayout = root.findViewById(R.id.tilFromLocation)
    val tilToLocation: TextInputLayout = root.findViewById(R.id.tilToLocation)
    val tilFromTime: TextInputLayout = root.findViewById(R.id.tilFromTime)
    val tilToTime: TextInputLayout = root.findViewById(R.id.tilToTime)

    companion object {
        // Same as the constructor; it gives call sites the bind form.
        fun bind(view: View) = ScreenBinding(view)
    }
}

/** order_notifications_direction_create_day_list_item. */
class DayItemBinding(val root: View) {
    /**
     * The field names drop "Day" from the ids tvDayName and ivDayCheck.
     */
    val tvName: TextView = root.findViewById(R.id.tvDayName)
    val ivCheck: ImageView = root.findViewById(R.id.ivDayCheck)

    companion object {
        fun bind(view: View) = DayItemBinding(view)
    }
}

/** order_notifications_direction_time_dialog: the time picker's wheels. */
class DialogBinding(val root: View) {
    val tvTitle: TextView = root.findViewById(R.id.tvTimeDialogTitle)
    val hoursWheel: WheelView = root.findViewById(R.id.hoursWheel)
    val minutesWheel: WheelView = root.findViewById(R.id.minutesWheel)
    val btnConfirm: MaterialButton = root.findViewById(R.id.btnConfirmTime)

    companion object {
        // Inflated with a null root and attachToRoot set to false, so the layout params of the XML
        // root are not applied. The caller must place the view, for example in a dialog.
        fun inflate(inflater: LayoutInflater) = DialogBinding(inflater.inflate(R.layout.order_notifications_direction_time_dialog, null, false))
    }
}
