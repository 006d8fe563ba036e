/*
 * Shows the support screen, with a toolbar with back navigation, a progress indicator and a FAQ
 * list from SupportViewModel. onCreate inflates the binding and then wires each view model
 * LiveData to a small observer class, which is wrapped in FunctionObserver and tied to the
 * activity's lifecycle. Rows are drawn by bindItem, and clicks on rows that have text go back to
 * the view model. The view model answers with events that open a web page, the feedback screen or
 * a request target, and failures are shown as messages.
 */
package com.quararo.support;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelLazy;

import actions.OpenRequest;

import com.quararo.feedback.FeedbackFeature;
import com.quararo.web.WebFeature;
import com.google.android.material.textview.MaterialTextView;
import com.priravik.driver.ui.activities.BaseActivity;
import com.priravik.screen.support_impl.databinding.ActivitySupportBinding;
import com.priravik.screen.support_impl.databinding.ItemSupportBinding;

import decoration.Dividers;

import delegates.DelegateAdapter;
import delegates.DelegateAdapterBuilder;
import delegates.DelegateItemBuilder;
import delegates.DelegateViewHolder;

import extensions.ActivityExt;
import extensions.ContextExt;
import extensions.ToolbarExt;

import java.util.List;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import model.SupportItem;

import views.TextViewExt;

public final class SupportActivity extends BaseSupportActivity {
    /**
     * WebObserver and FeedbackObserver call these through the getters, so they must be assigned
     * before link or feedback events arrive.
     */
    public WebFeature webFeature;
    public FeedbackFeature feedbackFeature;

    /**
     * Null until onCreate stores the inflated screen, and getToolbar and setupRecycler must run
     * only after that.
     */
    private ActivitySupportBinding binding;

    /**
     * The view model is created on the first getValue and kept in the activity's ViewModelStore
     * with the default factory. The null producer makes CreationExtrasProvider fall back to the
     * activity's own extras.
     */
    private final Lazy viewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(SupportViewModel.class), new ViewModelStoreProvider(this), new DefaultFactoryProvider(this), new CreationExtrasProvider(null, this));

    private final DelegateAdapter<SupportItem> adapter;

    public SupportActivity() {
        // The adapter starts with an empty list and gets one delegate, so every SupportItem row
        // uses the item_support layout and is filled by ItemContent, which calls bindItem.
        DelegateAdapterBuilder<SupportItem> adapterBuilder = new DelegateAdapterBuilder<>(CollectionsKt.emptyList());
        DelegateItemBuilder<SupportItem> itemBuilder = new DelegateItemBuilder<>();
        itemBuilder.setItemClass(SupportItem.class);
        itemBuilder.setLayout(com.priravik.screen.support_impl.R.layout.item_support);
        itemBuilder.setContent(new ItemContent());
        adapterBuilder.addDelegate(itemBuilder);
        adapter = adapterBuilder.build();
    }

    public final WebFeature getWebFeature() {
        return this.webFeature;
    }

    public final FeedbackFeature getFeedbackFeature() {
        return this.feedbackFeature;
    }

    private final SupportViewModel getViewModel() {
        return (SupportViewModel) this.viewModelLazy.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 14 is the default-argument mask for the three boolean flags
        ActivitySupportBinding inflated = (ActivitySupportBinding) ActivityExt.setContentBinding(this, Inflater.INSTANCE, false);
        // With no binding, onCreate returns early, and no toolbar, list or event observers are
        // registered.
        if (inflated == null) {
            return;
        } else {
            this.binding = inflated;
        }

        setupToolbar();
        observeError();
        observeEvents();
        setupRecycler();
    }

    private final void observeError() {
        // Each error is turned into text by ContextExt.getErrorMessage and is shown only when that
        // text is not null.
        this.getViewModel().getErrors().observe(this, new FunctionObserver(new ErrorObserver()));
    }

    private final void setupToolbar() {
        // Sets the toolbar title to the support string and makes its back action call
        // onBackPressed through BackAction.
        ToolbarExt.setup(getToolbar(), core.R.string.support, new BackAction());

        this.getViewModel().isLoading().observe(this, new FunctionObserver(new ProgressObserver()));
    }

    private final Toolbar getToolbar() {
        // Finds the toolbar by id from the window's root view rather than through the binding.
        View view = binding.getRoot().getRootView().findViewById(com.priravik.R.id.toolbar);
        return (Toolbar) view;
    }

    private final void setupRecycler() {
        binding.recyclerView.setAdapter(adapter);

        // With the animator removed, each list given to setItems appears without item animations.
        binding.recyclerView.setItemAnimator(null);

        binding.recyclerView.addItemDecoration(Dividers.create(this));

        // Each new FAQ list replaces the adapter's items as a whole.
        this.getViewModel().getFaqItems().observe(this, new FunctionObserver(new ListObserver()));
    }

    private final void observeEvents() {
        // Request events open the feedback screen, navigation links open a web page, and
        // navigation events open a request target.
        this.getViewModel().getRequestEvents().observe(this, new FunctionObserver(new FeedbackObserver()));
        this.getViewModel().getNavigationLinks().observe(this, new FunctionObserver(new WebObserver()));
        this.getViewModel().getNavigationEvents().observe(this, new FunctionObserver(
                new ErrorDialogObserver())
        );
    }

    private final void bindItem(View v, SupportItem item) {
        ItemSupportBinding bind = ItemSupportBinding.bind(v);

        TextViewExt.setSelectable(true, new TextView[]{bind.title, bind.subtitle});

        bind.title.setText(item.getTitle());
        MaterialTextView title = bind.title;
        String titleText = item.getTitle();
        // 0 is View.VISIBLE and 8 is View.GONE. A title that is null, empty or only spaces, such
        // as "  ", hides the view, so a blank field takes no space.
        title.setVisibility(!(titleText == null || StringsKt.isBlank(titleText)) ? 0 : 8);

        bind.subtitle.setText(item.getSubtitle());
        MaterialTextView subtitle = bind.subtitle;
        String subtitleText = item.getSubtitle();
        subtitle.setVisibility(!(subtitleText == null || StringsKt.isBlank(subtitleText)) ? 0 : 8);

        // An item is clickable only if it shows a title or a subtitle
        View titleView = bind.title;
        boolean clickable = titleView.getVisibility() == 0;
        if (!clickable) {
            View subtitleView = bind.subtitle;
            clickable = subtitleView.getVisibility() == 0;
        }

        View navigate = bind.navigate;
        // The navigate indicator follows the same rule, so it shows only on rows that respond to
        // clicks.
        navigate.setVisibility(clickable ? 0 : 8);

        // The flag is copied into a final local for the lambda. With both texts blank, a click on
        // the row does nothing; otherwise onFaqClicked receives the bound item.
        boolean itemClickable = clickable;
        bind.getRoot().setOnClickListener(view -> {
            if (itemClickable) {
                getViewModel().onFaqClicked(item);
            }
        });

    }

    /**
     * This content callback is handed to the adapter's delegate, and it binds each row by passing
     * the holder's itemView and its item to bindItem.
     */
    final class ItemContent extends Lambda<Unit> implements Function2<DelegateViewHolder<SupportItem>, SupportItem, Unit> {
        ItemContent() {
            super(2);
        }

        public final void bind(DelegateViewHolder<SupportItem> delegateViewHolder, SupportItem supportItem) {
            SupportActivity.this.bindItem(delegateViewHolder.itemView, supportItem);
        }

        @Override
        public Unit invoke(DelegateViewHolder<SupportItem> delegateViewHolder, SupportItem supportItem) {
            bind(delegateViewHolder, supportItem);
            return Unit.INSTANCE;
        }
    }

    /**
     * Receives view model errors and drops any exception for which getErrorMessage returns null.
     */
    final class ErrorObserver extends Lambda<Unit> implements Function1<Exception, Unit> {
        ErrorObserver() {
            super(1);
        }

        public final void showError(Exception exc) {
            String message = ContextExt.getErrorMessage(SupportActivity.this, exc);
            if (message != null) {
                ActivityExt.showMessage(SupportActivity.this, message);
            }
        }

        @Override
        public Unit invoke(Exception exc) {
            showError(exc);
            return Unit.INSTANCE;
        }
    }

    /**
     * Pushes each FAQ list the view model emits into the adapter.
     */
    final class ListObserver extends Lambda<Unit> implements Function1<List<SupportItem>, Unit> {
        ListObserver() {
            super(1);
        }

        public final void updateItems(List<SupportItem> list) {
            SupportActivity.this.adapter.setItems(list);
        }

        @Override
        public Unit invoke(List<SupportItem> list) {
            updateItems(list);
            return Unit.INSTANCE;
        }
    }

    final class ProgressObserver extends Lambda<Unit> implements Function1<Boolean, Unit> {
        ProgressObserver() {
            super(1);
        }

        public final void showProgress(Boolean visibleProgress) {
            BaseActivity activity = SupportActivity.this;
            activity.setProgressVisible(visibleProgress);
        }

        @Override
        public Unit invoke(Boolean visibleProgress) {
            showProgress(visibleProgress);
            return Unit.INSTANCE;
        }
    }

    /**
     * This back action is given to the toolbar and delegates to onBackPressed.
     */
    final class BackAction extends Lambda<Unit> implements Function0<Unit> {
        BackAction() {
            super(0);
        }

        public final void goBack() {
            SupportActivity.this.onBackPressed();
        }

        @Override
        public Unit invoke() {
            goBack();
            return Unit.INSTANCE;
        }
    }

    final class WebObserver extends Lambda<Unit> implements Function1<Pair<String, String>, Unit> {
        WebObserver() {
            super(1);
        }

        /**
         * The pair's first and second strings are passed in that order as the two string arguments
         * of WebFeature.open.
         */
        public final void openWeb(Pair<String, String> pair) {
            String first = pair.component1();
            String second = pair.component2();
            // 24 is the default-argument mask for the two trailing boolean flags
            SupportActivity.this.getWebFeature().open(SupportActivity.this, first, second, false, false);
        }

        @Override
        public Unit invoke(Pair<String, String> pair) {
            openWeb(pair);
            return Unit.INSTANCE;
        }
    }

    /**
     * The Unit value carries no data, so every request event opens the feedback screen.
     */
    final class FeedbackObserver extends Lambda<Unit> implements Function1<Unit, Unit> {
        FeedbackObserver() {
            super(1);
        }

        public final void openFeedback(Unit unit) {
            SupportActivity.this.getFeedbackFeature().open(SupportActivity.this);
        }

        @Override
        public Unit invoke(Unit obj) {
            openFeedback(obj);
            return Unit.INSTANCE;
        }
    }

    final class ErrorDialogObserver extends Lambda<Unit> implements Function1<OpenRequest, Unit> {
        ErrorDialogObserver() {
            super(1);
        }

        public final void openRequest(OpenRequest request) {
            // Opens the request's target with ErrorMessageHandler as the failure callback, which
            // shows a call or open error depending on the request.
            ContextExt.open(SupportActivity.this, request.getTarget(), new ErrorMessageHandler(request, SupportActivity.this));
        }

        @Override
        public Unit invoke(OpenRequest request) {
            openRequest(request);
            return Unit.INSTANCE;
        }
    }
}
