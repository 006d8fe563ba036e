/*
 * A permission screen in the order flow that, on every resume where map permissions are no longer
 * needed, reads the order id from its own arguments and navigates to the order map. Its view cache
 * is cleared whenever its view is destroyed.
 */
package com.priravik.driver.feature.order;

import android.os.Bundle;

import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;

import com.priravik.driver.services.map.MapPermissions;
import com.priravik.driver.widget.permission.PermissionFragment;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class MapPermission extends PermissionFragment {
   private HashMap viewCache;

   // Opens the order map as soon as the map permissions are no longer missing
   @Override
   public void onResume() {
      super.onResume();
      if(!MapPermissions.needsPermissions(getContext())) {
         Bundle arguments = getArguments();
         // The fragment's arguments are required here; when they are absent a NullPointerException
         // is thrown instead of navigating.
         if(arguments == null) {
            Intrinsics.throwNpe();
         }

         OrderMapFragmentArgs args = OrderMapFragmentArgs.fromBundle(arguments);
         Intrinsics.checkExpressionValueIsNotNull(args, "OrderMapFragmentArgs.fromBundle(arguments!!)");
         // Only the order id is passed on to the order map destination.
         NavHostFragment.findNavController(this).navigate((NavDirections)MapPermissionDirections.actionMapPermissionToOrderMap(args.getOrderId()));
      }
   }

   @Override
   public void clearFindViewByIdCache() {
      HashMap cache = this.viewCache;
      if(cache != null) {
         cache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearFindViewByIdCache();
   }
}
