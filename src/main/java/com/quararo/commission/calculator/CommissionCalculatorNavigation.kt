package com.quararo.commission.calculator

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import commission.R
import navigation.Directions

/** The calculator's arguments, as Safe Args would make them: the car and the tariff. */
data class CommissionCalculatorFragmentArgs(val autoId: String, val autoName: String, val tariffId: String, val tariffTitle: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CommissionCalculatorFragmentArgs(
            bundle.getString("autoId")!!, bundle.getString("autoName")!!, bundle.getString("tariffId")!!, bundle.getString("tariffTitle")!!,
        )
    }
}

/** The calculator's route to the commission choice, as Safe Args would make it. */
object CommissionCalculatorFragmentDirections {
    fun actionToCommissionSelection(type: String, selectedTypes: Array<String>, autoValue: String?, listValue: String?): NavDirections =
        Directions(
            R.id.action_to_commission_selection,
            bundleOf("type" to type, "selectedTypes" to selectedTypes, "autoValue" to autoValue, "listValue" to listValue),
        )
}

/**
 * The commission choice (arguments type: the tariff, selectedTypes: the options, autoValue and
 * listValue: the two commissions): the driver takes the auto tariff's commission or the options';
 * the list then sets it and shows the driver's commissions anew.
 */
class CommissionSelectionDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val choices = listOfNotNull(
            args.getString("autoValue")?.let { "AUTO" to getString(R.string.commission_by_auto, it) },
            args.getString("listValue")?.let { "LIST" to getString(R.string.commission_by_list, it) },
        )
        return AlertDialog.Builder(requireContext()).setTitle(R.string.commission_selection)
            .setItems(choices.map { it.second }.toTypedArray()) { _, which ->
                val list = bundleOf("tariffId" to args.getString("type"), "type" to choices[which].first, "types" to args.getStringArray("selectedTypes"))
                findNavController().navigate(R.id.commission_list, list, NavOptions.Builder().setPopUpTo(R.id.commission_list, true).build())
            }.create()
    }
}
