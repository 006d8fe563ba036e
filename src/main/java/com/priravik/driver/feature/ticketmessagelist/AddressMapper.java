/*
 * Singleton function that maps an order address to its text and serves as the transform when
 * AttachedOrderView joins addresses; a null text makes the not-null check throw.
 */
package com.priravik.driver.feature.ticketmessagelist;

import com.priravik.driver.responses.OrderDetailsResponse;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AddressMapper extends Lambda<String> implements Function1<OrderDetailsResponse.AddressResponse, String> {
   public static final AddressMapper INSTANCE = new AddressMapper();

   AddressMapper() {
      super(1);
   }

   @Override
   public final String invoke(OrderDetailsResponse.AddressResponse it) {
      Intrinsics.checkNotNullParameter(it, "it");
      String text = it.text;
      Intrinsics.checkNotNullExpressionValue(text, "it.text");
      return text;
   }
}
