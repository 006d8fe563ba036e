package com.priravik.driver.feature.order;

import android.os.Bundle;

import com.priravik.driver.services.map.MapPermissions;
import com.priravik.driver.widget.permission.PermissionFragment;

import java.util.HashMap;

public final class MapPermission extends PermissionFragment {
   private HashMap viewCache;

   // Opens the order map as soon as the map permissions are no longer missing
   @Override
   public void F() {
      super.F();
      if(!MapPermissions.needsPermissions(o())) {
         Bundle arguments = m();
         if(arguments == null) {
            a.f.b.l.a();
         }

         // The argument bundle is required here, because the order id for the navigation action is
         // read from it.
         OrderMapFragmentArgs args = OrderMapFragmentArgs.fromBundle(arguments);
         a.f.b.l.a(args, "OrderMapFragmentArgs.fromBundle(arguments!!)");
         androidx.navigation.fragment.a_2.a(this).a((androidx.navigation.j)MapPermissionDirections.actionMapPermissionToOrderMap(args.getOrderId()));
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
   public void i() {
      super.i();
      // The view cache is cleared only after the superclass step has run.
      this.clearFindViewByIdCache();
   }
}
