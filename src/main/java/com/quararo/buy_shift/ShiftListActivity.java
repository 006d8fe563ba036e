/*
 * Displays the list of shifts and routes the user's actions to ShiftListViewModel, which is
 * created lazily on the first getViewModel call. The constructor builds a one-delegate adapter
 * that binds each Shift into item_shift. onCreate then wires the toolbar, the state views, the
 * error messages, the RecyclerView and two confirmation dialogs, but only when canInitialize is
 * set. All UI state comes from view model LiveData observed with this activity as lifecycle owner.
 * A row's action click goes to routeItem, the view model answers through the buy or swap request
 * streams, and an accepted dialog calls back into the view model.
 */
package com.quararo.buy_shift;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import java.util.List;

import binding.ItemShiftBinding;

import decorations.CardGroupItemDecorationBuilder;
import decorations.CardGroupItemDecorations;

import dialog.ConfirmDialog;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import listadapter.DelegateAdapter;
import listadapter.DelegateAdapterBuilder;
import listadapter.DelegateViewHolder;
import listadapter.DiffCallbackBuilder;
import listadapter.ItemDelegateBuilder;

import model.Shift;

import ui.ErrorMessages;
import ui.Messages;
import ui.ToolbarUtils;

import units.Dimensions;

import views.ViewStates;

public final class ShiftListActivity extends BaseShiftActivity {
    /**
     * Created on the first getValue call from the class reference, the activity's view model
     * store, its default factory and its default creation extras. The view model is therefore
     * scoped to this activity and survives configuration changes.
     */
    private final Lazy viewModelDelegate = new ViewModelLazy<>(
            Reflection.getOrCreateKotlinClass(ShiftListViewModel.class),
            new ViewModelStoreProvider(this),
            new DefaultViewModelFactoryProvider(this),
            new CreationExtrasProvider(null, this)
    );

    /**
     * Built once in the constructor and attached in setupRecyclerView. It starts empty and is
     * filled from the shifts LiveData.
     */
    private final DelegateAdapter<Shift> adapter;

    /**
     * Runs before onCreate, so it only assembles the adapter and touches no views or view model.
     * Row binding happens later, as rows are created.
     */
    public ShiftListActivity() {
        DelegateAdapterBuilder builder = new DelegateAdapterBuilder<>(CollectionsKt.emptyList());
        DiffCallbackBuilder diffBuilder = new DiffCallbackBuilder<>();
        // Items are matched by id alone; no contents comparison is configured here.
        diffBuilder.areItemsTheSame(ItemIdComparator.INSTANCE);
        builder.setDiffCallback(diffBuilder.build());
        ItemDelegateBuilder delegateBuilder = new ItemDelegateBuilder<>();
        delegateBuilder.setItemClass(Shift.class);
        delegateBuilder.setLayoutId(buyshift.R.layout.item_shift);
        // Each bound row passes its root view and its Shift to bindItemView, which runs on the
        // activity and so can reach the view model.
        delegateBuilder.content(new Function2<DelegateViewHolder<Shift>, Shift, Unit>() {
            @Override
            public Unit invoke(DelegateViewHolder<Shift> content, Shift item) {
                Intrinsics.checkNotNullParameter(content, "$this$content");
                Intrinsics.checkNotNullParameter(item, "item");
                View itemView = content.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                bindItemView(itemView, item);
                return Unit.INSTANCE;
            }
        });
        builder.addDelegate(delegateBuilder);
        adapter = builder.build();
    }

    /**
     * Static accessor that lets ShiftPrimaryAction and ShiftSecondaryAction reach the private
     * getViewModel.
     */
    public static final ShiftListViewModel getViewModelFrom(ShiftListActivity activity) {
        return activity.getViewModel();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The layout must be in place before any findViewById call in the setup methods below.
        setContentLayout(buyshift.R.layout.activity_shift_list, false);

        // When canInitialize is false, nothing is wired: no views are bound and no LiveData is
        // observed.
        if (canInitialize) {
            setupToolbar();
            bindViews();
            observeErrors();
            setupRecyclerView();
            observeReleaseDialog();
            observeCancelDialog();
        }
    }

    /**
     * Each value on the swap request stream opens a confirmation that names the shift. Only the
     * positive button calls back, through ShiftPrimaryAction, into confirmActivateShift.
     */
    private void observeCancelDialog() {
        getViewModel().getSwapRequests().observe(this, new FunctionObserver(new Function1<Shift, Unit>() {
            @Override
            public Unit invoke(Shift shift) {
                // show(null): no fragment manager, a plain dialog
                new ConfirmDialog.Builder(ShiftListActivity.this)
                                .setTitle(strings.R.string.confirm_title)
                                .setMessage(getString(strings.R.string.swap_shift_message, shift.getTitle()))
                                .setPositiveButton(strings.R.string.dialog_positive)
                                .setOnPositiveClick(new ShiftPrimaryAction(ShiftListActivity.this, shift))
                                .setNegativeButton(strings.R.string.dialog_negative)
                        .show(null);
                return Unit.INSTANCE;
            }
        }));
    }

    /**
     * Each value on the buy request stream opens a confirmation with the shift's title and
     * formatted price. The positive button runs ShiftSecondaryAction, which passes the same shift
     * to confirmBuyShift.
     */
    private void observeReleaseDialog() {
        getViewModel().getBuyRequests().observe(this, new FunctionObserver(new Function1<Shift, Unit>() {
            @Override
            public Unit invoke(Shift shift) {
                new ConfirmDialog.Builder(ShiftListActivity.this)
                                .setTitle(strings.R.string.confirm_title)
                                .setMessage(getString(strings.R.string.buy_shift_message, shift.getTitle(), shift.getPrice().getFormatted()))
                                .setPositiveButton(strings.R.string.dialog_positive)
                                .setOnPositiveClick(new ShiftSecondaryAction(ShiftListActivity.this, shift))
                                .setNegativeButton(strings.R.string.dialog_negative)
                        .show(null);
                return Unit.INSTANCE;
            }
        }));
    }

    /**
     * Connects the empty-state views. The message view takes its text from emptyMessage and its
     * visibility from retryVisible, the retry button takes its visibility from retryEnabled, and
     * the empty progress view follows loading.
     */
    private void bindViews() {
        View emptyProgress = findViewById(buyshift.R.id.vEmptyProgress);
        TextView message = findViewById(buyshift.R.id.tvMessage);

        View findViewById = findViewById(buyshift.R.id.bRetry);
        // A retry click asks the view model to refresh. The loading and message values that follow
        // come back through the observers below.
        findViewById.setOnClickListener(view -> getViewModel().refresh());

        getViewModel().getLoading().observe(this, new FunctionObserver(new EmptyProgressObserver(emptyProgress)));
        getViewModel().getEmptyMessage().observe(this, new FunctionObserver(new MessageTextObserver(message, this)));
        getViewModel().getRetryVisible().observe(this, new FunctionObserver(new MessageVisibilityObserver(message)));
        getViewModel().getRetryEnabled().observe(this, new FunctionObserver(new RetryVisibilityObserver(findViewById)));
    }

    /**
     * Each error the view model emits is turned into a user-facing message by ErrorMessages and
     * shown through Messages. This observer changes no list or state views.
     */
    private void observeErrors() {
        getViewModel().getErrors().observe(this, new FunctionObserver(new Function1<Exception, Unit>() {
            @Override
            public Unit invoke(Exception exception) {
                Intrinsics.checkNotNullExpressionValue(exception, "error");
                Messages.show(
                        ShiftListActivity.this,
                        ErrorMessages.getMessage(ShiftListActivity.this, exception)
                );
                return Unit.INSTANCE;
            }
        }));
    }

    /**
     * Called on every bind, including for recycled rows, so every field is set on each call.
     * Otherwise a reused row would keep a previous shift's text, visibility or click target.
     */
    private void bindItemView(View itemView, Shift item) {
        ViewStates.setState(false, itemView);

        // The binding is made from the existing row view on each bind rather than cached on the
        // holder.
        ItemShiftBinding itemBinding = ItemShiftBinding.bind(itemView);
        Intrinsics.checkNotNullExpressionValue(itemBinding, "bind(itemView)");
        MaterialTextView materialTextView = itemBinding.tvHeader;
        Intrinsics.checkNotNullExpressionValue(materialTextView, "itemBinding.tvHeader");
        // Header, subtitle, description and price each disappear when null or empty. The title is
        // set directly and its visibility is left unchanged.
        setTextOrHide(materialTextView, item.getHeader());
        itemBinding.tvTitle.setText(item.getTitle());
        MaterialTextView materialTextView2 = itemBinding.tvSubTitle;
        Intrinsics.checkNotNullExpressionValue(materialTextView2, "itemBinding.tvSubTitle");
        setTextOrHide(materialTextView2, item.getSubTitle());
        MaterialTextView materialTextView3 = itemBinding.tvDescription;
        Intrinsics.checkNotNullExpressionValue(materialTextView3, "itemBinding.tvDescription");
        setTextOrHide(materialTextView3, item.getDescription());
        MaterialTextView materialTextView4 = itemBinding.tvPrice;
        Intrinsics.checkNotNullExpressionValue(materialTextView4, "itemBinding.tvPrice");
        setTextOrHide(materialTextView4, item.getPrice().getFormatted());
        // The listener is replaced on each bind so that it captures this row's current shift for
        // routeItem.
        itemBinding.bAction.setOnClickListener(view -> getViewModel().routeItem(item));
    }

    /**
     * Null is shown as "" and hidden. Visibility is GONE for null or empty text and VISIBLE
     * otherwise, e.g. "" is hidden and "A" is shown.
     */
    private static void setTextOrHide(TextView textView, String text) {
        textView.setText(text != null ? text : "");
        textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Attaches the prebuilt adapter and the card decorations, then takes the list contents and the
     * list visibility from the view model.
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(buyshift.R.id.rvShifts);
        // Keeps up to six off-screen rows bound, so scrolling back to them needs no rebind.
        recyclerView.setItemViewCacheSize(6);
        // With no item animator, updates from setItems appear at once, without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(CardGroupItemDecorations.cardGroupItemDecoration(this, new Function1<CardGroupItemDecorationBuilder<Shift>, Unit>() {
            @Override
            public Unit invoke(CardGroupItemDecorationBuilder<Shift> decoration) {
                Intrinsics.checkNotNullParameter(decoration, "$this$cardGroupItemDecoration");
                // Adds 16 dp of group spacing where HeaderBelowFirstPredicate holds, that is
                // before each headed row except one at position 0. Then it adds a 1 dp divider,
                // with a second dimension of 16 dp, for rows that NoHeaderPredicate accepts.
                decoration.groupSpacing(Dimensions.dpToPx(ShiftListActivity.this, 16), HeaderBelowFirstPredicate.INSTANCE);
                // The default colour (0) for the third argument
                decoration.divider(Dimensions.dpToPx(ShiftListActivity.this, 1),
                        Dimensions.dpToPx(ShiftListActivity.this, 16), 0, NoHeaderPredicate.INSTANCE);
                return Unit.INSTANCE;
            }
        }));

        getViewModel().getShifts().observe(this, new FunctionObserver(new Function1<List<Shift>, Unit>() {
            @Override
            public Unit invoke(List<Shift> list) {
                // Each emission replaces the adapter's whole item list.
                adapter.setItems(list);
                return Unit.INSTANCE;
            }
        }));
        // The list's visibility follows hasShifts, separately from the item list above, so the
        // view model has to keep the two consistent.
        getViewModel().getHasShifts().observe(this, new FunctionObserver(new RecyclerVisibilityObserver(recyclerView)));
    }

    /**
     * Sets the title and wires back navigation through BackPressHandler, then ties the toolbar's
     * progress view to the busy state. It runs first in onCreate.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(common.R.id.toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");
        // The defaults for the last two arguments (no menu, no elevation)
        ToolbarUtils.setup(toolbar, strings.R.string.shift_list_title, new BackPressHandler(this));

        // This progress view is separate from the empty-state one in bindViews: this one follows
        // busy, and that one follows loading.
        View findViewById = findViewById(common.R.id.vProgress);
        getViewModel().getBusy().observe(this, new FunctionObserver(new ProgressVisibilityObserver(findViewById)));
    }

    /**
     * Each call goes through the lazy delegate. The first call creates or retrieves the view
     * model, and later calls return the same instance.
     */
    private ShiftListViewModel getViewModel() {
        return (ShiftListViewModel) viewModelDelegate.getValue();
    }

}
