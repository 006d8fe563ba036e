/*
 * A search bar card for entering an address. Around the input it has an optional city chip, a
 * clear button, a back button and a progress indicator. Edits pass through TextChangingWatcher,
 * which refreshes the clear button at once and calls notifyRequest after typing pauses for one
 * second, so onRequest receives the current text; gaining focus sends a request immediately. The
 * chosen city is stored as the tag of the city_name view and counts only while that view is
 * visible. Caller-set function fields receive focus, back and query events, and SavedState carries
 * the city, query, bar visibility and analytics flag across recreation.
 */
package com.priravik.driver.feature.address;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.view.AbsSavedState;

import com.priravik.R;
import com.priravik.driver.app.PermissionPrefs;
import com.priravik.driver.core.tracking.analytics.Analytics;
import com.priravik.driver.util.ViewUtils;
import com.priravik.driver.util.WeakReferences;
import com.priravik.driver.responses.WaypointResponse;
import com.priravik.driver.widget.HandleBackEditText;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import ru.priravik.tools.TextWatcherAdapter;

public final class SearchBarView extends CardView implements SearchCallback {
    /**
     * Created on first lookup by _$_findCachedViewById and maps each view id to the view found for
     * it.
     */
    private HashMap _$_findViewCache;
    /**
     * A city whose placeId equals this text parsed as a long is not shown as a chip; a value that
     * does not parse as a long matches no city.
     */
    private String homeCityId;
    private Function0<Unit> onBackPressed;
    /**
     * Asked when back is pressed inside the input; focus is cleared only if it returns true.
     */
    private Function0<Boolean> onFocusClearOfBack;
    private Function1<? super Boolean, Unit> onFocusChange;
    private Function1<? super String, Unit> onRequest;
    /**
     * Set on the first onShow so the analytics event is logged once per view, and carried in
     * SavedState so recreation does not log it again.
     */
    private boolean searchMarkSent;
    /**
     * Three seconds in milliseconds (3000); how long showAddressError keeps its popup open.
     */
    private final long delayMillis;
    /**
     * The popup opened by showAddressError, or null when none is open.
     */
    private PopupWindow popupWindow;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Mirrors the input's focus; the focus listener updates it.
     */
    private boolean editorFocused;

    public SearchBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.homeCityId = "";
        this.delayMillis = TimeUnit.SECONDS.toMillis(3L);
        this.showAnimation = AnimationUtils.loadAnimation(context, R.anim.top_down);
        this.hideAnimation = AnimationUtils.loadAnimation(context, R.anim.top_up);
        // Inflates the children into this card; the setup calls below look those children up by
        // id, so they must run after it.
        inflate(context, R.layout.view_search, this);
        this.setupListeners();
        this.setupClearButton();
        this.setupBackButton();
        // Elevation of 3 dp, converted to pixels for the current display.
        ViewCompat.setElevation(this, ViewUtils.dpToPx(context, 3));
    }

    /**
     * Wires the focus, text, key and back-press handlers of the find_address input.
     */
    private final void setupListeners() {
        ((HandleBackEditText) this._$_findCachedViewById(R.id.find_address)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                // The caller's callback runs before the keyboard handling. Gaining focus sends the
                // current text to onRequest at once; losing it hides the keyboard and closes any
                // error popup.
                Function1<Boolean, Unit> focusCallback = SearchBarView.this.getOnFocusChange();
                if (focusCallback != null) {
                    focusCallback.invoke(hasFocus);
                }

                SearchBarView.this.setEditorFocused(hasFocus);
                if (hasFocus) {
                    ViewUtils.showKeyboard((HandleBackEditText) SearchBarView.this._$_findCachedViewById(R.id.find_address));
                    SearchBarView.this.notifyRequest();
                } else {
                    ViewUtils.hideKeyboard((HandleBackEditText) SearchBarView.this._$_findCachedViewById(R.id.find_address));
                    SearchBarView.this.dismissPopup();
                }

            }
        });
        HandleBackEditText findAddress = (HandleBackEditText) this._$_findCachedViewById(R.id.find_address);
        // The watcher gets weak references to this view, as SearchCallback, and to the input, so
        // each use must check get() for null.
        WeakReference callbackRef = WeakReferences.create((SearchCallback) this);
        HandleBackEditText editText = (HandleBackEditText) this._$_findCachedViewById(R.id.find_address);
        WeakReference editTextRef = WeakReferences.create(editText);
        findAddress.addTextChangedListener(new SearchBarView.TextChangingWatcher(callbackRef, editTextRef));
        ((HandleBackEditText) this._$_findCachedViewById(R.id.find_address)).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View view, int keyCode, KeyEvent event) {
                // Delete on an already empty input removes the city chip, so backspacing past the
                // start of the query drops the city. Enter is consumed on press and hides the
                // keyboard on release, so it never reaches the text or other handlers.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        EditText input = (HandleBackEditText) SearchBarView.this._$_findCachedViewById(R.id.find_address);
                        Editable text = input.getText();
                        boolean empty = text == null || text.length() == 0;
                        if (empty) {
                            SearchBarView.access$clearCity(SearchBarView.this);
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                }

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    ViewUtils.hideKeyboard((HandleBackEditText) SearchBarView.this._$_findCachedViewById(R.id.find_address));
                    return true;
                } else {
                    return false;
                }
            }
        });
        ((HandleBackEditText) this._$_findCachedViewById(R.id.find_address)).setOnBackPressed(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                this.clearFocusOnBack();
                return Unit.INSTANCE;
            }

            // Clears focus only when onFocusClearOfBack is set and returns true; otherwise a back
            // press in the input does nothing here.
            public final void clearFocusOnBack() {
                Function0<Boolean> clearCallback = SearchBarView.this.getOnFocusClearOfBack();
                if (clearCallback != null && clearCallback.invoke().booleanValue()) {
                    ((HandleBackEditText) SearchBarView.this._$_findCachedViewById(R.id.find_address)).clearFocus();
                }

            }
        });
    }

    /**
     * The clear button empties the text in place, so the edit reaches TextChangingWatcher just
     * like typed input.
     */
    private final void setupClearButton() {
        ((AppCompatImageButton) this._$_findCachedViewById(R.id.clear_text_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EditText input = (HandleBackEditText) SearchBarView.this._$_findCachedViewById(R.id.find_address);
                Editable text = input.getText();
                if (text != null) {
                    text.clear();
                }

            }
        });
    }

    private final void setupBackButton() {
        Drawable back = ContextCompat.getDrawable(this.getContext(), R.drawable.ic_action_back_button);
        int backColor;
        // PermissionPrefs.theme selects the tint: -1 is 0xFFFFFFFF, opaque white as an Android
        // color int, and -16777216 is 0xFF000000, opaque black.
        if (PermissionPrefs.theme == 2131230727) {
            backColor = -1;
        } else {
            backColor = -16777216;
        }

        // Using the same color to multiply and to add gives a flat tint. Multiplying by black
        // zeroes every channel and adding white saturates them, while the icon's alpha is kept.
        LightingColorFilter backFilter = new LightingColorFilter(backColor, backColor);
        AppCompatImageButton backAction = (AppCompatImageButton) this._$_findCachedViewById(R.id.back_action);
        backAction.setColorFilter(backFilter);
        ((AppCompatImageButton) this._$_findCachedViewById(R.id.back_action)).setImageDrawable(back);
        ((AppCompatImageButton) this._$_findCachedViewById(R.id.back_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Forwards the click to onBackPressed when one is set.
                Function0<Unit> backCallback = SearchBarView.this.getOnBackPressed();
                if (backCallback != null) {
                    backCallback.invoke();
                }

            }
        });
    }

    /**
     * Hides the chip and drops its tag, so getCityData returns null and getCityId returns "".
     */
    private final void clearCityView() {
        TextView cityName = (TextView) this._$_findCachedViewById(R.id.city_name);
        ViewUtils.setGone(cityName);
        cityName = (TextView) this._$_findCachedViewById(R.id.city_name);
        cityName.setTag(null);
    }

    /**
     * Shows the city as a chip unless it is the home city or has placeId 0. For example, with
     * homeCityId "42", a city with placeId 42 is cleared and one with placeId 7 is shown.
     */
    private final void applyCity(WaypointResponse city) {
        long cityId = city.placeId;
        Long homeCity = StringsKt.toLongOrNull(this.homeCityId);
        boolean otherCity = homeCity == null || cityId != homeCity;
        if (otherCity && city.placeId != 0L) {
            TextView cityName = (TextView) this._$_findCachedViewById(R.id.city_name);
            cityName.setText(city.placeName);
            cityName = (TextView) this._$_findCachedViewById(R.id.city_name);
            cityName.setTag(city);
            ViewUtils.setVisible((TextView) this._$_findCachedViewById(R.id.city_name));
            // Choosing a city empties the query. While the input has focus, the keyboard is shown
            // again and onFocusChange receives true once more.
            this.setQueryString("");
            if (((HandleBackEditText) this._$_findCachedViewById(R.id.find_address)).hasFocus()) {
                ViewUtils.showKeyboard((HandleBackEditText) this._$_findCachedViewById(R.id.find_address));
                Function1<? super Boolean, Unit> focusCallback = this.onFocusChange;
                if (focusCallback != null) {
                    focusCallback.invoke(Boolean.TRUE);
                }
            }
        } else {
            this.clearCityView();
        }

    }

    /**
     * Shows the clear button only while the input holds text.
     */
    private final void updateClearButton() {
        AppCompatEditText input = (HandleBackEditText) this._$_findCachedViewById(R.id.find_address);
        Editable text = input.getText();
        boolean empty = text == null || text.length() == 0;
        if (empty) {
            ViewUtils.setInvisible((AppCompatImageButton) this._$_findCachedViewById(R.id.clear_text_button));
        } else {
            ViewUtils.setVisible((AppCompatImageButton) this._$_findCachedViewById(R.id.clear_text_button));
        }

    }

    /**
     * Called when the input gains focus and when the watcher's typing flag falls back to false.
     * Without an onRequest callback it does nothing.
     */
    @Override
    public void notifyRequest() {
        Function1<? super String, Unit> requestCallback = this.onRequest;
        if (requestCallback != null) {
            AppCompatEditText input = (HandleBackEditText) this._$_findCachedViewById(R.id.find_address);
            requestCallback.invoke(String.valueOf(input.getText()));
        }

    }

    /**
     * Called by TextChangingProperty when the typing flag changes from false to true.
     */
    @Override
    public void onTextChanging() {
        this.updateClearButton();
    }

    /**
     * Called by the watcher on each edit made while the input has focus. It closes any error popup
     * and logs the analytics event only the first time.
     */
    @Override
    public void onShow() {
        this.updateClearButton();
        this.dismissPopup();
        if (!this.searchMarkSent) {
            this.searchMarkSent = true;
            Analytics.getInstance().logEvent("\u0441SearchMark");
        }

    }

    /**
     * Returns the city only while the chip is visible and its tag is a WaypointResponse; otherwise
     * it returns null.
     */
    public final WaypointResponse getCityData() {
        WaypointResponse result;
        if (ViewUtils.isVisible((TextView) this._$_findCachedViewById(R.id.city_name))) {
            TextView cityName = (TextView) this._$_findCachedViewById(R.id.city_name);
            Object tag = cityName.getTag();
            if (!(tag instanceof WaypointResponse)) {
                tag = null;
            }

            result = (WaypointResponse) tag;
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Returns the chip city's placeId as decimal text, for example 1234 becomes "1234", or "" when
     * no city is shown.
     */
    public final String getCityId() {
        if (ViewUtils.isVisible((TextView) this._$_findCachedViewById(R.id.city_name))) {
            TextView cityName = (TextView) this._$_findCachedViewById(R.id.city_name);
            Object tag = cityName.getTag();
            if (!(tag instanceof WaypointResponse)) {
                tag = null;
            }

            WaypointResponse city = (WaypointResponse) tag;
            if (city != null) {
                String id = String.valueOf(city.placeId);
                if (id != null) {
                    return id;
                }
            }
        }

        return "";
    }

    public final String getHomeCityId() {
        return this.homeCityId;
    }

    public final Function0<Unit> getOnBackPressed() {
        return this.onBackPressed;
    }

    public final Function1<Boolean, Unit> getOnFocusChange() {
        return (Function1<Boolean, Unit>) this.onFocusChange;
    }

    public final Function0<Boolean> getOnFocusClearOfBack() {
        return this.onFocusClearOfBack;
    }

    public final Function1<String, Unit> getOnRequest() {
        return (Function1<String, Unit>) this.onRequest;
    }

    /**
     * Returns the input text, or "" when the input has no text.
     */
    public final String getQueryString() {
        AppCompatEditText input = (HandleBackEditText) this._$_findCachedViewById(R.id.find_address);
        Editable text = input.getText();
        if (text != null) {
            String query = text.toString();
            if (query != null) {
                return query;
            }
        }

        return "";
    }

    /**
     * Runs only when the bar is not already gone. Clearing focus first lets the focus listener
     * hide the keyboard, close the popup and report false. The query is then emptied, the hide
     * animation is started and the view is set gone.
     */
    public final void hideSearch() {
        if (!ViewUtils.isGone(this)) {
            ((HandleBackEditText) this._$_findCachedViewById(R.id.find_address)).clearFocus();
            this.setQueryString("");
            this.startAnimation(this.hideAnimation);
            ViewUtils.setGone(this);
        }

    }

    /**
     * Can be called when no popup is shown; it always leaves popupWindow null.
     */
    public final void dismissPopup() {
        PopupWindow popup = this.popupWindow;
        if (popup != null) {
            popup.dismiss();
        }

        this.popupWindow = null;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State of any other type goes straight to the superclass.
        if (!(state instanceof SearchBarView.SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SearchBarView.SavedState savedState = (SearchBarView.SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // Goes through setCityData, so the home-city rule is applied again to the restored
            // city.
            this.setCityData(savedState.getCityData2());
            if (savedState.isEditorFocused()) {
                ViewUtils.setVisible(this);
            }

            this.searchMarkSent = savedState.getSearchMarkSent();
            // The query is restored after the city, because applyCity empties the query and would
            // otherwise erase it.
            String query = savedState.getQueryString2();
            if (query != null) {
                this.setQueryString(query);
            }
        }

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Returns null when the superclass saves nothing, so none of this view's state is saved in
        // that case.
        Parcelable superState = super.onSaveInstanceState();
        if (superState != null) {
            SearchBarView.SavedState savedState = new SearchBarView.SavedState(superState);
            savedState.setCityData2(this.getCityData());
            // The editorFocused slot holds whether the bar itself is visible; restore uses it to
            // make the bar visible again.
            savedState.setEditorFocused2(ViewUtils.isVisible(this));
            savedState.setSearchMarkSent(this.searchMarkSent);
            savedState.setQueryString2(this.getQueryString());
            return savedState;
        } else {
            return null;
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus requests on the card go to the input, which triggers its focus listener.
        return ((HandleBackEditText) this._$_findCachedViewById(R.id.find_address)).requestFocus(direction, previouslyFocusedRect);
    }

    public final boolean isEditorFocused() {
        return this.editorFocused;
    }

    public final void setCityData(WaypointResponse data) {
        // Null is ignored, so this never removes a city chip that is already shown.
        if (data != null) {
            this.applyCity(data);
        }

    }

    public final void setEditorFocused(boolean editorFocused) {
        this.editorFocused = editorFocused;
    }

    public final void setHomeCityId(String value) {
        // Checks the visible chip again against the new home id. For example, a chip with placeId
        // 42 is hidden when the value becomes "42"; with no chip visible, nothing changes.
        this.homeCityId = value;
        this.setCityData(this.getCityData());
    }

    public final void setOnBackPressed(Function0<Unit> onBackPressed) {
        this.onBackPressed = onBackPressed;
    }

    public final void setOnFocusChange(Function1<? super Boolean, Unit> onFocusChange) {
        this.onFocusChange = onFocusChange;
    }

    public final void setOnFocusClearOfBack(Function0<Boolean> onFocusClearOfBack) {
        this.onFocusClearOfBack = onFocusClearOfBack;
    }

    public final void setOnRequest(Function1<? super String, Unit> onRequest) {
        this.onRequest = onRequest;
    }

    public final void setProgressBarVisible(boolean visible) {
        if (visible) {
            ViewUtils.setVisible((ProgressBar) this._$_findCachedViewById(R.id.loading_data_progress));
        } else {
            ViewUtils.setGone((ProgressBar) this._$_findCachedViewById(R.id.loading_data_progress));
        }

    }

    /**
     * setText triggers the text watcher. While the input has focus, the cursor moves to the end;
     * for example, "Main" puts the selection at 4.
     */
    public final void setQueryString(String value) {
        ((HandleBackEditText) this._$_findCachedViewById(R.id.find_address)).setText(value);
        if (((HandleBackEditText) this._$_findCachedViewById(R.id.find_address)).hasFocus()) {
            EditText findAddress = (HandleBackEditText) this._$_findCachedViewById(R.id.find_address);
            AppCompatEditText input = (HandleBackEditText) this._$_findCachedViewById(R.id.find_address);
            Editable text = input.getText();
            findAddress.setSelection(text != null ? text.length() : 0);
        }

    }

    public final void showSearch() {
        // Plays the show animation only when the bar becomes visible, not when it is already
        // shown.
        if (!ViewUtils.isVisible(this)) {
            this.startAnimation(this.showAnimation);
            ViewUtils.setVisible(this);
        }

    }

    public final void showAddressError() {
        // Any open popup is closed first, so only one error popup is tracked.
        this.dismissPopup();
        com.priravik.driver.widget.ErrorPopup errorPopup = com.priravik.driver.widget.ErrorPopup.INSTANCE;
        HandleBackEditText findAddress = (HandleBackEditText) this._$_findCachedViewById(R.id.find_address);
        String message = this.getContext().getString(R.string.AddAddressActivityErrorAddHouseNumber);
        this.popupWindow = errorPopup.show(findAddress, message);
        // Closes the popup after delayMillis, 3000 ms.
        this.postDelayed(new Runnable() {
            @Override
            public final void run() {
                SearchBarView.this.dismissPopup();
            }
        }, this.delayMillis);
    }

    /**
     * Looks each id up once and reuses the view afterwards; an id that finds nothing is stored as
     * null and looked up again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    /**
     * A static bridge that lets the key listener call the private clearCityView.
     */
    public static final void access$clearCity(SearchBarView view) {
        view.clearCityView();
    }

    /**
     * Holds the bar's state for saving; the parcel layout is fixed by writeToParcel and the parcel
     * constructor.
     */
    private static final class SavedState extends AbsSavedState {
        public static final Creator CREATOR = new Creator();
        private WaypointResponse cityData;
        private String queryString;
        private boolean searchMarkSent;
        private boolean editorFocused;

        public final WaypointResponse getCityData2() {
            return this.cityData;
        }

        public final String getQueryString2() {
            return this.queryString;
        }

        public final boolean getSearchMarkSent() {
            return this.searchMarkSent;
        }

        public final boolean isEditorFocused() {
            return this.editorFocused;
        }

        public final void setCityData2(WaypointResponse cityData) {
            this.cityData = cityData;
        }

        public final void setQueryString2(String queryString) {
            this.queryString = queryString;
        }

        public final void setSearchMarkSent(boolean searchMarkSent) {
            this.searchMarkSent = searchMarkSent;
        }

        public final void setEditorFocused2(boolean editorFocused) {
            this.editorFocused = editorFocused;
        }

        /**
         * Writes in this order: editorFocused, searchMarkSent, a city-present flag, the query, and
         * then the city only when present. The parcel constructor must read in exactly this order.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            if (parcel != null) {
                parcel.writeInt(this.editorFocused ? 1 : 0);
            }

            if (parcel != null) {
                parcel.writeInt(this.searchMarkSent ? 1 : 0);
            }

            if (parcel != null) {
                parcel.writeInt(this.cityData != null ? 1 : 0);
            }

            if (parcel != null) {
                parcel.writeString(this.queryString);
            }

            WaypointResponse city = this.cityData;
            if (city != null && parcel != null) {
                parcel.writeParcelable(city, flags);
            }
        }

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        /**
         * Reads in the order written and reads the city only when the flag was 1, using
         * WaypointResponse's class loader.
         */
        private SavedState(Parcel parcel) {
            super(parcel);
            this.editorFocused = parcel.readInt() == 1;
            this.searchMarkSent = parcel.readInt() == 1;
            boolean hasCity = parcel.readInt() == 1;
            this.queryString = parcel.readString();
            if (hasCity) {
                this.cityData = (WaypointResponse) parcel.readParcelable(WaypointResponse.class.getClassLoader());
            }

        }

        /**
         * Used by Parcelable to rebuild SavedState through the private parcel constructor.
         */
        public static final class Creator implements Parcelable.Creator<SearchBarView.SavedState> {
            @Override
            public SearchBarView.SavedState createFromParcel(Parcel source) {
                return new SearchBarView.SavedState(source);
            }

            @Override
            public SearchBarView.SavedState[] newArray(int size) {
                return new SearchBarView.SavedState[size];
            }
        }
    }

    /**
     * Debounces edits. Each edit raises a typing flag, and a timer lowers it one second after the
     * last edit; TextChangingProperty turns both changes into SearchCallback calls.
     */
    static final class TextChangingWatcher extends TextWatcherAdapter {
        private final WeakReference<SearchCallback> callbackRef;
        private final WeakReference<AppCompatEditText> editTextRef;
        private final Handler handler;
        private final Runnable resetRunnable;
        private final ReadWriteProperty<Object, Object> changingDelegate;
        /**
         * Metadata for the isTextChanging property; each set hands it to the delegate.
         */
        static final KProperty[] propertyDelegates;

        static {
            PropertyReference1Impl isTextChanging = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SearchBarView.TextChangingWatcher.class), "isTextChanging", "isTextChanging()Z");
            Reflection.property1(isTextChanging);
            propertyDelegates = new KProperty[]{isTextChanging};
        }

        @Override
        public void afterTextChanged(Editable s) {
            SearchCallback callback = this.callbackRef.get();
            AppCompatEditText editText = this.editTextRef.get();
            this.setTextChanging(true);
            // Cancels the pending reset, so only the last edit's timer survives. For example,
            // edits at 0 s and 0.5 s lead to a single request at 1.5 s.
            this.handler.removeCallbacksAndMessages(null);
            if (callback != null) {
                if (editText != null && editText.hasFocus()) {
                    callback.onShow();
                    this.handler.postDelayed(this.resetRunnable, TimeUnit.SECONDS.toMillis(1L));
                } else {
                    // With the input unfocused, no reset is posted, so the flag stays true until a
                    // later focused edit's timer runs.
                    ViewUtils.hideKeyboard(editText);
                }
            }

        }

        /**
         * Goes through the delegate, which acts only when the value actually changes.
         */
        private final void setTextChanging(boolean changing) {
            this.changingDelegate.setValue(this, propertyDelegates[0], changing);
        }

        public TextChangingWatcher(WeakReference<SearchCallback> callbackRef, WeakReference<AppCompatEditText> editTextRef) {
            super();
            this.callbackRef = callbackRef;
            this.editTextRef = editTextRef;
            // Bound to the Looper of the thread that constructs the watcher.
            this.handler = new Handler();
            this.resetRunnable = new Runnable() {
                @Override
                public final void run() {
                    SearchBarView.TextChangingWatcher.this.setTextChanging(false);
                }
            };
            Boolean initialValue = Boolean.FALSE;
            // The typing flag starts as false.
            this.changingDelegate = new TextChangingProperty(initialValue, initialValue, this);
        }

        /**
         * Lets TextChangingProperty reach the watcher's weak callback reference.
         */
        public static final WeakReference access$getCallbackRef$p(SearchBarView.TextChangingWatcher watcher) {
            return watcher.callbackRef;
        }
    }
}
