/*
 * Supplies the arrow_right string from the given context; AttachedOrderView wraps it in a Lazy, so
 * the resource is read once per view.
 */
package com.priravik.driver.feature.ticketmessagelist;

import android.content.Context;

import com.priravik.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ArrowRightProvider extends Lambda<String> implements Function0<String> {
   final Context $context;

   ArrowRightProvider(Context context) {
      super(0);
      this.$context = context;
   }

   @Override
   public final String invoke() {
      return this.$context.getString(R.string.arrow_right);
   }
}
