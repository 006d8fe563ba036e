/*
 * Shows a screen for choosing commission options and comparing commission values, with an apply
 * button. The view model's state LiveData drives the option list, the commission rows and the
 * loading and enabled flags. Its events LiveData triggers toasts, links, an info dialog,
 * navigation to a selection screen and error messages. User taps go back to the view model as
 * Action objects. The commission rows in llCommissions are inflated again on every state emission,
 * and the two binding fields point at the latest header and total rows so their loading visibility
 * can be switched.
 */
package com.quararo.commission.calculator

import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.navArgs

import com.google.android.material.progressindicator.LinearProgressIndicator

import base.BaseFragment
import commission.R
import common.R as CommonR
import databinding.FragmentCommissionCalculatorBinding
import databinding.ItemCommissionHeaderBinding
import databinding.ItemCommissionOptionBinding
import databinding.ViewCommissionAutoBinding
import databinding.ViewCommissionListBinding
import design.R as DesignR
import dialogs.AppDialog
import dimens.dpToPx
import dimens.spToPx
import domain.Commission
import domain.CommissionInfo
import extensions.configure
import extensions.getErrorMessage
import extensions.openLink
import extensions.setTintColor
import extensions.showMessage
import extensions.showToast
import items.CalculatorItem
import items.CommissionItem
import items.HeaderItem
import navigate.navigateSafe
import recycler.AdapterBuilder
import recycler.DelegateBuilder
import recycler.DiffCallbackBuilder
import recycler.cardGroupItemDecoration
import strings.R as StringsR
import viewbinding.viewBinding

import javax.inject.Inject

internal class CommissionCalculatorFragment : BaseFragment(R.layout.fragment_commission_calculator) {
    @Inject
    lateinit var viewModelFactory: CommissionCalculatorViewModel.Factory

    /**
     * The factory passes a SavedStateHandle built from the creation extras to the injected
     * factory, so viewModelFactory must be injected before viewModel is first read in
     * onViewCreated.
     */
    private val viewModel: CommissionCalculatorViewModel by viewModels(
        factoryProducer = {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                    viewModelFactory.create(extras.createSavedStateHandle()) as T
            }
        }
    )
    private val argsLazy: CommissionCalculatorFragmentArgs by navArgs()
    private val bindingDelegate: FragmentCommissionCalculatorBinding by viewBinding {
        FragmentCommissionCalculatorBinding.bind(requireView())
    }
    /**
     * These hold the rows that renderCommissionRows inflated most recently, so the state observer
     * can hide their values while loading. They are null before the first render and after
     * onDestroyView, and the observer's safe calls skip them then.
     */
    private var headerBinding: ViewCommissionAutoBinding? = null
    private var totalBinding: ViewCommissionListBinding? = null

    /**
     * Colours resolve on first use, which needs an attached context, so they are read only while a
     * row is being inflated.
     */
    private val colorPrimary by lazy { requireContext().getColor(DesignR.color.primary) }
    private val colorSuccess by lazy { requireContext().getColor(DesignR.color.success) }
    private val colorWarning by lazy { requireContext().getColor(DesignR.color.warning) }
    /**
     * The adapter is built with the fragment and outlives its view, and the item's class picks the
     * delegate and layout. Rows are matched by id, and the diff callback decides whether a matched
     * row is rebound.
     */
    private val adapter = AdapterBuilder(emptyList<CalculatorItem>()).apply {
        add(
            DelegateBuilder<HeaderItem>().apply {
                itemClass(HeaderItem::class.java)
                layout(R.layout.item_commission_header)
                content { _ -> bindHeaderItem(itemView) }
            }
        )
        add(
            DelegateBuilder<CommissionItem>().apply {
                itemClass(CommissionItem::class.java)
                layout(R.layout.item_commission_option)
                content { item -> bindCommissionItem(itemView, item) }
            }
        )
        diffCallback(
            DiffCallbackBuilder<CalculatorItem>().apply {
                areItemsTheSame { item, item2 -> item.id == item2.id }
                areContentsTheSame { item, item2 ->
                    if (item is CommissionItem && item2 is CommissionItem) {
                        // For commission items, the checked and blocked flags and the option count
                        // as content. A change to any of them under the same id rebinds the row.
                        item.isChecked == item2.isChecked && item.isBlocked == item2.isBlocked &&
                            item.option == item2.option
                    } else item == item2
                }
            }.build()
        )
    }.build()
    /**
     * This paint only measures text and never draws. Its font and 20sp size set the width that
     * both commission value labels receive.
     */
    private val measurePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = ResourcesCompat.getFont(requireContext(), DesignR.font.medium)
            textSize = spToPx(requireContext(), 20)
        }
    }
    private val toolbar: Toolbar get() = bindingDelegate.root.findViewById(CommonR.id.toolbar)
    private val progressIndicator: LinearProgressIndicator get() = bindingDelegate.root.findViewById(CommonR.id.progress)

    override fun getBottomInsetView(): View = bindingDelegate.bottomContainer

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupClickListeners()
        setupRecyclerView()
        // The order inside this block matters. renderCommissionRows reassigns headerBinding and
        // totalBinding, so the loading toggles below act on the rows just inflated. isInvisible
        // keeps each label's space, so the row does not shift while loading.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            progressIndicator.isVisible = state.isProgressVisible
            adapter.setItems(state.items)
            renderCommissionRows(state.commissions, state.calculatedCommissions)
            bindingDelegate.btnApply.isEnabled = state.isApplyEnabled
            bindingDelegate.pbCommission.isVisible = state.isCommissionLoading
            headerBinding?.tvOldCommission?.isInvisible = state.isCommissionLoading
            headerBinding?.tvNewCommission?.isInvisible = state.isCommissionLoading
            totalBinding?.tvOldCommission?.isInvisible = state.isCommissionLoading
            totalBinding?.tvNewCommission?.isInvisible = state.isCommissionLoading
        }
        viewModel.events.observe(viewLifecycleOwner) { event ->
            when (event) {
                is CommissionCalculatorViewModel.Event.ShowToast ->
                    requireContext().showToast(event.message.text)

                is CommissionCalculatorViewModel.Event.OpenLink ->
                    requireContext().openLink(event.link.url) {
                        showMessage(getString(StringsR.string.error_open_link))
                    }

                is CommissionCalculatorViewModel.Event.ShowInfo -> showInfo(event.info)
                is CommissionCalculatorViewModel.Event.OpenSelection -> {
                    openSelectionDialog(event.commissions, event.selectedTypes)
                }

                is CommissionCalculatorViewModel.Event.ShowError ->
                    showMessage(requireContext().getErrorMessage(event.error))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is a fragment field that lives longer than the view, so it is detached here
        // to keep the destroyed RecyclerView from staying reachable through it.
        bindingDelegate.rvItems.adapter = null
        headerBinding = null
        totalBinding = null
    }

    private fun setupToolbar() {
        val activity = requireActivity()
        toolbar.configure(StringsR.string.commission_calculator, activity::onBackPressed)
    }

    private fun setupClickListeners() {
        bindingDelegate.btnApply.setOnClickListener {
            viewModel.onAction(CommissionCalculatorViewModel.Action.Apply)
        }
    }

    /**
     * The description is formatted from the navigation arguments autoName and tariffTitle.
     */
    private fun bindHeaderItem(view: View) {
        val binding = ItemCommissionHeaderBinding.bind(view)
        binding.tvTitle.text = getString(StringsR.string.commission_calculator_header_title)
        binding.tvDescription.text = getString(
            StringsR.string.commission_calculator_header_description,
            argsLazy.autoName,
            argsLazy.tariffTitle
        )
    }

    /**
     * Rows are recycled, so each branch resets every property the other branch changes: overlay
     * visibility, alpha, details text, colour, icon and overlay listener. For example, an applied,
     * unblocked option shows groupDone and hides groupDetails. The same option while blocked hides
     * groupDone and shows groupDetails with the lock icon and the unavailable text.
     */
    private fun bindCommissionItem(view: View, item: CommissionItem) {
        val binding = ItemCommissionOptionBinding.bind(view)
        binding.tvTitle.text = item.option.title
        binding.tvDescription.text = item.option.description
        binding.groupDone.isVisible = item.option.isApplied && !item.isBlocked
        binding.groupDetails.isVisible =
            (!item.option.isApplied && item.option.details != null) || item.isBlocked
        if (item.isBlocked) {
            binding.lBlocked.isVisible = true
            binding.llContent.alpha = 0.6F
            binding.tvDetails.text = getString(StringsR.string.unavailable)
            binding.tvDetails.setTextColor(requireContext().getColor(DesignR.color.text_disabled))
            binding.ivDetails.setImageResource(DesignR.drawable.ic_lock)
            binding.ivDetails.setTintColor(requireContext().getColor(DesignR.color.text_disabled))
            binding.lBlocked.setOnClickListener {
                viewModel.onAction(CommissionCalculatorViewModel.Action.BlockedClick(item))
            }
        } else {
            binding.lBlocked.isVisible = false
            binding.llContent.alpha = 1F
            binding.tvDetails.setTextColor(requireContext().getColor(DesignR.color.text_primary))
            binding.tvDetails.text = item.option.details?.text.orEmpty()
            binding.ivDetails.setImageResource(DesignR.drawable.ic_chevron_right)
            binding.ivDetails.setTintColor(requireContext().getColor(DesignR.color.icon_secondary))
            binding.lBlocked.setOnClickListener(null)
        }
        binding.cbSelected.isChecked = item.isChecked
        // A click has already toggled the checkbox before this listener runs. Setting it back to
        // true reverts the toggle without telling the view model. For unblocked items, the box
        // keeps its toggled value until the next state rebinds it from item.isChecked.
        binding.cbSelected.setOnClickListener {
            // A blocked option cannot be unchecked.
            if (item.isBlocked) {
                binding.cbSelected.isChecked = true
            } else {
                viewModel.onAction(CommissionCalculatorViewModel.Action.CheckClick(item))
            }
        }
        // A ViewBinding's root is the view passed to bind, so this disables itemView itself. A
        // disabled view does not call its click listener, so ItemClick reaches the view model only
        // for options that have details.
        binding.root.isEnabled = item.option.details != null
        view.setOnClickListener {
            viewModel.onAction(CommissionCalculatorViewModel.Action.ItemClick(item))
        }
    }

    private fun setupRecyclerView() {
        bindingDelegate.rvItems.adapter = adapter
        bindingDelegate.rvItems.addItemDecoration(
            cardGroupItemDecoration(requireContext()) {
                // The last lambda checks adapter.itemCount each time it is called, so the extra
                // offset follows whichever item is currently last.
                spacing(dpToPx(requireContext(), 16)) { _, _ -> true }
                offset(-dpToPx(requireContext(), 8)) { _, _ -> true }
                offset(-dpToPx(requireContext(), 16)) { _, position ->
                    position == adapter.itemCount - 1
                }
                inset { _, _ -> false }
            }
        )
    }

    /**
     * The info value is formatted into the message string, and the dialog has only an OK button.
     */
    private fun showInfo(info: CommissionInfo) {
        AppDialog.Builder(requireContext())
            .setTitle(StringsR.string.commission_info_title)
            .setMessage(getString(StringsR.string.commission_info_message, info.value))
            .setPositiveButton(StringsR.string.ok)
            .show()
    }

    /**
     * The caller passes state.commissions as new and state.calculatedCommissions as old. Only one
     * or two commissions produce rows, and any other count leaves the container empty. With two,
     * both an AUTO and a LIST entry must exist, otherwise the method returns with nothing added.
     * The width is measured from the text that tvNewCommission will show, which is the old value
     * if one exists. In the two-row case, both rows get that width so their values line up.
     */
    private fun renderCommissionRows(
        new: List<Commission>,
        old: List<Commission>
    ) {
        bindingDelegate.llCommissions.removeAllViews()
        if (new.isEmpty()) return
        // With one commission the type is not checked, and its counterpart in old is matched by
        // type.
        if (new.size == 1) {
            val c = new.first()
            val o = old.firstOrNull { it.type == c.type }
            val text = o?.valueText ?: c.valueText
            val width = measureTextWidth(text)
            bindingDelegate.llCommissions.addView(inflateHeaderRow(c, o, width))
        }
        if (new.size == 2) {
            val newAuto = new.firstOrNull { it.type == Commission.Type.AUTO } ?: return
            val oldAuto = old.firstOrNull { it.type == Commission.Type.AUTO }
            val newList = new.firstOrNull { it.type == Commission.Type.LIST } ?: return
            val oldList = old.firstOrNull { it.type == Commission.Type.LIST }
            val text = oldAuto?.valueText ?: newAuto.valueText
            val width = measureTextWidth(text)
            bindingDelegate.llCommissions.addView(inflateHeaderRow(newAuto, oldAuto, width))
            bindingDelegate.llCommissions.addView(inflateTotalRow(newList, oldList, width))
        }
    }

    /**
     * The measured width in pixels is truncated and 24dp is added. For example, 61.7px at density
     * 3 gives 61 + 72 = 133px.
     */
    private fun measureTextWidth(text: String): Int {
        return measurePaint.measureText(text).toInt() +
                dpToPx(requireContext(), 24)
    }

    /**
     * One span covers the whole string, from index 0 to its length.
     */
    private fun strikeThrough(text: String): SpannableString {
        return SpannableString(text).apply {
            setSpan(
                StrikethroughSpan(),
                0,
                length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * If there is no old commission, the label uses the primary tint, shows the new value and
     * leaves the old label empty. Otherwise tvNewCommission shows old.valueText and
     * tvOldCommission shows new.valueText struck through. The tint is success when new.value <=
     * old.value and warning otherwise, so new 3 against old 5 is success. A null width keeps the
     * layout's width, although the current callers always pass one.
     */
    private fun inflateHeaderRow(
        new: Commission,
        old: Commission?,
        width: Int?
    ): View {
        headerBinding = ViewCommissionAutoBinding.inflate(layoutInflater)
        headerBinding?.tvTitle?.text = new.title
        if (old == null) {
            headerBinding?.tvNewCommission?.backgroundTintList = ColorStateList.valueOf(colorPrimary)
            headerBinding?.tvNewCommission?.text = new.valueText
            headerBinding?.tvOldCommission?.text = ""
        } else {
            val backgroundTint =
                if (new.value <= old.value) colorSuccess else colorWarning
            headerBinding?.tvNewCommission?.backgroundTintList = ColorStateList.valueOf(backgroundTint)
            headerBinding?.tvNewCommission?.text = old.valueText
            headerBinding?.tvOldCommission?.text = strikeThrough(new.valueText)
        }
        width?.let {
            headerBinding?.tvNewCommission?.updateLayoutParams<ViewGroup.LayoutParams> {
                this.width = it
            }
        }
        // The binding was assigned a few lines above, so the non-null assertion holds.
        return headerBinding?.root!!
    }

    /**
     * Unlike the header row, the tint is left unchanged, and the struck value appears only when
     * the two values differ. The width is always applied, so this label lines up with the header
     * row.
     */
    private fun inflateTotalRow(
        new: Commission,
        old: Commission?,
        width: Int
    ): View {
        totalBinding = ViewCommissionListBinding.inflate(layoutInflater)
        totalBinding?.tvTitle?.text = new.title
        if (old == null) {
            totalBinding?.tvNewCommission?.text = new.valueText
            totalBinding?.tvOldCommission?.text = ""
        } else {
            totalBinding?.tvNewCommission?.text = old.valueText
            totalBinding?.tvOldCommission?.text =
                if (new.value != old.value) strikeThrough(new.valueText)
                else ""
        }
        totalBinding?.tvNewCommission?.updateLayoutParams<ViewGroup.LayoutParams> {
            this.width = width
        }
        return totalBinding?.root!!
    }

    /**
     * The first AUTO and LIST value texts are passed as nullable arguments, null when that type is
     * absent. The selected types set becomes an array for the navigation arguments, together with
     * tariffId from this screen's arguments.
     */
    private fun openSelectionDialog(
        data: List<Commission>,
        types: Set<String>
    ) {
        val autoValue = data.firstOrNull { it.type == Commission.Type.AUTO }?.valueText
        val listValue = data.firstOrNull { it.type == Commission.Type.LIST }?.valueText
        val dialog = CommissionCalculatorFragmentDirections.actionToCommissionSelection(
            argsLazy.tariffId,
            types.toTypedArray(),
            autoValue,
            listValue
        )
        navigateSafe(dialog)
    }
}
