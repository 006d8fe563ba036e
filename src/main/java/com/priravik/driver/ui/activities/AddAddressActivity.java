/*
 * Lets the user pick an address for a route point, either by moving the map under a fixed pin or
 * by typing a query. Each search goes through AddressesRequest, keyed by the city id that
 * CityHolder tracks. A search around the map center fills a bottom panel with the nearest address
 * and an add button. A text search fills a scrollable list. A chosen address is stored in
 * MemoryCache together with the route position, and the activity finishes. One Handler carries
 * both the delayed search after the camera stops and the typing debounce, so cancelling pending
 * work in one path also cancels the other.
 */
package com.priravik.driver.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApiResponse;
import com.priravik.driver.app.AppTheme;
import com.priravik.driver.app.Config;
import com.priravik.driver.app.Fonts;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.extensions.ViewExtensions;
import com.priravik.driver.feature.map.MapUtils;
import com.priravik.driver.model.PointResponse;
import com.priravik.driver.responses.WaypointResponse;
import com.priravik.driver.services.analytics.Analytics;
import com.priravik.driver.services.analytics.params.EventParams;
import com.priravik.driver.services.map.LocationLayer;
import com.priravik.driver.services.map.MapController;
import com.priravik.driver.services.map.MapPermissions;
import com.priravik.driver.cache.memory.MemoryCache;
import com.priravik.driver.ui.adapters.AddressAdapter;
import com.priravik.driver.ui.fragments.MapFragment;
import com.priravik.driver.ui.map.AddressPickerCallback;
import com.priravik.driver.ui.map.MapHolder;
import com.priravik.driver.ui.map.MapHolderCallback;
import com.priravik.driver.ui.utils.DividerDecoration;
import com.priravik.driver.ui.utils.MessageHelper;
import com.priravik.driver.util.map.CameraPosition;
import com.priravik.driver.util.map.GeoPoint;
import com.priravik.driver.widget.permission.PermissionFragment;

import java.util.concurrent.TimeUnit;

import ru.priravik.tools.StringHelper;
import ru.priravik.tools.TextWatcherAdapter;
import ru.priravik.tools.UiThread;
import ru.priravik.tools.ViewUtils;

public class AddAddressActivity extends BaseActivity implements MapController.CameraListener, MapHolderCallback,
      AddressPickerCallback {
   /**
    * Route index of the point being edited, returned through MemoryCache on selection; it is -1
    * when the activity was started without one.
    */
   private Integer position;
   /**
    * The selected waypoint; it seeds the camera position, the search text and the city label, and
    * backspace on an empty field sets it to null.
    */
   private WaypointResponse point;
   /**
    * Assigned only in onMapReady; the delayed search in onCameraIdle reads the map through it.
    */
   private MapHolder mapPresenter;
   /**
    * Results of the last successful search; the add button takes element 0, and a failed response
    * sets this to null.
    */
   private WaypointResponse[] nearAddresses;
   /**
    * Empty after a location search and holding the text after a text search; onMapReady repeats
    * whichever kind it records.
    */
   private String lastQuery = "";
   // The first camera callback comes from the initial positioning of the map
   private boolean ignoreNextReset = true;
   /**
    * These three flags let each analytics event fire once; they are saved with the instance state,
    * so a recreated activity does not fire them again.
    */
   private boolean needSendOpenActivityEvent = true;
   private boolean needSendShowMapEvent = true;
   private boolean needSendAnimateMapEvent = true;
   private AddAddressActivity.CityHolder cityHolder;
   private View topContainerView;
   private View addressListContainer;
   private View bottomContainerView;
   private View addAddressButton;
   /**
    * Created on the constructing thread; removeCallbacksAndMessages(null) drops every pending
    * runnable at once, whether it is a camera-idle search or a typing debounce.
    */
   private Handler handler;
   private View loadingProgress;
   private AppCompatEditText searchEditText;
   private RecyclerView addressList;
   private AddressAdapter addressAdapter;
   private View clearTextButton;
   private ImageView backButton;
   private TextView aroundPointLabel;
   private View placeIcon;
   /**
    * The newest search in flight; starting another cancels it, so only the latest response reaches
    * the UI.
    */
   private AddAddressActivity.AddressesRequest addressesRequest;
   /**
    * Attached in onResume and detached in onPause, so text set while the activity is not resumed
    * starts no search.
    */
   private TextWatcher textWatcher;

   public AddAddressActivity() {
      this.handler = new Handler();
      this.textWatcher = new AddAddressActivity.SearchTextWatcher();
   }

   /**
    * Both extras are optional; a missing position reaches onCreate as -1 through the getIntExtra
    * default.
    */
   public static void start(Context context, WaypointResponse point, Integer position) {
      Intent intent = new Intent(context, AddAddressActivity.class);
      if(point != null) {
         intent.putExtra("extra_point", point);
      }

      if(position != null) {
         intent.putExtra("EXTRA_POSITION", position);
      }

      context.startActivity(intent);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setLayout(R.layout.activity_add_address, false);
      // Everything below runs only when the base class reports itself initialized after setting
      // the layout.
      if(this.initialized) {
         // On Lollipop and later the status bar becomes translucent with a transparent color, so
         // the map shows behind it.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
         }

         if(this.getIntent() != null) {
            Intent intent = this.getIntent();
            this.point = (WaypointResponse)intent.getParcelableExtra("extra_point");
            this.position = Integer.valueOf(intent.getIntExtra("EXTRA_POSITION", -1));
         }

         // Saved state overrides the point from the intent, while position is always re-read from
         // the intent; a missing flag key reads as false, which suppresses that event.
         if(savedInstanceState != null) {
            this.point = (WaypointResponse)savedInstanceState.getParcelable("extra_point");
            this.lastQuery = savedInstanceState.getString("EXTRA_LAST_QUERY");
            this.needSendOpenActivityEvent = savedInstanceState.getBoolean("NEED_SEND_OPEN_ACTIVITY_EVENT", false);
            this.needSendShowMapEvent = savedInstanceState.getBoolean("NEED_SEND_SHOW_MAP_EVENT", false);
            this.needSendAnimateMapEvent = savedInstanceState.getBoolean("NEED_SEND_ANIMATE_MAP_EVENT", false);
         }

         // CityHolder reads its own view, and showSelectedPoint needs searchEditText from
         // initViews, so these three calls must keep this order. The text set here comes before
         // onResume attaches the watcher, so it triggers no search.
         this.cityHolder = new AddAddressActivity.CityHolder();
         this.cityHolder.update(this.point);
         this.initViews();
         this.showSelectedPoint();
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // With permissions granted, any permission fragment is removed and the map shown. Otherwise
      // the map spinner is hidden, and the map fragment is replaced by PermissionFragment only
      // when permissions still need requesting.
      if(MapPermissions.hasPermissions(this)) {
         this.removeFragment("memory_permission_fragment");
         this.showMapFragment();
      } else {
         ViewUtils.setVisible(this.findViewById(R.id.mapLoadingProgress), false);
         if(MapPermissions.needsPermissions(this)) {
            this.removeFragment("map_fragment");
            PermissionFragment.show(this.getSupportFragmentManager(), R.id.mapFragmentContainer);
         }
      }

      if(this.needSendOpenActivityEvent) {
         this.needSendOpenActivityEvent = false;
         Analytics.getInstance().logEvent("pSearchMark");
      }

      // Added on each resume and removed on each pause, so exactly one watcher instance is
      // attached while resumed.
      this.searchEditText.addTextChangedListener(this.textWatcher);
   }

   @Override
   protected void onPause() {
      super.onPause();
      this.searchEditText.removeTextChangedListener(this.textWatcher);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Cancelling the request and all delayed runnables stops results and searches from arriving
      // after destruction.
      if(this.addressesRequest != null) {
         this.addressesRequest.cancel();
      }

      this.handler.removeCallbacksAndMessages(null);
   }

   @Override
   public void onMapReady(MapHolder map) {
      ViewUtils.setVisible(this.findViewById(R.id.mapLoadingProgress), false);
      ViewUtils.setVisible(this.placeIcon, true);
      this.mapPresenter = map;
      map.setMyLocationEnabled(true);
      map.getLocationLayer().setMode(LocationLayer.Mode.GEO);
      map.getMap().setCameraListener(this);
      if(TextUtils.isEmpty(this.lastQuery)) {
         this.searchByLocation(this.getMapPosition().getTarget());
      } else {
         this.searchByQuery(this.lastQuery);
         this.requestSearchFocus();
         this.showKeyboard();
      }
   }

   @Override
   public void onCameraIdle() {
      if(this.ignoreNextReset) {
         this.ignoreNextReset = false;
      } else {
         if(this.needSendAnimateMapEvent) {
            this.needSendAnimateMapEvent = false;
            Analytics.getInstance().logEvent("bSearchMap");
         }

         this.handler.removeCallbacksAndMessages(null);
         this.clearSearchFocus();
         this.hideTopContainer();
         // With the watcher attached, this empty text hides the clear button and the list;
         // hideAddressList is also called directly because the watcher is detached while paused.
         this.searchEditText.setText("");
         this.hideAddressList();
         this.hideBottomContainer();
         // Clearing the city makes the next location search go out with city id 0.
         this.cityHolder.reset();
         this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               AddAddressActivity.this.showTopContainer();
               MapController map = AddAddressActivity.this.mapPresenter.getMap();
               AddAddressActivity.this.searchByLocation(map.getCenter());
            }
         }, 150L);
      }
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putParcelable("extra_point", this.point);
      outState.putString("EXTRA_LAST_QUERY", this.lastQuery);
      outState.putBoolean("NEED_SEND_OPEN_ACTIVITY_EVENT", this.needSendOpenActivityEvent);
      outState.putBoolean("NEED_SEND_SHOW_MAP_EVENT", this.needSendShowMapEvent);
      outState.putBoolean("NEED_SEND_ANIMATE_MAP_EVENT", this.needSendAnimateMapEvent);
   }

   @Override
   public void onAddressSelected(WaypointResponse address) {
      address.showPlaceName = this.cityHolder.isOtherCity(address);
      if(address.pointType == 2) {
         address.mainAddress = StringHelper.join(", ", address.mainAddress, address.subAddress);
      }

      MemoryCache.getInstance().put("FIND_ADDRESS", address);
      MemoryCache.getInstance().put("POSITION_ADDRESS_IN_ROUTE", this.position);
      this.finish();
   }

   @Override
   public void onPointSelected(WaypointResponse point) {
      this.point = point;
      this.cityHolder.update(point);
      this.searchEditText.setText("");
      AddressAdapter adapter = this.addressAdapter;
      if(adapter != null) {
         adapter.clear();
      }

   }

   @Override
   public void onPointRequested(String pointId, String pointType) {
      // The full point is fetched asynchronously; on success SinglePointRequest passes it to
      // onAddressSelected.
      ViewUtils.setVisible(this.loadingProgress, true);
      (new AddAddressActivity.SinglePointRequest()).requestPoint(pointId, pointType);
   }

   @Override
   public void onClearSearch() {
      this.searchEditText.setText("");
      this.cityHolder.reset();
      this.onCameraIdle();
   }

   /**
    * Closes the screen as soon as the configuration turns address search off.
    */
   public void onStatusChanged(ApiResponse response) {
      if(!Config.allowAddressSearch) {
         this.finish();
      }

   }

   private void initViews() {
      this.placeIcon = this.findViewById(R.id.placeIcon);
      this.topContainerView = this.findViewById(R.id.topContainer);
      this.addressListContainer = this.findViewById(R.id.addressesListContainer);
      this.bottomContainerView = this.findViewById(R.id.bottomContainer);
      this.addAddressButton = this.findViewById(R.id.addAddressButton);
      this.loadingProgress = this.findViewById(R.id.loadingDataProgress);
      this.addressList = (RecyclerView)this.findViewById(R.id.addressesList);
      this.addressList.setLayoutManager(new LinearLayoutManager(this.getContext()));
      this.addressAdapter = new AddressAdapter(this.getContext());
      this.addressList.setAdapter(this.addressAdapter);
      DividerDecoration divider = new DividerDecoration(this.getContext(), R.drawable.divider_flat, 1);
      this.addressList.addItemDecoration(divider);
      // Dragging the list, which is scroll state 1 (SCROLL_STATE_DRAGGING), drops focus and the
      // keyboard so more results are visible.
      this.addressList.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // the user drags the list
            if(recyclerView.getScrollState() == 1) {
               AddAddressActivity.this.clearSearchFocus();
               AddAddressActivity.this.hideKeyboard();
            }
         }
      });
      this.aroundPointLabel = (TextView)this.findViewById(R.id.aroundPointAddress);
      Fonts.apply(new TextView[]{this.aroundPointLabel});
      this.searchEditText = (AppCompatEditText)this.findViewById(R.id.findAddressEditText);
      // A tap restores focusability, which clearSearchFocus removes. Gaining focus opens the list,
      // and the key listener handles backspace on an empty field.
      this.searchEditText.setOnClickListener(new AddAddressActivity.SearchClickListener());
      this.searchEditText.setOnFocusChangeListener(new AddAddressActivity.SearchFocusListener());
      this.searchEditText.setOnKeyListener(new AddAddressActivity.BackspaceKeyListener());
      Fonts.apply(true, new TextView[]{this.searchEditText});
      this.clearTextButton = this.findViewById(R.id.clearTextButton);
      // Clears only the text and the city; the text watcher then hides the list.
      this.clearTextButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            AddAddressActivity.this.searchEditText.setText("");
            AddAddressActivity.this.cityHolder.reset();
         }
      });
      this.backButton = (ImageView)this.findViewById(R.id.backAction);
      Drawable drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.ic_action_back_button);
      int color;
      // The icon is tinted white (-1, or 0xFFFFFFFF) on the material action bar item background
      // and opaque black (-16777216, or 0xFF000000) otherwise. With mul and add both white, every
      // channel saturates to white. With both black, every channel becomes 0, so the icon turns
      // solid black while keeping its alpha.
      if(AppTheme.actionBarItemBackground == R.drawable.abc_action_bar_item_background_material) {
         color = -1;
      } else {
         color = -16777216;
      }

      LightingColorFilter filter = new LightingColorFilter(color, color);
      this.backButton.setColorFilter(filter);
      this.backButton.setImageDrawable(drawable);
      this.backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            AddAddressActivity.this.onBackPressed();
         }
      });
      this.addAddressButton = this.findViewById(R.id.addAddressButton);
      this.addAddressButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Picks the nearest result of the last search. With no results, or after a failed
            // search, only a message is shown.
            if(AddAddressActivity.this.nearAddresses != null && AddAddressActivity.this.nearAddresses.length > 0) {
               Analytics.getInstance().logEvent("\u0441SearchMap");
               AddAddressActivity activity = AddAddressActivity.this;
               activity.onAddressSelected(activity.nearAddresses[0]);
            } else {
               MessageHelper.show(AddAddressActivity.this, R.string.NoKnownNearAddresses, false);
            }
         }
      });
   }

   private void showMapFragment() {
      // The listener is set on the obtained fragment before it is shown, so onMapReady reaches
      // this activity.
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      MapFragment mapFragment = MapFragment.obtain(fragmentManager, this.getMapPosition());
      mapFragment.setListener((MapHolderCallback)this);
      MapFragment.show(fragmentManager, mapFragment, R.id.mapFragmentContainer);
      if(this.needSendShowMapEvent) {
         this.needSendShowMapEvent = false;
         EventParams params = EventParams.of("name", this.getClass().getSimpleName());
         Analytics.getInstance().logEvent("pMapTabOpen", params);
      }
   }

   // Selected point first, then the last known location, then the default city center
   private CameraPosition getMapPosition() {
      // Both coordinates must be present. A point or a last known location opens at zoom 16, while
      // the default city center opens at the wider zoom 12.
      WaypointResponse point = this.point;
      if(point != null && point.latitude != null && this.point.longitude != null) {
         GeoPoint target = new GeoPoint(this.point.latitude.doubleValue(), this.point.longitude.doubleValue());
         return new CameraPosition(target, 16.0D);
      }

      Location location = MapUtils.lastLocation();
      if(location == null) {
         GeoPoint target = new GeoPoint(Config.defaultLatitude, Config.defaultLongitude);
         return new CameraPosition(target, 12.0D);
      }

      GeoPoint target = new GeoPoint(location.getLatitude(), location.getLongitude());
      return new CameraPosition(target, 16.0D);
   }

   /**
    * Does nothing when no fragment has the tag; the removal is committed asynchronously, as
    * commit() always is.
    */
   private void removeFragment(String tag) {
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      androidx.fragment.app.Fragment fragment = fragmentManager.findFragmentByTag(tag);
      if(fragment != null) {
         fragmentManager.beginTransaction().remove(fragment).commit();
      }
   }

   public void showSelectedPoint() {
      WaypointResponse point = this.point;
      if(point != null) {
         this.searchEditText.setText(point.mainAddress);
         ViewExtensions.show(this.clearTextButton);
      }
   }

   private void showTopContainer() {
      // Visibility 0 is VISIBLE, so an already shown panel does not replay its animation.
      if(this.topContainerView.getVisibility() == 0) {
         return;
      }

      Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_down);
      animation.setDuration(this.getResources().getInteger(android.R.integer.config_shortAnimTime));
      this.topContainerView.startAnimation(animation);
      ViewUtils.setVisibility(this.topContainerView, 0);
   }

   private void hideTopContainer() {
      // Visibility 8 is GONE; the check skips the animation when the panel is already hidden.
      if(this.topContainerView.getVisibility() == 8) {
         return;
      }

      Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_up);
      animation.setDuration(this.getResources().getInteger(android.R.integer.config_shortAnimTime));
      this.topContainerView.startAnimation(animation);
      ViewUtils.setVisibility(this.topContainerView, 8);
   }

   private void showBottomContainer() {
      // The add button shares one Animation object with the bottom panel, so both slide in
      // together.
      if(this.bottomContainerView.getVisibility() == 0) {
         return;
      }

      Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
      animation.setDuration(this.getResources().getInteger(android.R.integer.config_shortAnimTime));
      this.bottomContainerView.startAnimation(animation);
      ViewUtils.setVisibility(this.bottomContainerView, 0);
      this.addAddressButton.startAnimation(animation);
      ViewUtils.setVisibility(this.addAddressButton, 0);
   }

   private void hideBottomContainer() {
      if(this.bottomContainerView.getVisibility() == 8) {
         return;
      }

      Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
      animation.setDuration(this.getResources().getInteger(android.R.integer.config_shortAnimTime));
      this.bottomContainerView.startAnimation(animation);
      ViewUtils.setVisibility(this.bottomContainerView, 8);
      this.addAddressButton.startAnimation(animation);
      ViewUtils.setVisibility(this.addAddressButton, 8);
   }

   private void showAddressList() {
      // The bottom panel is hidden even when the list is already visible, so the two never show at
      // once.
      this.hideBottomContainer();
      if(this.addressListContainer.getVisibility() == 0) {
         return;
      }

      Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up_without_alpha);
      animation.setDuration(this.getResources().getInteger(android.R.integer.config_shortAnimTime));
      this.addressListContainer.startAnimation(animation);
      ViewUtils.setVisibility(this.addressListContainer, 0);
   }

   private void hideAddressList() {
      if(this.addressListContainer.getVisibility() == 8) {
         return;
      }

      // The adapter is cleared only when the list was visible, so the next opening does not flash
      // stale results.
      this.addressAdapter.clear();
      Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
      animation.setDuration(this.getResources().getInteger(android.R.integer.config_shortAnimTime));
      this.addressListContainer.startAnimation(animation);
      ViewUtils.setVisibility(this.addressListContainer, 8);
   }

   private void showKeyboard() {
      // The 300 ms delay lets the focus request settle before the keyboard is shown; flag 1 is
      // SHOW_IMPLICIT.
      UiThread.postDelayed(new Runnable() {
         @Override
         public void run() {
            InputMethodManager inputMethodManager = (InputMethodManager)AddAddressActivity.this.getSystemService("input_method");
            if(inputMethodManager != null) {
               inputMethodManager.showSoftInput(AddAddressActivity.this.searchEditText, 1);
            }
         }
      }, 300L);
   }

   private void hideKeyboard() {
      InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService("input_method");
      if(inputMethodManager != null) {
         inputMethodManager.hideSoftInputFromWindow(this.searchEditText.getApplicationWindowToken(), 0);
      }
   }

   private void searchByLocation(GeoPoint location) {
      // Clearing lastQuery makes onMapReady after recreation search by location instead of
      // repeating an old query.
      this.lastQuery = "";
      this.loadAddresses(null, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
   }

   private void searchByQuery(String query) {
      this.lastQuery = query;
      this.loadAddresses(query, null, null);
   }

   private void loadAddresses(String query, String latitude, String longitude) {
      // Delayed runnables and listeners can call this after destruction, so such calls are dropped
      // here.
      if(this.destroyed) {
         return;
      }

      this.showLoading();
      AddAddressActivity.AddressesRequest request = this.addressesRequest;
      if(request != null) {
         request.cancel();
      }

      // A null query marks a location search, whose result goes to the bottom panel; a text search
      // goes to the list.
      this.addressesRequest = new AddAddressActivity.AddressesRequest(query == null);
      this.addressesRequest.searchAddresses(this.cityHolder.getCityId(), query, latitude, longitude);
   }

   public void showLoading() {
      ViewUtils.setVisible(this.loadingProgress, true);
   }

   public void hideLoading() {
      ViewUtils.setVisible(this.loadingProgress, false);
   }

   private void requestSearchFocus() {
      // Focusability must be restored first, because clearSearchFocus switches it off.
      this.searchEditText.setFocusable(true);
      this.searchEditText.setFocusableInTouchMode(true);
      this.searchEditText.requestFocus();
   }

   private void clearSearchFocus() {
      this.searchEditText.setFocusable(false);
      this.searchEditText.setFocusableInTouchMode(false);
      this.searchEditText.clearFocus();
      // Focus moves to the top container so the search field does not take it back, and the
      // keyboard is closed.
      this.topContainerView.setFocusableInTouchMode(true);
      this.topContainerView.requestFocus();
      this.hideKeyboard();
   }

   /**
    * Registered with the activity on creation and unregistered when its result arrives.
    */
   private class AddressesRequest extends DriverHelper<WaypointResponse[]> {
      private boolean useCurrentPosition;

      private AddressesRequest(boolean useCurrentPosition) {
         super(AddAddressActivity.this, WaypointResponse[].class);
         this.useCurrentPosition = useCurrentPosition;
         AddAddressActivity.this.addHelper(this);
      }

      @Override
      protected void onResult(WaypointResponse[] addresses, ApiResponse response) {
         // Results that arrive after destruction are ignored, so no view of a destroyed activity
         // is touched.
         if(!AddAddressActivity.this.destroyed) {
            AddAddressActivity.this.removeHelper(this);
            AddAddressActivity.this.hideLoading();
            if(response.success) {
               AddAddressActivity.this.nearAddresses = addresses;
               // Only a location search made with map permissions fills the bottom panel; any
               // other search fills the list.
               if(this.useCurrentPosition && MapPermissions.hasPermissions(AddAddressActivity.this)) {
                  // The nearest result also sets the city for later searches, while an empty
                  // result shows a generic current-position label.
                  if(addresses != null && addresses.length > 0) {
                     WaypointResponse nearest = addresses[0];
                     AddAddressActivity.this.cityHolder.update(nearest);
                     AddAddressActivity.this.aroundPointLabel.setText(nearest.mainAddress);
                     ViewUtils.setVisible(AddAddressActivity.this.aroundPointLabel, true);
                  } else {
                     AddAddressActivity.this.aroundPointLabel.setText(R.string.AddAddressActivityCurrentPositionLabel);
                     ViewUtils.setVisible(AddAddressActivity.this.aroundPointLabel, true);
                  }

                  AddAddressActivity.this.showBottomContainer();
               } else {
                  // A null array keeps the previous items in the list.
                  if(addresses != null) {
                     AddAddressActivity.this.addressAdapter.setItems(addresses);
                  }

                  AddAddressActivity.this.showAddressList();
               }
            } else {
               // On failure, nulling the results makes the add button show its message, and the
               // panels stay as they were.
               AddAddressActivity.this.nearAddresses = null;
            }

         }
      }
   }

   private class BackspaceKeyListener implements View.OnKeyListener {
      private BackspaceKeyListener() {
      }

      /**
       * Consumes only the key-down (action 0) of key code 67 (KEYCODE_DEL) while the field is
       * empty; the search text and list are left unchanged.
       */
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent event) {
         // backspace on an empty field drops the selected point
         if(AddAddressActivity.this.searchEditText.length() == 0 && event.getAction() == 0 && keyCode == 67) {
            AddAddressActivity.this.point = null;
            AddAddressActivity.this.cityHolder.reset();
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * currentCityId holds the city of the last point outside the saved city and is sent with each
    * search, with 0 meaning none; savedCityId comes from the "cityid" preference, which defaults
    * to "0".
    */
   private class CityHolder {
      private TextView cityNameView;
      private long currentCityId;
      private long savedCityId;

      private CityHolder() {
         this.cityNameView = (TextView)AddAddressActivity.this.findViewById(R.id.cityName);
         Fonts.apply(true, new TextView[]{this.cityNameView});
         this.currentCityId = 0L;
         this.savedCityId = Long.valueOf(AddAddressActivity.this.getPrefs().getString("cityid", "0")).longValue();
      }

      // Shows the city name only for a point outside the driver's own city
      private void update(WaypointResponse point) {
         // Example: with saved city 5, a point with placeId 7 sets the current city to 7 and shows
         // its name. A later point with placeId 5 changes nothing, and neither does a point with
         // placeId 7. A null point is ignored.
         if(point != null && point.placeId != this.currentCityId && point.placeId != this.savedCityId) {
            this.currentCityId = point.placeId;
            TextView view = this.cityNameView;
            String cityName;
            if(TextUtils.isEmpty(point.placeName)) {
               cityName = "";
            } else {
               cityName = point.placeName;
            }

            view.setText(cityName);
            ViewUtils.setVisibility(this.cityNameView, 0);
         }
      }

      /**
       * The current city returns to 0, so searches after a reset carry no city, and the label is
       * removed from the layout.
       */
      private void reset() {
         this.currentCityId = 0L;
         ViewUtils.setVisibility(this.cityNameView, 8);
      }

      private long getCityId() {
         return this.currentCityId;
      }

      private boolean isOtherCity(WaypointResponse point) {
         // Points of type 1 never count as another city, whatever their placeId.
         return point != null && this.savedCityId != point.placeId && point.pointType != 1;
      }
   }

   private class SearchClickListener implements View.OnClickListener {
      private SearchClickListener() {
      }

      @Override
      public void onClick(View view) {
         AddAddressActivity.this.requestSearchFocus();
         AddAddressActivity.this.showKeyboard();
      }
   }

   private class SearchFocusListener implements View.OnFocusChangeListener {
      private SearchFocusListener() {
      }

      @Override
      public void onFocusChange(View view, boolean hasFocus) {
         // Gaining focus switches to list mode and re-arms the map-move event, so the next camera
         // move after typing logs again.
         if(hasFocus) {
            AddAddressActivity.this.showAddressList();
            AddAddressActivity.this.hideBottomContainer();
            AddAddressActivity.this.needSendAnimateMapEvent = true;
         }
      }
   }

   /**
    * firstChange lives as long as the activity's single watcher, so the typing event fires at most
    * once per activity instance.
    */
   private class SearchTextWatcher extends TextWatcherAdapter {
      private boolean firstChange;

      private SearchTextWatcher() {
         this.firstChange = true;
      }

      @Override
      public void afterTextChanged(final Editable text) {
         byte visibility;
         // Visibility 4 is INVISIBLE, which hides the clear button but keeps its space in the
         // layout.
         if(text.length() > 0) {
            visibility = 0;
         } else {
            visibility = 4;
         }

         ViewUtils.setVisibility(AddAddressActivity.this.clearTextButton, visibility);
         // Empty text hides the list at once without searching; any earlier debounce is left
         // pending.
         if(text.length() == 0) {
            AddAddressActivity.this.hideAddressList();
         } else {
            // search only after the input has paused for a second
            AddAddressActivity.this.handler.removeCallbacksAndMessages(null);
            // The runnable reads the live Editable when it fires, so it searches the text as it is
            // one second after the last change. Whitespace-only text such as "  " trims to "", and
            // setting "" re-enters this watcher with length 0, which hides the list.
            AddAddressActivity.this.handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  String query = text.toString().trim();
                  if(query.length() > 0) {
                     AddAddressActivity.this.searchByQuery(query);
                  } else {
                     AddAddressActivity.this.searchEditText.setText(query);
                  }

               }
            }, TimeUnit.SECONDS.toMillis(1L));
         }
      }

      @Override
      public void onTextChanged(CharSequence sequence, int start, int before, int count) {
         if(this.firstChange && start == 0 && before == 0 && count == 1) {
            this.firstChange = false;
            Analytics.getInstance().logEvent("\u0441SearchMark");
         }

      }
   }

   /**
    * Fetches one point by id and type, registered and unregistered with the activity like
    * AddressesRequest.
    */
   private class SinglePointRequest extends DriverHelper<PointResponse> {
      private SinglePointRequest() {
         super(AddAddressActivity.this, PointResponse.class);
         AddAddressActivity.this.addHelper(this);
      }

      @Override
      protected void onResult(PointResponse result, ApiResponse response) {
         if(!AddAddressActivity.this.destroyed) {
            AddAddressActivity.this.removeHelper(this);
            AddAddressActivity.this.hideLoading();
            // A transport failure or empty body shows the connection error, and a response that
            // reports failure shows its own message.
            if(response.success && result != null) {
               if(result.isSuccess()) {
                  AddAddressActivity.this.onAddressSelected(result.getPoint());
               } else {
                  MessageHelper.show(AddAddressActivity.this, result.getMessage(), false);
               }
            } else {
               MessageHelper.show(AddAddressActivity.this, R.string.ConnectionErrorText, false);
            }

         }
      }
   }
}
