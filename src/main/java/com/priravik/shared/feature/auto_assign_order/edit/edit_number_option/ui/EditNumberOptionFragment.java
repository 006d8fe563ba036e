/*
 * Bottom-sheet editor for one numeric option. A store is created lazily from the option id in the
 * navigation arguments. Its state is rendered into the title, a description or range text, a
 * formatted input and an error, and UI events (typing, IME done, end icon, cancel, apply, dismiss)
 * are dispatched to it as messages. `Close` news dismisses the sheet without sending `Dismissed`,
 * while any other dismissal sends it. Hiding the sheet by dragging navigates up.
 */
package com.priravik.shared.feature.auto_assign_order.edit.edit_number_option.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.NavArgsLazy;
import androidx.navigation.fragment.NavHostFragment;

import bottomsheet.FragmentBottomSheetCallback;

import com.google.android.material.textfield.TextInputLayout;
import com.priravik.driver.widget.edittext.FormatEditText;
import com.priravik.shared.feature.formated_edit_text.ui.FormatType;
import com.priravik.shared.feature.auto_assign_order.R;
import com.priravik.shared.feature.auto_assign_order.databinding.FragmentEditNumberOptionNewBinding;
import com.priravik.shared.feature.auto_assign_order.edit.edit_number_option.presentation.EditNumberOptionMessage;
import com.priravik.shared.feature.auto_assign_order.edit.edit_number_option.presentation.EditNumberOptionNews;
import com.priravik.shared.feature.auto_assign_order.edit.edit_number_option.presentation.EditNumberOptionState;
import com.priravik.shared.feature.auto_assign_order.edit.edit_number_option.presentation.EditNumberOptionStoreFactory;
import com.priravik.tea.Store;
import com.priravik.tea.StoreBindings;
import com.priravik.tea.StoreDelegates;

import dialogs.BaseBottomSheetFragment;

import formatting.NumberFormatter;

import ime.ImeActions;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import navargs.EditNumberOptionFragmentArgs;

import options.NumberOption;

import viewbinding.BindingDelegates;
import viewbinding.FragmentBindingDelegate;

import viewutils.RangeFormatting;

public final class EditNumberOptionFragment extends BaseBottomSheetFragment {
    /**
     * Property metadata for the delegates: index 0 is the store and index 1 is the binding,
     * matching `getStore` and `getBinding`.
     */
    static final KProperty[] delegates = {new PropertyReference1Impl(EditNumberOptionFragment.class, "store", "getStore()Lcom/priravik/tea/Store;", 0), new PropertyReference1Impl(EditNumberOptionFragment.class, "binding", "getBinding()Lcom/priravik/shared/feature/auto_assign_order/databinding/FragmentEditNumberOptionNewBinding;", 0)};
    private final FragmentBottomSheetCallback bottomSheetCallback;
    private final FragmentBindingDelegate binding;
    /**
     * Stays true until the store sends `Close`; false tells `onDismiss` the dismissal was
     * requested rather than a user cancel.
     */
    private boolean cancelOnDismiss;
    private final NumberFormatter numberFormatter;
    private final ReadOnlyProperty store;
    /**
     * Parsed on first `getArgs`, which throws if the fragment has no arguments.
     */
    private final NavArgsLazy args = new NavArgsLazy(Reflection.getOrCreateKotlinClass(EditNumberOptionFragmentArgs.class), new ArgumentsSupplier(this));

    public EditNumberOptionFragment() {
        super(R.layout.fragment_edit_number_option_new);
        // The store is created on first `getStore`, which calls `requireContext` and `getArgs`, so
        // it must not be read before the fragment is attached.
        EditNumberOptionFragment fragment = this;
        // 3, null: Kotlin default-argument mask for the two omitted parameters
        this.store = StoreDelegates.store(this, () -> createStore(fragment));
        // Watches the sheet view with the design-system `bottom_sheet` id.
        this.bottomSheetCallback = new FragmentBottomSheetCallback(this, designsystem.R.id.bottom_sheet) {
            @Override
            public void onStateChanged(View view, int newState) {
                Intrinsics.checkNotNullParameter(view, "view");
                super.onStateChanged(view, newState);
                // 5 is the hidden state of the bottom sheet
                if (newState == 5) {
                    NavHostFragment.findNavController(EditNumberOptionFragment.this).navigateUp();
                }
            }
        };
        // Binds to `requireView`, so it can only be read while the fragment's view exists.
        this.binding = BindingDelegates.fragmentBinding(this, it -> createBinding(this, (EditNumberOptionFragment) it));
        this.cancelOnDismiss = true;
        this.numberFormatter = new NumberFormatter();
    }

    /**
     * Static bridge called by `HandleNewsFunction`.
     */
    public static final void handleNews(EditNumberOptionFragment editNumberOptionFragment, EditNumberOptionNews news) {
        editNumberOptionFragment.onNews(news);
    }

    /**
     * Static bridge called by `RenderStateFunction`.
     */
    public static final void renderState(EditNumberOptionFragment editNumberOptionFragment, EditNumberOptionState state) {
        editNumberOptionFragment.render(state);
    }

    /**
     * Decimal options go through `NumberFormatter`. Whole options cast to int, truncating toward
     * zero (2.9 gives "2", -2.9 gives "-2"). A missing minimum gives null.
     */
    private final String formatMin(NumberOption option) {
        if (option.isDecimal()) {
            Double min = option.getMin();
            return min != null ? this.numberFormatter.format(min.doubleValue()) : null;
        }
        Double min = option.getMin();
        return min != null ? String.valueOf((int) min.doubleValue()) : null;
    }

    /**
     * Same rules as `formatMin`, applied to the maximum.
     */
    private final String formatMax(NumberOption option) {
        if (option.isDecimal()) {
            Double max = option.getMax();
            return max != null ? this.numberFormatter.format(max.doubleValue()) : null;
        }
        Double max = option.getMax();
        return max != null ? String.valueOf((int) max.doubleValue()) : null;
    }

    private final EditNumberOptionFragmentArgs getArgs() {
        return (EditNumberOptionFragmentArgs) this.args.getValue();
    }

    private final FragmentEditNumberOptionNewBinding getBinding() {
        return (FragmentEditNumberOptionNewBinding) this.binding.getValue(this, delegates[1]);
    }

    private final Store getStore() {
        return (Store) this.store.getValue(this, delegates[0]);
    }

    /**
     * `Close` is the only news handled; anything else throws. The flag is cleared before `dismiss`
     * so the resulting `onDismiss` sees false and sends no `Dismissed`.
     */
    private final void onNews(EditNumberOptionNews news) {
        if (Intrinsics.areEqual(news, EditNumberOptionNews.Close.INSTANCE)) {
            this.cancelOnDismiss = false;
            dismiss();
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Does nothing until the state carries an option.
     */
    private final void render(EditNumberOptionState state) {
        String error;
        if (state.getOption() == null) {
            return;
        }
        getBinding().tvTitle.setText(state.getOption().getTitle());
        // A null or blank description is replaced by range text built by `RangeFormatting` from
        // the formatted max and min, either of which may be null.
        if (state.getOption().getDescription() == null || StringsKt.isBlank(state.getOption().getDescription())) {
            TextView textView = getBinding().tvDescription;
            Context context = requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
            textView.setText(RangeFormatting.formatRange(context, formatMax(state.getOption()), formatMin(state.getOption()), localization.R.string.option_range_between, localization.R.string.option_range_from, localization.R.string.option_range_to));
        } else {
            getBinding().tvDescription.setText(state.getOption().getDescription());
        }
        if (state.getOption().isDecimal()) {
            getBinding().etOptionValue.setFormatType(new FormatType.Decimal());
        } else {
            getBinding().etOptionValue.setFormatType(FormatType.Whole.INSTANCE);
        }
        // Writes only when the state differs from the field's raw text, so a render caused by the
        // user's own typing does not write the same value back. A null value clears the field.
        if (!Intrinsics.areEqual(state.getOption().getValue(), getBinding().etOptionValue.getRawText())) {
            FormatEditText formatEditText = getBinding().etOptionValue;
            String value = state.getOption().getValue();
            if (value == null) {
                value = "";
            }
            formatEditText.setRawText(value);
        }
        TextInputLayout textInputLayout = getBinding().tilOptionValue;
        // The error is kept enabled, and an empty string clears the message when the value is
        // valid.
        textInputLayout.setErrorEnabled(true);
        if (state.isValueInvalid()) {
            error = getString(localization.R.string.option_value_invalid);
        } else {
            error = "";
        }
        textInputLayout.setError(error);
    }

    /**
     * Needs an attached context and valid navigation arguments.
     */
    private static final Store createStore(EditNumberOptionFragment editNumberOptionFragment) {
        Context context = editNumberOptionFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        return EditNumberOptionStoreFactory.create(context, editNumberOptionFragment.getArgs().getOptionId());
    }

    /**
     * Ignores `it` and binds the fragment's root view.
     */
    private static final FragmentEditNumberOptionNewBinding createBinding(EditNumberOptionFragment editNumberOptionFragment, EditNumberOptionFragment it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return FragmentEditNumberOptionNewBinding.bind(editNumberOptionFragment.requireView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the text listener so the old view stops dispatching `ValueChanged`.
        getBinding().etOptionValue.setTextChangedListener(null);
    }

    @Override
    public FragmentBottomSheetCallback getBottomSheetCallback() {
        return this.bottomSheetCallback;
    }

    /**
     * Wires each control to a store message, then binds the store to the view lifecycle owner with
     * the render and news handlers.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        EditNumberOptionFragment editNumberOptionFragment = this;
        FormatEditText formatEditText = getBinding().etOptionValue;
        Intrinsics.checkNotNullExpressionValue(formatEditText, "etOptionValue");
        // 6 is the "done" IME action
        ImeActions.setOnImeAction(formatEditText, 6, new Function0() {
            @Override
            public final Object invoke() {
                Unit result = EditNumberOptionFragment.clickSubmit(editNumberOptionFragment);
                return result;
            }
        });
        // The listener's text argument is ignored; the unformatted raw text is sent instead.
        getBinding().etOptionValue.setTextChangedListener(new Function1() {
            @Override
            public final Object invoke(Object text) {
                Unit result = EditNumberOptionFragment.onTextChanged(editNumberOptionFragment, (String) text);
                return result;
            }
        });
        getBinding().tilOptionValue.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                editNumberOptionFragment.getStore().dispatch(EditNumberOptionMessage.Ui.EndIconClicked.INSTANCE);
            }
        });
        getBinding().btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                editNumberOptionFragment.getStore().dispatch(EditNumberOptionMessage.Ui.CancelClicked.INSTANCE);
            }
        });
        getBinding().btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                editNumberOptionFragment.getStore().dispatch(EditNumberOptionMessage.Ui.ApplyClicked.INSTANCE);
            }
        });
        Store store = getStore();
        LifecycleOwner owner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(owner, "getViewLifecycleOwner(...)");
        StoreBindings.bind(store, owner, new RenderStateFunction(this), new HandleNewsFunction(this));
    }

    /**
     * Triggers the Apply button's listener, which dispatches `ApplyClicked`.
     */
    private static final Unit clickSubmit(EditNumberOptionFragment editNumberOptionFragment) {
        editNumberOptionFragment.getBinding().btnApply.performClick();
        return Unit.INSTANCE;
    }

    /**
     * Reads `getRawText`, so the store receives the value without display formatting.
     */
    private static final Unit onTextChanged(EditNumberOptionFragment editNumberOptionFragment, String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        String rawText = editNumberOptionFragment.getBinding().etOptionValue.getRawText();
        editNumberOptionFragment.getStore().dispatch(new EditNumberOptionMessage.Ui.ValueChanged(rawText));
        return Unit.INSTANCE;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        super.onDismiss(dialogInterface);
        // Only dismissals not requested by `Close` news are reported as `Dismissed`.
        if (this.cancelOnDismiss) {
            getStore().dispatch(EditNumberOptionMessage.Ui.Dismissed.INSTANCE);
        }
    }
}
