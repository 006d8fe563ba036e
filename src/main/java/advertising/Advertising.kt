package advertising

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.priravik.driver.R

/** A one-page promotion: its picture, title, message, a note under it (if any) and its button (if any). */
class AdvertisingModel(val image: Image, val title: String, val message: String, val note: String?, val action: Action?) {
    class Image(val drawable: Drawable?)
    class Action(val text: String, val onClick: () -> Unit)
}

/** The promotion's views (layout_advertising). */
class AdvertisingBinding(val root: View) {
    val ivImage: ImageView = root.findViewById(R.id.ivAdvertisingImage)
    val tvTitle: TextView = root.findViewById(R.id.tvAdvertisingTitle)
    val tvMessage: TextView = root.findViewById(R.id.tvAdvertisingMessage)
    val tvNote: TextView = root.findViewById(R.id.tvAdvertisingNote)
    val btnAction: Button = root.findViewById(R.id.btnAdvertisingAction)
}

/** Shows [model] in [binding]'s views; a missing note or button is hidden. */
fun bindAdvertising(binding: AdvertisingBinding, model: AdvertisingModel) {
    binding.ivImage.setImageDrawable(model.image.drawable)
    binding.tvTitle.text = model.title
    binding.tvMessage.text = model.message
    binding.tvNote.text = model.note
    binding.tvNote.isVisible = model.note != null
    binding.btnAction.isVisible = model.action != null
    binding.btnAction.text = model.action?.text
    binding.btnAction.setOnClickListener { model.action?.onClick?.invoke() }
}
