/*
 * Hosts the photo capture screen. On each resume it shows a permission placeholder while the
 * camera permission is missing. Otherwise it waits until the device orientation matches the one
 * requested in the launch intent, then shows a camera fragment built from the intent extras.
 * Companion.start is the entry point: it launches the screen for a result with request code 1 and
 * with the extras the other methods read. onStart registers the screen with
 * MessageIgnoreController in All mode.
 */
package com.priravik.driver.feature.takephoto;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.priravik.R;
import com.priravik.driver.domain.model.PhotoInspectionType;
import com.priravik.driver.feature.pushmessages.MessageIgnoreController;
import com.priravik.driver.feature.pushmessages.MessageIgnoreMode;
import com.priravik.driver.ui.activities.BaseActivity;
import com.priravik.driver.util.ActivityLauncher;
import com.priravik.driver.util.ActivityNavigator;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import ru.priravik.tools.permission.PermissionUtils;

public final class TakePhotoActivity extends BaseActivity {
   public static final TakePhotoActivity.Companion Companion = new TakePhotoActivity.Companion((DefaultConstructorMarker)null);

   /**
    * Called from onResume, so coming back after granting the permission, or after a rotation, runs
    * this check again.
    */
   private final void checkPermissionAndShowCamera() {
      if(!PermissionUtils.isGranted(this, "android.permission.CAMERA")) {
         this.showPlaceholderFragment();
      } else if(this.applyOrientation()) {
         this.showCameraFragment();
      }

   }

   // Returns false while the screen still has to rotate to the requested orientation.
   private final boolean applyOrientation() {
      // A missing extra gives -1, the unspecified orientation, which falls to the default branch
      // and allows the camera at once. Example: extra 0 (landscape) while the configuration
      // reports 1 (portrait) returns false; extra 1 (portrait) needs configuration orientation 1.
      this.setRequestedOrientation(this.getIntent().getIntExtra("orientation", -1));
      int requestedOrientation = this.getRequestedOrientation();
      switch(requestedOrientation) {
      case 0:
         Resources landscapeResources = this.getResources();
         Intrinsics.checkExpressionValueIsNotNull(landscapeResources, "resources");
         return landscapeResources.getConfiguration().orientation == 2;
      case 1:
         Resources portraitResources = this.getResources();
         Intrinsics.checkExpressionValueIsNotNull(portraitResources, "resources");
         return portraitResources.getConfiguration().orientation == 1;
      default:
         return true;
      }
   }

   private final void showCameraFragment() {
      // Reuses the fragment already tagged camera, so repeated resumes do not replace it with a
      // new instance; a new one is built from the extras only when none exists.
      Fragment existing = this.getSupportFragmentManager().findFragmentByTag("camera");
      Fragment fragment = existing;
      if(existing == null) {
         CameraFragment.Companion companion = CameraFragment.Companion;
         String photoType = this.getIntent().getStringExtra("photo_type");
         // photo_type and title must be present; a missing extra makes these checks throw.
         Intrinsics.checkExpressionValueIsNotNull(photoType, "intent.getStringExtra(EXTRA_PHOTO_TYPE)");
         // use_front_camera, min_width and min_height default to 0 when absent.
         int useFrontCamera = this.getIntent().getIntExtra("use_front_camera", 0);
         int minWidth = this.getIntent().getIntExtra("min_width", 0);
         int minHeight = this.getIntent().getIntExtra("min_height", 0);
         String title = this.getIntent().getStringExtra("title");
         Intrinsics.checkExpressionValueIsNotNull(title, "intent.getStringExtra(EXTRA_TITLE)");
         fragment = companion.newInstance(photoType, useFrontCamera, minWidth, minHeight, title);
      }

      Intrinsics.checkExpressionValueIsNotNull(fragment, "supportFragmentManager.f\u2026XTRA_TITLE)\n            )");
      // Puts the fragment in the container under the camera tag, the same tag the lookup above
      // searches for.
      ActivityNavigator.replaceFragment(this, R.id.fragmentContainer, fragment, false, "camera");
   }

   private final void showPlaceholderFragment() {
      CameraPermissionFragment.Companion companion = CameraPermissionFragment.Companion;
      // Mask 1 leaves the first argument of newInstance at its default value.
      ActivityNavigator.showFragment(this, R.id.fragmentContainer, companion.newInstance(), false);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentLayout(R.layout.activity_take_photo, false);
      PhotoInspectionType.Companion companion = PhotoInspectionType.Companion;
      String photoType = this.getIntent().getStringExtra("photo_type");
      // A missing photo_type already throws here during creation; the value returned by fromString
      // is not kept.
      Intrinsics.checkExpressionValueIsNotNull(photoType, "intent.getStringExtra(EXTRA_PHOTO_TYPE)");
      companion.fromString(photoType);
   }

   @Override
   protected void onResume() {
      super.onResume();
      this.checkPermissionAndShowCamera();
   }

   @Override
   protected void onStart() {
      super.onStart();
      MessageIgnoreController.register(this, MessageIgnoreMode.All.INSTANCE);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final void start(Activity activity, String photoType, int minWidth, int minHeight, String title, int orientation, int useFrontCamera) {
         Intrinsics.checkParameterIsNotNull(activity, "activity");
         Intrinsics.checkParameterIsNotNull(photoType, "photoType");
         Intrinsics.checkParameterIsNotNull(title, "title");
         // Request code 1 identifies the result for the caller, and each parameter becomes an
         // extra under the key this activity reads back.
         ActivityLauncher.startForResult(activity, TakePhotoActivity.class, 1, new Pair[]{TuplesKt.to("photo_type", photoType), TuplesKt.to("min_width", Integer.valueOf(minWidth)), TuplesKt.to("min_height", Integer.valueOf(minHeight)), TuplesKt.to("title", title), TuplesKt.to("orientation", Integer.valueOf(orientation)), TuplesKt.to("use_front_camera", Integer.valueOf(useFrontCamera))});
      }
   }
}
