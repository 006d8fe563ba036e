/*
 * Compound view that inflates the small order-info layout into itself and shows an attached order:
 * its addresses joined by an arrow string, its completion date, and a remove icon shown only when
 * the order can be detached. The constructor inflates and styles the text views, and setOrder can
 * then be called any number of times to refill them. Child views are found through an id cache
 * kept per view.
 */
package com.priravik.driver.feature.ticketmessagelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.priravik.R;
import com.priravik.driver.app.ViewHelper;
import com.priravik.driver.domain.model.AttachedOrder;
import com.priravik.driver.util.ViewUtils;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.collections.ArraysKt;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AttachedOrderView extends LinearLayout {
   private final Lazy arrowRight$delegate;
   private HashMap _$_findViewCache;

   /**
    * Default-argument constructor: bit 2 of mask replaces attrs with null and bit 4 replaces
    * defStyleAttr with 0. Example: the two-argument constructor passes mask 4, so attrs is kept
    * and defStyleAttr becomes 0.
    */
   public AttachedOrderView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
   }

   private final String getArrowRight() {
      return (String)this.arrowRight$delegate.getValue();
   }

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

   public final void setOrder(AttachedOrder attachedOrder) {
      Intrinsics.checkNotNullParameter(attachedOrder, "attachedOrder");
      TextView textView = (AppCompatTextView)this._$_findCachedViewById(R.id.tvOrderAddresses);
      Intrinsics.checkNotNullExpressionValue(textView, "tvOrderAddresses");
      // A limit of -1 joins every address without truncation, so the ellipsis is never added.
      // Addresses A, B, C become A, arrow, B, arrow, C, with a space on each side of every arrow.
      // The arrow string is resolved on the first call.
      textView.setText(ArraysKt.joinToString(attachedOrder.getAddresses(), " " + this.getArrowRight() + " ", "", "", -1, "...", AddressMapper.INSTANCE));
      textView = (AppCompatTextView)this._$_findCachedViewById(R.id.tvDateOrderCompleted);
      Intrinsics.checkNotNullExpressionValue(textView, "tvDateOrderCompleted");
      textView.setText(attachedOrder.getDateCompleteInfo());
      // Visibility is set in both branches so a reused view never keeps the icon state of a
      // previous order.
      if(attachedOrder.getCanDetach()) {
         ViewUtils.show((AppCompatImageView)this._$_findCachedViewById(R.id.ivRemoveAttachedOrder));
      } else {
         ViewUtils.hide((AppCompatImageView)this._$_findCachedViewById(R.id.ivRemoveAttachedOrder));
      }

   }

   public AttachedOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      Intrinsics.checkNotNullParameter(context, "context");
      // The lazy arrow delegate must exist before any setOrder call reads it, and inflation must
      // come before the lookups below or they find no views.
      this.arrowRight$delegate = LazyKt.lazy(new ArrowRightProvider(context));
      LinearLayout.inflate(context, R.layout.item_order_small_info, this);
      ViewHelper.applyPrimaryStyle(true, (AppCompatTextView)this._$_findCachedViewById(R.id.tvOrderAddresses));
      ViewHelper.applySecondaryStyle(true, (AppCompatTextView)this._$_findCachedViewById(R.id.tvAttachedOrder), (AppCompatTextView)this._$_findCachedViewById(R.id.tvDateOrderCompleted));
   }

   public AttachedOrderView(Context context, AttributeSet attrs) {
      this(context, attrs, 0, 4, null);
   }
}
