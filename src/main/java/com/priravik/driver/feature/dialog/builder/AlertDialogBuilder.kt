package com.priravik.driver.feature.dialog.builder

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ArrayAdapter
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.priravik.driver.core.analytics.Analytics
import com.priravik.driver.feature.dialog.Dialog

/**
 * Builds the app's alert dialog: title, message or view or a list of items, up to three buttons
 * with their actions, and analytics events logged when it is shown ([setViewEvent]) and when
 * the positive or negative button is pressed. A clicked list item's view carries its index as
 * its tag. The screens call the setters under several names; they do the same. The same builder
 * stands under several class names (alert.AlertDialogBuilder, Dialog.Builder,
 * Dialog.AlertDialogBuilder, AppDialog.AlertDialogBuilder); those extend this one.
 */
open class AlertDialogBuilder(private val context: Context) {
    private val builder = AlertDialog.Builder(context)
    private var items: List<CharSequence>? = null
    private var singleChoice = false
    private var onItemClick: View.OnClickListener? = null
    private var onPositive: () -> Unit = {}
    private var onNegative: () -> Unit = {}
    private var onNeutral: () -> Unit = {}
    private var onDismiss: (() -> Unit)? = null
    private var positiveText: CharSequence? = null
    private var negativeText: CharSequence? = null
    private var neutralText: CharSequence? = null
    private var viewEvent: String? = null
    private var positiveEvent: String? = null
    private var negativeEvent: String? = null

    fun setTitle(@StringRes title: Int) = apply { builder.setTitle(title) }

    fun setTitle(title: CharSequence?) = apply { builder.setTitle(title) }

    fun setTitleText(title: CharSequence?) = setTitle(title)

    fun setMessage(@StringRes message: Int) = apply { builder.setMessage(message) }

    fun setMessage(message: CharSequence?) = apply { builder.setMessage(message) }

    fun setView(view: View) = apply { builder.setView(view) }

    fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

    /** The list shown instead of a message; with [singleChoice] the rows are radio rows. */
    @JvmOverloads
    fun setItems(items: List<CharSequence>, singleChoice: Boolean = false) = apply {
        this.items = items
        this.singleChoice = singleChoice
    }

    @JvmOverloads
    fun setItems(items: Array<out CharSequence>, singleChoice: Boolean = false) = setItems(items.toList(), singleChoice)

    /** Runs with the clicked row's view, whose tag is the row's index; the dialog then closes. */
    fun setItemClickListener(listener: View.OnClickListener?) = apply { onItemClick = listener }

    fun setOnItemClickListener(listener: View.OnClickListener?) = setItemClickListener(listener)

    fun setPositiveButton(@StringRes text: Int) = apply { positiveText = context.getText(text) }

    fun setPositiveText(@StringRes text: Int) = setPositiveButton(text)

    fun setNegativeButton(@StringRes text: Int) = apply { negativeText = context.getText(text) }

    fun setNegativeText(@StringRes text: Int) = setNegativeButton(text)

    fun setNeutralButton(@StringRes text: Int) = apply { neutralText = context.getText(text) }

    fun setOnPositiveClick(action: () -> Unit) = apply { onPositive = action }

    fun setOnPositiveClickListener(action: () -> Unit) = setOnPositiveClick(action)

    fun setPositiveClickListener(action: () -> Unit) = setOnPositiveClick(action)

    fun setPositiveAction(action: () -> Unit) = setOnPositiveClick(action)

    fun setPositiveListener(action: () -> Unit) = setOnPositiveClick(action)

    fun setOnNegativeClick(action: () -> Unit) = apply { onNegative = action }

    fun setOnNegativeClickListener(action: () -> Unit) = setOnNegativeClick(action)

    fun setNegativeAction(action: () -> Unit) = setOnNegativeClick(action)

    fun setOnNeutralClickListener(action: () -> Unit) = apply { onNeutral = action }

    /** Runs however the dialog closes. */
    fun setDismissAction(action: () -> Unit) = apply { onDismiss = action }

    /** Analytics event logged when the dialog is shown. */
    fun setViewEvent(event: String?) = apply { viewEvent = event }

    /** Analytics event logged when the positive button is pressed. */
    fun setPositiveEvent(event: String?) = apply { positiveEvent = event }

    fun setNegativeEvent(event: String?) = apply { negativeEvent = event }

    /** The dialog's analytics tag: the event logged when its positive button is pressed. */
    fun setTag(tag: String?) = setPositiveEvent(tag)

    /** Builds the dialog and shows it in the builder's context (the screen [fragmentManager] belongs to). */
    @JvmOverloads
    @Suppress("UNUSED_PARAMETER")
    open fun show(fragmentManager: FragmentManager? = null): Dialog = Dialog(build().also { it.show() })

    fun display(): Dialog = show()

    fun build(): AlertDialog {
        positiveText?.let { builder.setPositiveButton(it) { _, _ -> log(positiveEvent); onPositive() } }
        negativeText?.let { builder.setNegativeButton(it) { _, _ -> log(negativeEvent); onNegative() } }
        neutralText?.let { builder.setNeutralButton(it) { _, _ -> onNeutral() } }
        onDismiss?.let { action -> builder.setOnDismissListener { action() } }
        val list = items
        if (list != null) {
            val layout = if (singleChoice) android.R.layout.simple_list_item_single_choice else android.R.layout.simple_list_item_1
            builder.setAdapter(ArrayAdapter(context, layout, list), null as DialogInterface.OnClickListener?)
        }
        val dialog = builder.create()
        dialog.setOnShowListener {
            log(viewEvent)
            if (list != null) {
                dialog.listView?.setOnItemClickListener { _, view: View, position, _ ->
                    view.tag = position
                    dialog.dismiss()
                    onItemClick?.onClick(view)
                }
            }
        }
        return dialog
    }

    private fun log(event: String?) {
        if (event != null) Analytics.getInstance().logEvent(event)
    }
}
