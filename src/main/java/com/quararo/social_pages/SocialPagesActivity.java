/*
 * Shows a list of text and card rows supplied by SocialPagesViewModel and reacts to its events.
 * The instance initializer assembles the adapter, with one delegate per row type. onCreate then
 * inflates and stores the binding, wires the toolbar and loading bar, attaches the adapter, and
 * observes four LiveData streams. Items go to the adapter, the loading flag toggles the progress
 * bar, item-click events open a card's link through WebFeature, and navigation events open a
 * target and show a snackbar on failure. Card taps are forwarded to the view model rather than
 * handled directly.
 */
package com.quararo.social_pages;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import kotlin.Lazy;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.List;

import extensions.ActivityExt;
import extensions.ContextExt;
import extensions.ToolbarExt;

import delegates.DelegateAdapter;
import delegates.DelegateAdapterBuilder;
import delegates.DelegateComparatorBuilder;
import delegates.DelegateItemBuilder;
import delegates.DelegateViewHolder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

import com.priravik.screen.social_pages_impl.databinding.ActivitySocialPagesBinding;
import com.priravik.screen.social_pages_impl.databinding.ItemCardBinding;
import com.priravik.screen.social_pages_impl.databinding.ItemTextBinding;

import kotlin.reflect.KProperty;

import com.quararo.web.WebFeature;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

import coil.Coil;
import coil.ImageLoader;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;

import hf.ViewUtils;

import bp.Strings;

import xd.Ids;

/**
 * Screen that lists social pages and opens a tapped page in the web screen.
 */
public final class SocialPagesActivity extends BaseSocialPagesActivity {

    /**
     * Holds the root binding. Reading it before setBinding runs in onCreate throws, so every
     * helper that touches views must run after that point.
     */
    private final ReadWriteProperty bindingDelegate =
            Delegates.INSTANCE.notNull();

    /**
     * Resolves SocialPagesViewModel on first access from this activity's ViewModelStore, using the
     * default factory and creation extras. Later getViewModel calls reuse the same instance.
     */
    private final Lazy viewModelLazy =
            new ViewModelLazy<>(
                    Reflection.getOrCreateKotlinClass(SocialPagesViewModel.class),
                    new Function0<ViewModelStore>() {
                        @Override
                        public final ViewModelStore invoke() {
                            ViewModelStore viewModelStore = getViewModelStore();
                            Intrinsics.checkNotNullExpressionValue(viewModelStore, "viewModelStore");
                            return viewModelStore;
                        }
                    },
                    new Function0<ViewModelProvider.Factory>() {
                        @Override
                        public final ViewModelProvider.Factory invoke() {
                            ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
                            Intrinsics.checkNotNullExpressionValue(factory, "defaultViewModelProviderFactory");
                            return factory;
                        }
                    },
                    new Function0<CreationExtras>() {
                        @Override
                        public final CreationExtras invoke() {
                            // No extras producer is given, so the default extras are used.
                            Function0 extrasProducer = null;
                            CreationExtras extras;
                            if (extrasProducer != null) {
                                extras = (CreationExtras) extrasProducer.invoke();
                                if (extras != null) {
                                    return extras;
                                }
                            }
                            extras = getDefaultViewModelCreationExtras();
                            Intrinsics.checkNotNullExpressionValue(extras, "this.defaultViewModelCreationExtras");
                            return extras;
                        }
                    }
            );

    /**
     * Built once in the initializer below, starting from an empty list; new lists arrive through
     * submitList in setupRecycler.
     */
    private final DelegateAdapter<ListItem> adapter;

    {
        // Assembles the adapter: items are diffed by id through ItemComparator, and each delegate
        // builder pairs an item class with its holder factory and a binder. TextItem uses
        // TextItemFactory with bindTextItem, and CardItem uses CardItemFactory with bindCardItem.
        List items = CollectionsKt.emptyList();
        DelegateAdapterBuilder adapterBuilder = new DelegateAdapterBuilder<>(items);
        DelegateComparatorBuilder comparatorBuilder = new DelegateComparatorBuilder<>();
        comparatorBuilder.areItemsTheSame(ItemComparator.INSTANCE);
        adapterBuilder.setDiffCallback(comparatorBuilder.build());
        DelegateItemBuilder textItemBuilder = new DelegateItemBuilder<>();
        textItemBuilder.setItemClass(ListItem.TextItem.class);
        textItemBuilder.setViewHolderFactory(TextItemFactory.INSTANCE);
        textItemBuilder.content(new Function2() {
            public void bind(DelegateViewHolder<ListItem.TextItem> $this$content,
                             ListItem.TextItem item) {
                Intrinsics.checkNotNullParameter($this$content, "$this$content");
                Intrinsics.checkNotNullParameter(item, "item");
                // The binder receives the holder, so it works on holder.itemView, the root view
                // that TextItemFactory created.
                bindTextItem($this$content.itemView, item);
            }

            @Override
            public Object invoke(Object first, Object second) {
                // Function2's untyped invoke casts its arguments and forwards them to the typed
                // bind; the Unit result carries no value.
                bind((DelegateViewHolder) first, (ListItem.TextItem) second);
                return Unit.INSTANCE;
            }
        });
        adapterBuilder.addDelegate(textItemBuilder);
        DelegateItemBuilder cardItemBuilder = new DelegateItemBuilder<>();
        cardItemBuilder.setItemClass(ListItem.CardItem.class);
        cardItemBuilder.setViewHolderFactory(CardItemFactory.INSTANCE);
        cardItemBuilder.content(new Function2() {
            public void bind(DelegateViewHolder<ListItem.CardItem> $this$content,
                             ListItem.CardItem item) {
                Intrinsics.checkNotNullParameter($this$content, "$this$content");
                Intrinsics.checkNotNullParameter(item, "item");
                bindCardItem($this$content.itemView, item);
            }

            @Override
            public Object invoke(Object first, Object second) {
                bind((DelegateViewHolder) first, (ListItem.CardItem) second);
                return Unit.INSTANCE;
            }
        });
        adapterBuilder.addDelegate(cardItemBuilder);
        adapter = adapterBuilder.build();
    }

    /** Opens web feature when a social card is tapped. */
    public WebFeature webFeature;

    /**
     * Reads through the notNull delegate keyed by delegatedProperties[0], so it throws if called
     * before setBinding.
     */
    private ActivitySocialPagesBinding getBinding() {
        return (ActivitySocialPagesBinding) bindingDelegate.getValue(
                this, delegatedProperties[0]);
    }

    private Toolbar getToolbar() {
        // The toolbar is found by id under the binding root, and the cast assumes the view with
        // that id is a Toolbar.
        View view = getBinding().getRoot().findViewById(Ids.toolbar);
        Intrinsics.checkNotNullExpressionValue(view, "binding.root.findViewById(R.id.toolbar)");
        return (Toolbar) view;
    }

    private LinearProgressIndicator getProgressIndicator() {
        View view = getBinding().getRoot().findViewById(Ids.progress_loading);
        Intrinsics.checkNotNullExpressionValue(view, "binding.root.findViewById(R.id.progress_loading)");
        return (LinearProgressIndicator) view;
    }

    private SocialPagesViewModel getViewModel() {
        return (SocialPagesViewModel) viewModelLazy.getValue();
    }

    private void setBinding(ActivitySocialPagesBinding value) {
        bindingDelegate.setValue(this, delegatedProperties[0], value);
    }

    /**
     * Rebinds a reused text holder: a fresh ItemTextBinding is bound to the existing view on every
     * call, and the item's text replaces the old text.
     */
    private void bindTextItem(View view, ListItem.TextItem item) {
        ItemTextBinding itemBinding = ItemTextBinding.bind(view);
        Intrinsics.checkNotNullExpressionValue(itemBinding, "bind(itemView)");
        ViewUtils.setVisibilityOf(false, itemBinding.getRoot());
        itemBinding.getRoot().setText(item.getText());
    }

    /**
     * Rebinds a card holder: it loads the page icon asynchronously into ivIcon with Coil, sets the
     * title, and installs a click listener that forwards this item to the view model.
     */
    private void bindCardItem(View view, ListItem.CardItem item) {
        ItemCardBinding itemBinding = ItemCardBinding.bind(view);
        Intrinsics.checkNotNullExpressionValue(itemBinding, "bind(itemView)");
        ViewUtils.setVisibilityOf(false, itemBinding.getRoot());
        // The icon is made visible before every load because a reused holder may still be
        // hidden from an earlier failed load.
        View iconView = itemBinding.ivIcon;
        Intrinsics.checkNotNullExpressionValue(iconView, "itemBinding.ivIcon");
        iconView.setVisibility(View.VISIBLE);
        ShapeableImageView icon = itemBinding.ivIcon;
        Intrinsics.checkNotNullExpressionValue(icon, "itemBinding.ivIcon");
        // The icon URL object is converted to a string for Coil's data, and the request targets
        // this holder's ImageView, so the loaded image replaces what the reused view showed.
        String iconUrl = item.getPage().getIcon().getUrl().toString();
        ImageLoader imageLoader = Coil.imageLoader(icon.getContext());
        ImageRequest.Builder requestBuilder = new ImageRequest.Builder(icon.getContext())
                .data(iconUrl)
                .target(icon);
        // On load failure the icon is removed from layout with GONE. The other callbacks do
        // nothing, so a successful load keeps the VISIBLE state set above.
        requestBuilder.listener(new ImageRequest.Listener() {
            @Override
            public void onError(ImageRequest request, ErrorResult result) {
                View iconView = itemBinding.ivIcon;
                Intrinsics.checkNotNullExpressionValue(iconView, "itemBinding.ivIcon");
                iconView.setVisibility(View.GONE);
            }

            @Override
            public void onStart(ImageRequest request) {}

            @Override
            public void onCancel(ImageRequest request) {}

            @Override
            public void onSuccess(ImageRequest request, SuccessResult result) {}
        });
        // enqueue returns at once; the image or the error callback arrives later, possibly after
        // this holder has been rebound to another item.
        imageLoader.enqueue(requestBuilder.build());
        itemBinding.tvTitle.setText(item.getPage().getTitle());
        SocialPagesActivity activity = this;
        // The lambda captures this item, and each rebind replaces the listener, so a tap reports
        // the item bound at that moment.
        itemBinding.getRoot().setOnClickListener(clickedView ->
                onCardItemClicked(activity, item, clickedView));
    }

    private static final void onCardItemClicked(
            SocialPagesActivity this$0,
            ListItem.CardItem $item,
            View view
    ) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($item, "$item");
        // The tap does not navigate here; the page is opened only by the getItemClickEvents
        // observer set up in onCreate.
        this$0.getViewModel().onItemClicked($item);
    }

    private void setupRecycler() {
        // With no item animator, submitted lists update rows without change animations.
        getBinding().recyclerView.setItemAnimator(null);
        getBinding().recyclerView.setAdapter(adapter);

        // Each list the view model publishes goes to submitList, whose diff callback was built
        // from ItemComparator. Using this activity as the owner ties delivery to its lifecycle.
        LiveData data = getViewModel().getItems();
        class ItemsObserver extends Lambda implements Function1 {
            public final void submit(List<? extends ListItem> list) {
                adapter.submitList((List) list);
            }

            @Override
            public Object invoke(Object value) {
                submit((List) value);
                return Unit.INSTANCE;
            }

            ItemsObserver() {
                super(1);
            }
        }
        ItemsObserver itemsObserver = new ItemsObserver();
        data.observe(this, new FunctionObserver(itemsObserver));
    }

    private void setupObservers() {
        // Finishes the activity when invoked; it is handed to the toolbar helper together with the
        // title string.
        class FinishAction extends Lambda implements Function0 {
            public final void close() {
                finish();
            }

            @Override
            public Object invoke() {
                close();
                return Unit.INSTANCE;
            }

            FinishAction() {
                super(0);
            }
        }
        ToolbarExt.setup(getToolbar(), Strings.toolbar_title, new FinishAction());

        // Shows the progress bar while the value is true and removes it from layout otherwise (0
        // is View.VISIBLE, 8 is View.GONE).
        LiveData data = getViewModel().isLoading();
        class LoadingObserver extends Lambda implements Function1 {
            public final void show(Boolean visible) {
                View view = getProgressIndicator();
                // A null value fails this check with an exception instead of being treated as
                // false.
                Intrinsics.checkNotNullExpressionValue(visible, "visible");
                view.setVisibility(visible.booleanValue() ? 0 : 8);
            }

            @Override
            public Object invoke(Object value) {
                show((Boolean) value);
                return Unit.INSTANCE;
            }

            LoadingObserver() {
                super(1);
            }
        }
        LoadingObserver loadingObserver = new LoadingObserver();
        data.observe(this, new FunctionObserver(loadingObserver));
    }

    /**
     * Returns the WebFeature held in the public field; while that field is still null it throws
     * UninitializedPropertyAccessException instead of returning null.
     */
    public final WebFeature getWebFeature() {
        WebFeature feature = webFeature;
        if (feature != null) {
            return feature;
        }
        Intrinsics.throwUninitializedPropertyAccessException("webFeature");
        return null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setContentBinding inflates through BindingInflater; if it yields null, setup stops here
        // and no observers are attached.
        ActivitySocialPagesBinding binding = (ActivitySocialPagesBinding) ActivityExt
                .setContentBinding(this, BindingInflater.INSTANCE, false);
        if (binding == null) {
            return;
        }
        // The binding must be stored before setupObservers and setupRecycler run, because both
        // read views through getBinding.
        setBinding(binding);
        ViewUtils.setVisibilityOf(false, getBinding().getRoot());

        setupObservers();
        setupRecycler();

        // Each card item published here opens its page link in the web screen, titled with the
        // page title; the two false flags are passed as they are.
        LiveData data = getViewModel().getItemClickEvents();
        class OpenWebAction extends Lambda implements Function1 {
            public final void open(ListItem.CardItem item) {
                getWebFeature().open(
                        SocialPagesActivity.this,
                        item.getPage().getLink().getAddress().getValue(),
                        item.getPage().getTitle(),
                        false, false);
            }

            @Override
            public Object invoke(Object value) {
                open((ListItem.CardItem) value);
                return Unit.INSTANCE;
            }

            OpenWebAction() {
                super(1);
            }
        }
        OpenWebAction openWebAction = new OpenWebAction();
        data.observe(this, new FunctionObserver(openWebAction));

        // Each navigation event is opened through ContextExt.open with its target. The failure
        // callback shows a snackbar whose text depends on whether the event is marked alternative.
        LiveData navigationData = getViewModel().getNavigationEvents();
        class ErrorObserver extends Lambda implements Function1 {
            public final void launch(vj.NavigationEvent failure) {
                ContextExt.open(SocialPagesActivity.this, failure.getTarget(),
                        new Function1() {
                            public final void showError(Throwable it) {
                                Intrinsics.checkNotNullParameter(it, "it");
                                // For example, isAlternative() true picks
                                // Strings.error_alternative and false picks Strings.error_default;
                                // the resolved text is what the snackbar shows.
                                int messageId = failure.isAlternative()
                                        ? Strings.error_alternative
                                        : Strings.error_default;
                                SocialPagesActivity activity = SocialPagesActivity.this;
                                String string = activity.getString(messageId);
                                Intrinsics.checkNotNullExpressionValue(string, "getString(messageId)");
                                qp.SnackbarHelper.show(activity, string);
                            }

                            @Override
                            public Object invoke(Object value) {
                                showError((Throwable) value);
                                return Unit.INSTANCE;
                            }
                        });
            }

            @Override
            public Object invoke(Object value) {
                launch((vj.NavigationEvent) value);
                return Unit.INSTANCE;
            }

            ErrorObserver() {
                super(1);
            }
        }
        ErrorObserver errorObserver = new ErrorObserver();
        navigationData.observe(this, new FunctionObserver(errorObserver));
    }

    /**
     * One-element property table used only as the key for the binding delegate; index 0 is the
     * binding property that getBinding and setBinding read and write.
     */
    private static final KProperty<Object>[] delegatedProperties =
            new KProperty[]{
                    Reflection.mutableProperty1(
                            new MutablePropertyReference1Impl(
                                    SocialPagesActivity.class,
                                    "binding",
                                    "getBinding()Lcom/priravik/screen/social_pages_impl/databinding/ActivitySocialPagesBinding;",
                                    0
                            )
                    )
            };
}
