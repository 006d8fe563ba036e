/*
 * Shows the completion form for the order whose id is parsed from AppState.currentOrderId, lets
 * the driver confirm or edit the price and fill in order options, and hands the result to a lazily
 * created presenter. onCreate checks the id and wires the header and options adapters.
 * onPostCreate keeps the saved Bundle and asks the presenter to load the order, which answers
 * through showOrderInfo; that fans out to bindHeaderDetails, bindOptions and bindPriceState. Typed
 * price and editable option values survive recreation through onSaveInstanceState and the
 * savedState field, which the bind methods read and showOrderInfo then clears. The presenter
 * reports progress and outcome through showLoading, hideLoading, onOrderCompleted and onError.
 */
package com.priravik.driver.feature.order.complete;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.priravik.R;
import com.priravik.driver.app.AppState;
import com.priravik.driver.app.DataItem;
import com.priravik.driver.app.RequestResult;
import com.priravik.driver.app.ViewHelper;
import com.priravik.driver.common.events.ContentSource;
import com.priravik.driver.common.ui.MessageHelper;
import com.priravik.driver.common.ui.ToolbarController;
import com.priravik.driver.core.analytics.tracker.Analytics;
import com.priravik.remote.dto.SimpleListItem;
import com.priravik.driver.domain.model.order.complete.CompleteOrderOption;
import com.priravik.driver.domain.model.order.complete.CompleteOrderResponseEx;
import com.priravik.driver.feature.order.complete.dialog.PriceChangeDialog;
import com.priravik.driver.feature.order.complete.options.OptionsAdapter;
import com.priravik.driver.feature.order.complete.options.OptionsItemFactory;
import com.priravik.driver.feature.voicecommands.AudioPlayerService;
import com.priravik.driver.format.PriceFormatter;
import com.priravik.driver.ui.activities.BaseActivity;
import com.priravik.driver.ui.fragments.ChooserDialog;
import com.priravik.driver.util.ActivityLauncher;
import com.priravik.driver.util.ViewUtils;
import com.priravik.driver.widget.edittext.FormatEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class CompleteOrderActivity extends BaseActivity implements ContentSource, ProgressView {
    public static final Companion Companion = new Companion(null);
    /**
     * Built on the first getPresenterInstance call through PresenterFactory, so the presenter does
     * not exist until onPostCreate asks it to load.
     */
    private final Lazy presenter;
    /**
     * Stays true until the first showOrderInfo finishes; while it is true, binding focuses the
     * price field and any error closes the screen.
     */
    private boolean isInitialState = true;
    /**
     * Parsed from AppState.currentOrderId in onCreate; 0 means the id was missing or unparsable,
     * and it is also the "not loaded" marker in onCurrentOrderChanged.
     */
    private long orderId;
    private boolean isIntermediate;
    /**
     * Server amount as a double, 0.0 when it does not parse; completeOrder compares the edited
     * price against it to choose between a direct submit and the change-type dialog.
     */
    private double originalPrice;
    /**
     * Choices offered by PriceChangeDialog; never null, starting empty and replaced in
     * showOrderInfo with an empty list when the server sends none.
     */
    private List<SimpleListItem> changeTypes;
    /**
     * Played after completion if not blank; saved under "voice_url" so it survives recreation
     * until showOrderInfo overwrites it.
     */
    private String voiceUrl;
    /**
     * Bundle from onPostCreate that the bind methods consult for "editable_price" and option
     * codes; set to null after the first showOrderInfo so later binds use server values.
     */
    private Bundle savedState;
    private OptionsAdapter optionsAdapter;
    private HeaderAdapter headerAdapter;
    /**
     * Map from view id to view, created on first use by findCachedView.
     */
    private HashMap viewCache;

    public CompleteOrderActivity() {
        final class ScopeProvider extends Lambda<Object> implements Function0<Object> {
            ScopeProvider() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return CompleteOrderActivity.this;
            }
        }
        // The provider returns this activity, which PresenterFactory passes to the presenter as
        // its injection parameter.
        final ScopeProvider scopeProvider = new ScopeProvider();
        this.presenter = LazyKt.lazy(new PresenterFactory(this, "", null, scopeProvider));
        this.changeTypes = CollectionsKt.emptyList();
    }

    /**
     * When price changes are locked, only the plain button shows and it submits originalPrice with
     * an empty change type; otherwise the editable price group shows and both the FAB and the
     * keyboard action go through completeOrder.
     */
    private final void bindPriceState(CompleteOrderResponseEx.Price price) {
        if (price.isChangeLocked()) {
            Button complete_button = (Button)findCachedView(R.id.complete_button);
            Intrinsics.checkExpressionValueIsNotNull(complete_button, "complete_button");
            complete_button.setVisibility(View.VISIBLE);
            Group complete_with_price_group = (Group)findCachedView(R.id.complete_with_price_group);
            Intrinsics.checkExpressionValueIsNotNull(complete_with_price_group, "complete_with_price_group");
            complete_with_price_group.setVisibility(View.GONE);
            ((Button)findCachedView(R.id.complete_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    CompleteOrderActivity.this.getPresenterInstance()
                            .completeOrder(orderId, originalPrice, "", optionsAdapter.getOptionValues(), isIntermediate);
                }
            });
        } else {
            // A null or blank title leaves the layout's own title text in place.
            String title = price.getPriceChangeTitle();
            if (title != null) {
                if (StringsKt.isBlank(title)) {
                    title = null;
                }

                if (title != null) {
                    ((AppCompatTextView)this.findCachedView(R.id.editable_price_title)).setText((CharSequence)title);
                }
            }

            FormatEditText priceEditText = (FormatEditText)findCachedView(R.id.price_edit_text);
            Bundle state = savedState;
            String savedPrice;
            if (state != null) {
                savedPrice = state.getString("editable_price");
            } else {
                savedPrice = null;
            }

            // A price typed before recreation beats the server amount: saved "150" with server
            // "120" shows 150; with no saved Bundle or key the server amount is used.
            String text = savedPrice;
            if (savedPrice == null) {
                text = price.getAmount();
            }

            priceEditText.setRawText(text);
            Button complete_button6 = (Button)this.findCachedView(R.id.complete_button);
            Intrinsics.checkExpressionValueIsNotNull(complete_button6, "complete_button");
            complete_button6.setVisibility(View.GONE);
            Group priceGroup = (Group)this.findCachedView(R.id.complete_with_price_group);
            Intrinsics.checkExpressionValueIsNotNull(priceGroup, "complete_with_price_group");
            priceGroup.setVisibility(View.VISIBLE);
            ((FloatingActionButton)this.findCachedView(R.id.complete_fab)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    CompleteOrderActivity.this.completeOrder();
                }
            });
            ((FormatEditText)findCachedView(R.id.price_edit_text)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView p1, int actionId, KeyEvent p3) {
                    // Only editor action id 4 triggers completion, but true is returned for every
                    // action, so the field consumes all of them.
                    if (actionId == 4) {
                        CompleteOrderActivity.this.completeOrder();
                    }

                    return true;
                }
            });
            // Focus is requested only on the first bind and is posted to the field's queue, so it
            // runs after the current pass of setup instead of inside it.
            if (isInitialState) {
                ((FormatEditText)this.findCachedView(R.id.price_edit_text)).post((Runnable)(new Runnable() {
                    @Override
                    public final void run() {
                        ((FormatEditText)CompleteOrderActivity.this.findCachedView(R.id.price_edit_text)).requestFocus();
                    }
                }));
            }

        }
    }

    /**
     * Replaces the header rows with a mutable copy of the price details; throws if onCreate never
     * created the adapter.
     */
    private final void bindHeaderDetails(CompleteOrderResponseEx.Price price) {
        HeaderAdapter adapter = headerAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("headerAdapter");
            throw null;
        }
        adapter.setItems(CollectionsKt.toMutableList(price.getDetails()));
    }

    private final void bindOptions(List<CompleteOrderOption> mutableOptions, List<CompleteOrderOption> immutableOptions) {
        List<CompleteOrderOption> editableOptions = mutableOptions;
        List<CompleteOrderOption> fixedOptions;
        // Null lists from the server are treated as empty so the layout choice and loops below
        // need no null checks.
        if (mutableOptions == null) {
            editableOptions = CollectionsKt.emptyList();
        }

        fixedOptions = immutableOptions;
        if (immutableOptions == null) {
            fixedOptions = CollectionsKt.emptyList();
        }

        RecyclerView order_options = (RecyclerView)this.findCachedView(R.id.order_options);
        Intrinsics.checkExpressionValueIsNotNull(order_options, "order_options");
        RecyclerView.LayoutManager layoutManager;
        // Grid only when there are no editable options but some fixed ones, with at most three
        // columns: 5 fixed gives 3 columns, 2 fixed gives 2. Any editable option, or no options at
        // all, gives a vertical list.
        if (editableOptions.isEmpty() && !fixedOptions.isEmpty()) {
            int spanCount = Math.min(3, fixedOptions.size());
            layoutManager = new GridLayoutManager((Context)this, spanCount);
        } else {
            layoutManager = new LinearLayoutManager((Context)this);
        }

        order_options.setLayoutManager(layoutManager);
        // Sized to the editable list, with 10 as the fallback capacity when the input isn't a
        // Collection.
        Collection<CompleteOrderOption> restoredOptions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(editableOptions, 10));
        Iterator<CompleteOrderOption> iterator = editableOptions.iterator();

        // Values typed before a configuration change take precedence over the server's ones.
        String value;
        // Each editable option is changed in place: its value becomes the Bundle entry keyed by
        // its code, or keeps its own value when there is none.
        while(iterator.hasNext()) {
            CompleteOrderOption option = iterator.next();
            Bundle state = savedState;
            if (state != null) {
                value = state.getString(option.getCode());
            } else {
                value = null;
            }

            String restoredValue = value;
            if (value == null) {
                restoredValue = option.getValue();
            }

            option.setValue(restoredValue);
            restoredOptions.add(option);
        }

        OptionsAdapter adapter = optionsAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("optionsAdapter");
            throw null;
        } else {
            // Tells the adapter how many leading rows are editable; onSaveInstanceState uses the
            // same count to pick which rows to save.
            adapter.setEditableCount(editableOptions.size());
            adapter = optionsAdapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("optionsAdapter");
                throw null;
            } else {
                // Editable options come first and fixed ones after, which is what lets an index
                // below the editable count identify an editable row.
                adapter.setItems(CollectionsKt.toMutableList(CollectionsKt.plus(restoredOptions, fixedOptions)));
            }
        }
    }

    // A raised price needs a change type chosen in a dialog before the order is completed.
    private final void completeOrder() {
        // Any change, up or down, logs an analytics event before submission.
        if (this.getEditedPriceValue() != this.originalPrice) {
            Analytics.getInstance().logEvent("\u0441Complete");
        }

        // Only a raised price opens the dialog; an equal or lower one submits at once with an
        // empty change type.
        if (this.getEditedPriceValue() > this.originalPrice) {
            PriceFormatter formatter = new PriceFormatter(null, 1, null);
            Locale root = Locale.ROOT;
            // Locale.ROOT keeps '.' as the decimal separator so the ".00" strip works: 150 − 120
            // gives "30.00", shown as "30"; 120.5 − 120 gives "0.50", which is left as is.
            String formattedDifference = String.format(root, "%.2f", Arrays.copyOf(new Object[]{this.getEditedPriceValue() - this.originalPrice}, 1));
            Intrinsics.checkExpressionValueIsNotNull(formattedDifference, "java.lang.String.format(locale, this, *args)");
            String changeMessage = formatter.formatPrice(formattedDifference.replace(".00", ""));
            PriceChangeDialog dialog = new PriceChangeDialog();
            dialog.setContent(changeMessage, this.changeTypes);
            final class ChangeTypeListener extends Lambda<Unit> implements Function1<String, Unit> {
                ChangeTypeListener() {
                    super(1);
                }

                /**
                 * Runs when the driver picks a type in the dialog; the price is read from the
                 * field again at that moment, not captured when the dialog opened.
                 */
                public final void onChangeTypeSelected(String change_type) {
                    Intrinsics.checkParameterIsNotNull(change_type, "change_type");
                    CompleteOrderActivity.this.getPresenterInstance()
                            .completeOrder(orderId, getEditedPriceValue(), change_type, optionsAdapter.getOptionValues(), isIntermediate);
                }

                @Override
                public Unit invoke(String changeType) {
                    onChangeTypeSelected(changeType);
                    return Unit.INSTANCE;
                }
            }
            dialog.setOnChangeTypeSelected(new ChangeTypeListener());
            // Uses the chooser dialog's tag as the fragment tag in the support fragment manager.
            dialog.show(this.getSupportFragmentManager(), ChooserDialog.TAG);
        } else {
            this.getPresenterInstance().completeOrder(this.orderId, this.getEditedPriceValue(), "", this.optionsAdapter.getOptionValues(), this.isIntermediate);
        }

    }

    /**
     * Empty or unparsable text yields 0.0, which is below any positive original price and so
     * submits without the dialog.
     */
    private final double getEditedPriceValue() {
        Double price = StringsKt.toDoubleOrNull(((FormatEditText)this.findCachedView(R.id.price_edit_text)).getRawText());
        return price != null ? price : 0.0D;
    }

    @Override
    public void onCurrentOrderChanged(RequestResult args) {
        Intrinsics.checkParameterIsNotNull(args, "args");
        String currentOrderId = AppState.currentOrderId;
        Intrinsics.checkExpressionValueIsNotNull(currentOrderId, "ApplicationContext.currentOrderId");
        Long parsedId = StringsKt.toLongOrNull(currentOrderId);
        long newOrderId;
        if (parsedId != null) {
            newOrderId = parsedId;
        } else {
            newOrderId = 0L;
        }

        if (this.orderId != 0L && this.orderId != newOrderId) {
            this.finish();
        }

    }

    @Override
    public void showLoading() {
        // The keyboard is hidden and focus moves to the scrim so the price field stops taking
        // input while the scrim covers the content.
        ViewUtils.hideKeyboard((FormatEditText)this.findCachedView(R.id.price_edit_text), false);
        this.findCachedView(R.id.content_scrim).requestFocus();
        ViewUtils.show(this.findCachedView(R.id.content_scrim));
        setProgressVisible(true);
    }

    @Override
    public void hideLoading() {
        ViewUtils.hide((View)((ProgressBar)this.findCachedView(R.id.loader)));
        ViewUtils.hide(this.findCachedView(R.id.content_scrim));
        setProgressVisible(false);
    }

    @Override
    public void onOrderCompleted(String orderMessage) {
        // Logs the success event before anything else, so it is recorded even if playback or the
        // message below fail.
        Analytics.getInstance().logEvent("sComplete");
        // A null or blank URL skips playback; otherwise the audio service is told to play it.
        String url = this.voiceUrl;
        if (url != null) {
            if (StringsKt.isBlank(url)) {
                url = null;
            }

            if (url != null) {
                AudioPlayerService.Companion.play((Context)this, url);
            }
        }

        // Clears the value of the data item, if there is one, before the screen closes.
        DataItem dataItem = getDataItem();
        if (dataItem != null) {
            dataItem.setValue(null);
        }

        MessageHelper.showMessage((Context)this, orderMessage, false);
        this.finish();
    }

    @Override
    public void onError(Exception e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        this.hideLoading();
        CharSequence message = (CharSequence)e.getMessage();
        boolean isEmpty;
        // A null or empty message falls back to the base class's error handling; otherwise it is
        // shown in a Snackbar.
        if (message != null && message.length() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        if (!isEmpty) {
            this.showErrorMessage(e.getMessage());
        } else {
            super.onError(e);
        }

        // An error before the first successful load leaves nothing to show, so the screen closes;
        // later errors keep the form open for another try.
        if (this.isInitialState) {
            this.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String currentOrderId = AppState.currentOrderId;
        Intrinsics.checkExpressionValueIsNotNull(currentOrderId, "ApplicationContext.currentOrderId");
        Long parsedId = StringsKt.toLongOrNull(currentOrderId);
        long id;
        if (parsedId != null) {
            id = parsedId;
        } else {
            id = 0L;
        }

        this.orderId = id;
        // Without a valid order id the screen shows the "already canceled" message and closes
        // without setting up any views.
        if (id == 0L) {
            MessageHelper.showMessageRes((Context)this, R.string.ThisOrderIsAlreadyCanceled, false);
            this.finish();
        } else if (this.setContentLayout(R.layout.activity_complete_order)) {
            this.headerAdapter = new HeaderAdapter();
            HeaderAdapter header = headerAdapter;
            if (header == null) {
                Intrinsics.throwUninitializedPropertyAccessException("headerAdapter");
                throw null;
            } else {
                header.setItemFactory(HeaderItemFactory.INSTANCE);
                header = headerAdapter;
                if (header == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("headerAdapter");
                    throw null;
                } else {
                    // A null scope throws here, before the header adapter is attached.
                    CoroutineScope scope = this.getScope();
                    if (scope == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    header.setScope(scope);
                    ((RecyclerView)this.findCachedView(R.id.header_options)).setItemAnimator((RecyclerView.ItemAnimator)null);
                    RecyclerView headerOptions = (RecyclerView)this.findCachedView(R.id.header_options);
                    Intrinsics.checkExpressionValueIsNotNull(headerOptions, "header_options");
                    header = headerAdapter;
                    if (header == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("headerAdapter");
                        throw null;
                    } else {
                        headerOptions.setAdapter((RecyclerView.Adapter)header);
                        this.optionsAdapter = new OptionsAdapter();
                        OptionsAdapter options = optionsAdapter;
                        if (options == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("optionsAdapter");
                            throw null;
                        } else {
                            options.setItemFactory(OptionsItemFactory.INSTANCE);
                            ((RecyclerView)this.findCachedView(R.id.order_options)).setItemAnimator((RecyclerView.ItemAnimator)null);
                            RecyclerView orderOptions = (RecyclerView)this.findCachedView(R.id.order_options);
                            Intrinsics.checkExpressionValueIsNotNull(orderOptions, "order_options");
                            options = optionsAdapter;
                            if (options == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("optionsAdapter");
                                throw null;
                            } else {
                                orderOptions.setAdapter((RecyclerView.Adapter)options);
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Kept for the bind methods, which only run once the presenter answers, after this call
        // has returned.
        this.savedState = savedInstanceState;
        // The voice URL from before recreation is restored so it is still available if the screen
        // is recreated again before showOrderInfo runs.
        this.voiceUrl = savedInstanceState != null ? savedInstanceState.getString("voice_url") : null;
        ViewHelper.styleTextViews((AppCompatTextView)this.findCachedView(R.id.editable_price_title), (FormatEditText)this.findCachedView(R.id.price_edit_text));
        ViewHelper.styleButton((AppCompatButton)this.findCachedView(R.id.complete_button));
        ToolbarController toolbar = this.toolbarController;
        if (toolbar != null) {
            toolbar.setTitle(R.string.CompleteOrder);
        }

        // Loading starts here rather than in onCreate, after the views are styled and the toolbar
        // titled.
        this.getPresenterInstance().loadOrderInfo(this.orderId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkParameterIsNotNull(outState, "outState");
        super.onSaveInstanceState(outState);
        // The raw text is saved, not the parsed value, so an unparsable entry comes back exactly
        // as typed.
        outState.putString("editable_price", ((FormatEditText)this.findCachedView(R.id.price_edit_text)).getRawText());
        OptionsAdapter adapter = optionsAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("optionsAdapter");
            throw null;
        } else {
            Iterable<?> items = adapter.getItems();
            if (items != null) {
                // Only the editable options lead the list, so only they are saved.
                int index = 0;
                for (Object item : items) {
                    int nextIndex = index + 1;
                    CompleteOrderOption option = (CompleteOrderOption)item;
                    adapter = optionsAdapter;
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("optionsAdapter");
                        throw null;
                    }

                    // Rows at an index below the editable count are saved under their option code;
                    // fixed rows are skipped. With 2 editable and 3 fixed, only indexes 0 and 1
                    // are written.
                    if (index < adapter.getEditableCount()) {
                        outState.putString(option.getCode(), option.getValue());
                    }

                    index = nextIndex;
                }
            }

            // Saved only when present, so onPostCreate reads null otherwise.
            String url = voiceUrl;
            if (url != null) {
                outState.putString("voice_url", url);
            }

        }
    }

    @Override
    public void showOrderInfo(CompleteOrderResponseEx info) {
        Intrinsics.checkParameterIsNotNull(info, "info");
        this.isIntermediate = info.isIntermediate();
        // A price amount that does not parse leaves originalPrice at 0.0.
        Double amount = StringsKt.toDoubleOrNull(info.getPriceDetails().getAmount());
        this.originalPrice = amount != null ? amount : 0.0D;
        List<SimpleListItem> types = info.getChangeTypes();
        List<SimpleListItem> resolvedTypes = types;
        if (types == null) {
            resolvedTypes = CollectionsKt.emptyList();
        }

        this.changeTypes = resolvedTypes;
        this.voiceUrl = info.getVoiceUrl();
        // Binding order matters only in that all three binds read savedState, which is cleared
        // after them.
        this.bindHeaderDetails(info.getPriceDetails());
        this.bindOptions(info.getMutableOptions(), info.getImmutableOptions());
        this.bindPriceState(info.getPriceDetails());
        // The lists and bottom area are shown only after data is bound.
        ViewUtils.show((View)((RecyclerView)this.findCachedView(R.id.header_options)));
        ViewUtils.show((View)((RecyclerView)this.findCachedView(R.id.order_options)));
        ViewUtils.show((View)this.findCachedView(R.id.bottom));
        // Clearing these after the first bind makes later loads focus nothing and ignore values
        // saved before recreation.
        this.isInitialState = false;
        this.savedState = null;
    }

    public void showErrorMessage(String message) {
        boolean isBlank;
        // A null or blank message shows nothing, but loading is hidden either way.
        if (message != null && !StringsKt.isBlank(message)) {
            isBlank = false;
        } else {
            isBlank = true;
        }

        if (!isBlank) {
            Snackbar snackbar = Snackbar.make(this.findCachedView(R.id.bottom), (CharSequence)message, 0);
            // Anchored to the bottom barrier so the Snackbar sits above the bottom controls rather
            // than over them.
            snackbar.setAnchorView((Barrier)this.findCachedView(R.id.bottom_barrier));
            snackbar.show();
        }

        this.hideLoading();
    }

    public static final void start(Context context) {
        // Always starts without clearTop, since mask bit 2 makes start$default force it to false.
        Companion.start$default(Companion, context, false, 2, null);
    }

    private final CompleteOrderPresenter getPresenterInstance() {
        return (CompleteOrderPresenter)this.presenter.getValue();
    }

    /**
     * The first lookup of an id runs findViewById and caches the result; a null result is stored
     * but, because the cache check tests for null, it is looked up again each time.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cachedView = (View)this.viewCache.get(viewId);
        View view = cachedView;
        if (cachedView == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    public static final class Companion {
        public final void start(Context context, boolean clearTop) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intent intent = ActivityLauncher.createIntent(context, CompleteOrderActivity.class, new Pair[0]);
            // When clearTop is true, FLAG_ACTIVITY_NEW_TASK is added to the intent; otherwise the
            // intent is used as created.
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }

        public static void start$default(Companion companion, Context context, boolean clearTop, int mask, Object marker) {
            // Bit 2 of the mask marks clearTop as not supplied, and it then defaults to false.
            if ((mask & 2) != 0) {
                clearTop = false;
            }

            companion.start(context, clearTop);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
