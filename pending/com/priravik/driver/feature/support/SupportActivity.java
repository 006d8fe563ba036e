/*
 * Shows a list of support items and routes user actions to a lazily injected SupportPresenter,
 * which calls back through the SupportView methods showItems, showError, openTicketList and
 * openWebPage. Each onResume turns on the progress indicator and asks the presenter to load items,
 * and showItems or showError turns it off again. Item clicks travel from the adapter through a
 * function reference to dispatchItemClick, which reads the clicked view's tag. A
 * needSendAssignFilter flag, saved across recreation, tells the presenter in onPostCreate whether
 * the opening of this screen was already reported.
 */
package com.priravik.driver.feature.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.R$drawable;
import com.priravik.R$id;
import com.priravik.R$layout;
import com.priravik.R$string;
import com.priravik.driver.domain.model.SupportItem;
import com.priravik.driver.feature.ticketlist.TicketListActivity;
import com.priravik.driver.ui.activities.BaseActivity;
import com.priravik.driver.ui.activities.WebViewActivity;
import com.priravik.driver.util.ActivityLauncher;
import com.priravik.driver.views.common.DividerItemDecoration;
import com.priravik.driver.views.common.ToolbarController;
import com.priravik.driver.widget.adapter.ItemAdapter;
import com.priravik.driver.widget.item.ItemViewState;

import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class SupportActivity extends BaseActivity implements SupportView {
   public static final SupportActivity.Companion Companion = new SupportActivity.Companion((DefaultConstructorMarker)null);
   /**
    * Map from view id to view, created on first lookup by _$_findCachedViewById.
    */
   private HashMap _$_findViewCache;
   /**
    * True until onPostCreate has reported the first opening of this screen; it survives recreation
    * through the NEED_SEND_ASSIGN_FILTER_OK bundle key.
    */
   private boolean needSendAssignFilter;
   private final ItemAdapter<SupportItem, ItemViewState> itemAdapter;
   /**
    * The presenter is created on the first getPresenter call, not at construction, so the factory
    * runs only when a lifecycle step or a click first needs it.
    */
   private final Lazy presenter$delegate;

   public SupportActivity() {
      // Supplies this activity as the injection parameter of the presenter.
      final class PresenterParameters extends Lambda<q.a.b.f.a> implements Function0<q.a.b.f.a> {
         PresenterParameters() {
            super(0);
         }

         @Override
         public final q.a.b.f.a invoke() {
            return q.a.b.f.b.b(SupportActivity.this);
         }
      }
      PresenterParameters parameters = new PresenterParameters();
      // The empty string and null are handed to the factory as qualifier and scope; the factory
      // runs only on the first getValue.
      Lazy presenter = LazyKt.lazy(new SupportPresenterFactory(this, "", null, parameters));
      this.presenter$delegate = presenter;
      this.needSendAssignFilter = true;
      this.itemAdapter = new ItemAdapter<>();
   }

   /**
    * Static bridge called by the click function reference that onCreate builds.
    */
   public static final void handleItemClick(SupportActivity activity, View view) {
      activity.dispatchItemClick(view);
   }

   /**
    * Clicks on views whose tag is null or not a SupportItem are dropped, so a row reaches the
    * presenter only if it carries its item as the view tag.
    */
   private final void dispatchItemClick(View view) {
      Object tag = view.getTag();
      Object candidate;
      if(tag instanceof SupportItem) {
         candidate = tag;
      } else {
         candidate = null;
      }

      SupportItem item = (SupportItem)candidate;
      if(item != null) {
         this.getPresenter().onItemClick(item);
      }

   }

   private final SupportPresenter getPresenter() {
      return (SupportPresenter)this.presenter$delegate.getValue();
   }

   public static final void start(Context context) {
      Companion.start(context);
   }

   /**
    * Each id is looked up once and then served from the map; a null result is stored but reads
    * back as null, so the next call searches again.
    */
   public View _$_findCachedViewById(int viewId) {
      if(this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View)this._$_findViewCache.get(Integer.valueOf(viewId));
      if(view == null) {
         view = this.findViewById(viewId);
         this._$_findViewCache.put(Integer.valueOf(viewId), view);
      }

      return view;
   }

   @Override
   public void showItems(List<SupportItem> items) {
      Intrinsics.checkParameterIsNotNull(items, "items");
      // Loading ends here on success; showError ends it on failure.
      this.showProgress(false);
      this.itemAdapter.setItems(n.v.h_2.a0(items));
   }

   @Override
   public void openTicketList() {
      TicketListActivity.Companion.start(this);
   }

   @Override
   public void showError(Exception e) {
      Intrinsics.checkParameterIsNotNull(e, "e");
      // The base class handles the error first, then progress is hidden and the presenter is told
      // the load failed.
      super.showError(e);
      this.showProgress(false);
      this.getPresenter().onLoadError();
   }

   @Override
   public void onBackPressed() {
      // The base class handles the back press before the presenter is notified.
      super.onBackPressed();
      this.getPresenter().onBackPressed();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      SupportActivity activity = this;
      super.onCreate(savedInstanceState);
      activity.setContentLayout(R$layout.activity_support);
      // initialized comes from BaseActivity; when it is false the screen closes without building
      // the list.
      if(!this.initialized) {
         activity.finish();
      } else {
         boolean needSend;
         // A first launch has no bundle and so must report; after recreation the saved value is
         // used, which onPostCreate will already have cleared to false.
         if(savedInstanceState != null) {
            needSend = savedInstanceState.getBoolean("NEED_SEND_ASSIGN_FILTER_OK");
         } else {
            needSend = true;
         }

         activity.needSendAssignFilter = needSend;
         RecyclerView supportList = (RecyclerView)activity._$_findCachedViewById(R$id.supportList);
         supportList.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
         ItemAdapter<SupportItem, ItemViewState> adapter = activity.itemAdapter;
         adapter.setViewHolderFactory(ItemViewState.Companion);
         // Adapts the Function1 click callback to handleItemClick; getName, getOwner and
         // getSignature only supply reflective metadata under the name onClickItem.
         final class ItemClickReference extends FunctionReference implements Function1 {
            ItemClickReference(SupportActivity owner) {
               super(1, owner);
            }

            @Override
            public Object invoke(Object view) {
               // The generic entry casts its argument to View, so the adapter has to pass a View.
               invoke((View)view);
               return Unit.INSTANCE;
            }

            public final void invoke(View p1) {
               Intrinsics.checkParameterIsNotNull(p1, "p1");
               SupportActivity.handleItemClick((SupportActivity)this.receiver, p1);
            }

            @Override
            public final String getName() {
               return "onClickItem";
            }

            @Override
            public final KDeclarationContainer getOwner() {
               return Reflection.getOrCreateKotlinClass(SupportActivity.class);
            }

            @Override
            public final String getSignature() {
               return "onClickItem(Landroid/view/View;)V";
            }
         }
         Function1 clickListener = new ItemClickReference(this);
         adapter.setOnItemClickListener(clickListener);
         supportList.setAdapter(adapter);
         supportList.addItemDecoration(new DividerItemDecoration(supportList.getContext(), R$drawable.divider_flat, 1));
      }
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Replaces the stored intent so later getIntent calls see the newest one instead of the
      // launch intent.
      this.setIntent(intent);
   }

   @Override
   protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      ToolbarController toolbar = this.toolbarHelper;
      if(toolbar != null) {
         toolbar.setTitle(R$string.support);
      }

      SupportPresenter presenter = this.getPresenter();
      boolean alreadySent;
      // alreadySent is the inverse of the flag: a first opening gives false, while a recreation
      // after the flag was saved as false gives true.
      if(!this.needSendAssignFilter) {
         alreadySent = true;
      } else {
         alreadySent = false;
      }

      String simpleName = SupportActivity.class.getSimpleName();
      Intrinsics.checkExpressionValueIsNotNull(simpleName, "javaClass.simpleName");
      presenter.onScreenOpened(alreadySent, simpleName);
      // Cleared after reporting so that onSaveInstanceState stores false and a recreated screen
      // reports alreadySent true.
      this.needSendAssignFilter = false;
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Runs on every resume, so returning from the ticket list or a web page reloads the items.
      this.showProgress(true);
      this.getPresenter().loadItems();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      Intrinsics.checkParameterIsNotNull(outState, "outState");
      super.onSaveInstanceState(outState);
      // Stored under the same key that onCreate reads back.
      outState.putBoolean("NEED_SEND_ASSIGN_FILTER_OK", this.needSendAssignFilter);
   }

   @Override
   public void openWebPage(String url, String title) {
      Intrinsics.checkParameterIsNotNull(url, "url");
      // Only url is null-checked; title goes into the web_tittle extra as given, which may be
      // null.
      ActivityLauncher.start(this, WebViewActivity.class, new Pair[]{TuplesKt.to("web_url", url), TuplesKt.to("web_tittle", title)});
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final void start(Context context) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         // The screen is started with no extras.
         ActivityLauncher.start(context, SupportActivity.class, new Pair[0]);
      }
   }
}
