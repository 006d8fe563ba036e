/*
 * Lets the user pick a route point by searching addresses, then passes the chosen point back to
 * the caller or on to EditRouteActivity. Text typed in the search field drives loadSuggestions
 * through a delay keyed by searchToken. The searching and searchPending flags keep one query
 * running at a time and query the latest text again when it ends, if the field is visible. Tapping
 * a suggestion branches on its type: type "1" first asks for a house number in a dialog, type "2"
 * asks the server for details, and other types return at once. Both detail paths end in
 * returnPoint once PointDetailsLoader replies. Location updates and NearbyPointsLoader fill the
 * list from the device position, and the location listener is removed on pause and destroy.
 */
package com.priravik.driver.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;
import com.priravik.driver.R;
import com.priravik.driver.app.ApiResult;
import com.priravik.driver.app.AppConfig;
import com.priravik.driver.app.FreshLocationListener;
import com.priravik.driver.app.ViewUtils;
import com.priravik.driver.model.BindingItem;
import com.priravik.driver.network.ApiRequest;
import com.priravik.driver.ui.adapters.PointsAdapter;
import com.priravik.driver.ui.dialogs.DialogHelper;
import com.priravik.driver.ui.dialogs.DialogUtils;
import com.priravik.driver.ui.dialogs.Toaster;
import com.priravik.driver.util.TextWatcherAdapter;
import com.priravik.driver.widgets.PriravikActionBar;

import common.android.util.GpsChecker;
import common.android.util.UiExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseActivity for ready, destroyed, actionBar, dialog, request registration and the
 * progress helpers; ready gates all setup in onCreate and onPostCreate.
 */
public class EditPointsAutocompleteActivity extends BaseActivity {
    /** Возвращать ли пользователя назад, или перейти на другое окно */
    private boolean needBack = true;

    /** Порядковый номер точки или -1 для добавления точки */
    private int pointIndex = -1;

    /** Адаптер списка для отображения найденных мест */
    private PointsAdapter<BaseActivity> suggestionsAdapter;

    /** Токен последнего поиска */
    private int searchToken = 1;

    /** Выполняется ли поиск адресов */
    private boolean searching;

    /** Отложенный поиск */
    private boolean searchPending;

    /** Поле для ввода текста для поиска */
    private EditText searchText;

    /** Запущена ли процедура поиска адреса по координатам */
    private boolean waitingForLocation;

    /** Служба работы с координатами */
    private LocationManager locationManager;

    /** Слушатель для определения координат */
    private LocationListener locationListener;

    /**
     * Builds the suggestion list only when the base activity reports ready; onPostCreate fills the
     * adapter later, so it must exist by then.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.editpoints_autocomplete);

        if(ready) {
            suggestionsAdapter = new PointsAdapter<BaseActivity>(this);
            ListView mList = (ListView) findViewById(R.id.list);
            mList.setAdapter(suggestionsAdapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A null row ends the click quietly; such rows can exist because onPostCreate
                    // may put one leading null into the list from the intent extras.
                    final BindingItem point = (BindingItem)parent.getItemAtPosition(position);
                    if(point == null) {
                        return;
                    }

                    // Переход в зависимости от типа адреса для ввода дополнительных данных
                    // или возвращения результата обратно
                    point.details = null;
                    // Details were cleared above, so returnPoint starts from the title alone
                    // unless the house-number dialog fills them. Type "1" asks for a house number
                    // before the details request, and type "2" sends only the point's address. Any
                    // other type is returned at once, with its type string passed as the address.
                    if (point.type.equals("1")) {
                        final EditText input = new EditText(EditPointsAutocompleteActivity.this);
                        // The send action lets the keyboard submit the number; on API 11 and newer
                        // the full-screen editor is also turned off.
                        input.setImeOptions((Build.VERSION.SDK_INT>=11 ? EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN : EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI));
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        // One listener serves both the OK button and the keyboard send action, so
                        // both paths send the same request.
                        final DialogInterface.OnClickListener listener = new HouseNumberClickListener(input, point);

                        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if(actionId == EditorInfo.IME_ACTION_SEND) {
                                    // An empty number is ignored but the send action is still
                                    // consumed, so the dialog stays open; dialog is set right
                                    // after show below.
                                    if(dialog != null &&  v.length() > 0) {
                                        listener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                                        dialog.dismiss();
                                    }
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        input.setOnKeyListener(new View.OnKeyListener() {
                            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // Both Enter keys are routed through the send action so a hardware
                                // keyboard behaves like the soft one; down and up events are both
                                // consumed but only ACTION_DOWN fires, so one press submits once.
                                if (keyCode == KeyEvent.KEYCODE_ENTER ||
                                        (Build.VERSION.SDK_INT>=11 && keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
                                    }
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });

                        clearSearchState();
                        try{
                            AlertDialog.Builder builder = new AlertDialog.Builder(EditPointsAutocompleteActivity.this);
                            builder.setTitle(point.title);
                            builder.setMessage(R.string.TypeHouseNumberCln);
                            // Not cancelable, so back presses and outside taps leave it open; only
                            // OK, Cancel or the send action close it.
                            builder.setCancelable(false);
                            builder.setView(input);
                            DialogUtils.setPositiveButton(builder, "OK", listener);
                            DialogUtils.setNegativeButton(builder, R.string.CancelCaps,
                                    EditPointsAutocompleteActivity.this.new CancelClickListener());
                            final AlertDialog d = builder.show();
                            // Kept in the shared dialog field so the editor action above can
                            // dismiss it.
                            dialog = d;
                            DialogHelper.applyStyle(d);
                            DialogHelper.applyStyle(d, AppConfig.dialogStyle);

                            // Posted so the keyboard request and focus run after show has returned
                            // and the dialog window exists.
                            UiExecutor.post(new Runnable() {
                                @Override public void run() {
                                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if(imm != null) {
                                        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                                    }

                                    input.requestFocus();
                                }
                            });
                        } catch(final WindowManager.BadTokenException ignored) {
                        } catch(Throwable ignored) {
                            // Any other failure while building the dialog only clears the progress
                            // indicator; a BadTokenException, raised when the window token is no
                            // longer valid, is dropped silently.
                            hideProgress();
                        }
                    } else if (point.type.equals("2")) {
                        // This form sends empty, empty, address; the house-number path sends
                        // address, number, empty.
                        new PointDetailsLoader(point).execute("", "", point.address);
                    } else {
                        returnPoint(point.type, point);
                    }
                }
            });
        }
    }

    /**
     * Raising searchToken turns any DelayedSearchRunnable still queued into a no-op, and the
     * location listener is removed so it does not call back into a destroyed activity.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        ++searchToken;
        searchPending = false;
        searchText = null;
        suggestionsAdapter = null;
        stopLocationUpdates();
    }

    /**
     * Updates are dropped while paused; onResume registers a new listener if a nearby search is
     * still awaited.
     */
    @Override protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    /**
     * Runs after onCreate so the adapter exists: reads the intent, fills or requests suggestions,
     * binds the search field, then picks which action bar items show.
     */
    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!ready) {
            return;
        }

        // Разбор параметров окна
        final String searchQuery;
        BindingItem[] pointSuggestions = null;
        int index = 0;

        final Intent intent = getIntent();
        if(intent != null) {
            // Index -1 means a point is added; with no intent the index stays 0, so the title
            // reads as changing a point.
            needBack = intent.getBooleanExtra("need_back", true);
            index = intent.getIntExtra("point", -1);
            searchQuery = intent.getStringExtra("text");

            if(index == -1) {
                // Only when adding can the caller supply ready-made suggestions; without them the
                // list is loaded from the server, and since searchText is still null here that
                // first load sends an empty query.
                final Parcelable[] point_extra = intent.getParcelableArrayExtra("points_extra");
                if(point_extra != null) {
                    final List<BindingItem> list = new ArrayList<BindingItem>(point_extra.length);
                    for (int i = 0; i < point_extra.length; ++i) {
                        final Parcelable p = point_extra[i];
                        // Nulls collapse: one is kept only while the list is empty, so for [null,
                        // null, A, null] the list becomes [null, A].
                        if(p == null) {
                            if(list.isEmpty()) {
                                // Если первые вызванные адреса будут пустыми, добавляем в список один пустой адрес
                                list.add((BindingItem)null);
                            }
                        } else if(p instanceof BindingItem) {
                            list.add((BindingItem)p);
                        }
                    }
                    final int size = list.size();
                    // An empty array, or one holding no BindingItem, leaves pointSuggestions null
                    // and the adapter untouched.
                    if(size > 0) {
                        pointSuggestions = new BindingItem[list.size()];
                        list.toArray(pointSuggestions);
                        suggestionsAdapter.setItems(pointSuggestions, true);
                    }
                } else {
                    loadSuggestions();
                }
            }
        } else {
            searchQuery = null;
            loadSuggestions();
        }

        // Настройка набора функций и текста для поиска
        pointIndex = index;
        setTitleRes(index >= 0 ? R.string.ChangeRoutePoint : R.string.AddRoutePoint);

        final EditText search = (EditText)findViewById(R.id.search);
        searchText = search;
        ViewUtils.setViewsEnabled(true, new TextView[]{search});
        // While a request runs, edits only mark searchPending. Otherwise text of five or more
        // characters is queried at once and shorter text waits 333 ms. Each short edit raises
        // searchToken, so only the last queued runnable still matches.
        search.addTextChangedListener(new TextWatcherAdapter() {
            @Override public void afterTextChanged(Editable s) {
                if(searching) {
                    if(!searchPending) {
                        searchPending = true;
                    }
                } else {
                    if(s.length() >= 5) {
                        loadSuggestions();
                    } else {
                        UiExecutor.postDelayed(new DelayedSearchRunnable(++searchToken), 333);
                    }
                }
            }
        });
        // setText fires the watcher above, so an initial query either starts a search or, if the
        // load above is still running, marks one pending.
        if(searchQuery != null) {
            search.setText(searchQuery);
            search.setSelection(searchQuery.length());
        }

        // Отображение или сокрытие кнопок заголовка
        final PriravikActionBar bar = actionBar;
        // Location actions are set up only with an action bar, GPS enabled and a location service.
        // With caller suggestions the search field starts hidden behind the search action;
        // otherwise action view 2 is hidden.
        if(bar != null && GpsChecker.isEnabled(this)) {
            final LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            if(lm != null) {
                locationManager = lm;

                if(pointSuggestions != null) {
                    bar.addAction(new SearchActionItem());
                    if(search != null) {
                        search.setVisibility(View.GONE);
                    }
                } else {
                    View v = bar.getActionView(2);
                    if(v != null && pointSuggestions == null) {
                        v.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();

        // Re-registers the updates removed in onPause while a nearby search is awaited; the old
        // listener is removed first so it is not left alongside the new one.
        if(waitingForLocation && locationManager != null) {
            removeLocationListener(locationManager);
            startLocationUpdates(locationManager);
        }
    }

    /** Остановка обновления координат */
    private void stopLocationUpdates() {
        if(locationManager != null) {
            removeLocationListener(locationManager);
        }
    }

    /**
     * If removeUpdates throws, it is tried once more; locationListener is cleared only after a
     * successful call, so a later stop can try again.
     */
    private void removeLocationListener(LocationManager lm) {
        if(locationListener != null) {
            try{
                lm.removeUpdates(locationListener);
                locationListener = null;
            } catch(Throwable ex) {
                try{
                    lm.removeUpdates(locationListener);
                    locationListener = null;
                } catch ( Throwable ignored ) {}
            }
        }
    }

    /** Отображение поля ввода для поиска адреса */
    private void showSearchField() {
        // Clearing the wait first stops a late location fix from replacing results for typed text.
        waitingForLocation = false;
        stopLocationUpdates();

        if(actionBar != null) {
            View v = actionBar.getActionView(2);
            if(v != null) {
                v.setVisibility(View.GONE);
            }
        }

        // Progress is shown again only if a text search is still running; otherwise existing text
        // is searched at once, because results that arrived while the field was hidden were not
        // applied.
        setProgressVisible(false);
        if(searchText != null) {
            searchText.setVisibility(View.VISIBLE);
            if(searching) {
                setProgressVisible(true);
            } else if(searchText.length() > 0) {
                loadSuggestions();
            }
        }
    }

    /** Загрузить адреса рядом с расположением устройства */
    private void searchNearby(Location location) {
        // Progress stays on until NearbyPointsLoader's onResult hides it; the loader registers
        // itself when constructed.
        setProgressVisible(true);
        new NearbyPointsLoader().requestByLocation(location);
    }

    /** Начать обновлять координаты для быстрого поиска адреса */
    private void startLocationUpdates(LocationManager lm) {
        LocationListener listener = new FreshLocationListener() {
            @Override public void onLocationChanged(Location location) {
                // Only a fix that isFresh accepts counts. It stops updates and searches nearby
                // once, then clears waitingForLocation so a fix already queued before removal is
                // ignored.
                if(location != null && isFresh(location)) {
                    stopLocationUpdates();
                    if(waitingForLocation) {
                        searchNearby(location);
                        waitingForLocation = false;
                    }
                }
            }
        };

        locationListener = listener;
        try {
            // Each enabled provider is asked with zero time and distance limits, so the first fix
            // from either arrives as soon as it can.
            if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
            }
            if(lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
            }
            // Set only after both registrations succeed; if either throws, the GPS warning is
            // shown instead.
            waitingForLocation = true;
        } catch (Throwable ignored) {
            Toaster.show(this, R.string.GPSWarningMsg, false);
        }
    }

    /** Загрузка списка адресов по введённому тексту */
    private void loadSuggestions() {
        // A call made while a request runs is dropped; edits made meanwhile set searchPending
        // instead.
        if(searching || destroyed) {
            return;
        }

        searching = true;
        setProgressVisible(true);
        final ApiRequest request = new ApiRequest<BindingItem[]>(this, BindingItem[].class) {
            @Override protected void onResult(BindingItem[] result, ApiResult res) {
                if(destroyed) {
                    return;
                }

                // searching is cleared even when the field is hidden. Then the results are dropped
                // and searchPending stays set, and showSearchField searches again later.
                unregisterRequest(this);
                searching = false;
                // Results are shown and a pending search rerun only while the search field is
                // visible.
                if(searchText != null && searchText.getVisibility() == View.VISIBLE) {
                    setProgressVisible(false);

                    if (res.success) {
                        final PointsAdapter adapter = suggestionsAdapter;
                        if(adapter != null) {
                            adapter.setItems(result, true);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    searching = false;
                    if(searchPending) {
                        searchPending = false;
                        // The rerun queries the text as it is now, so many edits during one
                        // request cause just one follow-up search.
                        loadSuggestions();
                    }
                }
            }
        };
        // Registered before the query is set; the query is the field text, or empty before the
        // field is bound.
        registerRequest(request);
        request.setQuery(searchText == null ? "" : searchText.getText().toString());
    }

    /** Возвращение полученного адреса обратно к окну построения маршрута */
    private void returnPoint(String address, BindingItem point) {
        // Builds a new item and leaves the chosen one unchanged. Its address is the argument: the
        // server reply for types "1" and "2", the type string otherwise. Details join point.title
        // and point.details: title "Main" and details "12" give "Main 12", and empty details give
        // "Main".
        try{
            final BindingItem p = new BindingItem();
            p.address = address;
            final String count = point.title;
            final String street = point.details;
            if (TextUtils.isEmpty(street)) {
                p.details = count;
            } else if (TextUtils.isEmpty(count)) {
                p.details = street;
            } else {
                p.details = count + " " + point.details;
            }

            // Возвращение результата
            if(needBack) {
                final Intent data = new Intent();
                data.putExtra("result", p);
                data.putExtra("point", pointIndex);
                setResult(RESULT_OK, data);
            } else {
                final Intent data = new Intent(this, EditRouteActivity.class);
                data.putExtra("result", p);
                data.putExtra("point", pointIndex);
                openEditPoints(data);
            }
            finish();
        } catch(Throwable err) {
            // Any failure keeps this screen open and asks the user to try again.
            Toaster.show(this, R.string.ErrorTryAgain, false);
        }
    }

    /** Кнопка "поиск" в заголовке списка */
    private class SearchActionItem implements ActionBar.Action {
        @Override public int getDrawable() {
            return R.drawable.ic_action_search;
        }

        @Override public void performAction(View view) {
            // Reveals the search field that onPostCreate hid when the caller passed suggestions.
            showSearchField();
        }
    }

    /** Загрузчик адресов по координатам */
    private class NearbyPointsLoader extends ApiRequest<BindingItem[]> {
        public NearbyPointsLoader() {
            super(EditPointsAutocompleteActivity.this, BindingItem[].class);
            // Registering in the constructor tracks the request from creation until onResult
            // unregisters it.
            registerRequest(this);
        }

        @Override protected void onResult(BindingItem[] result, ApiResult res) {
            if(destroyed) {
                return;
            }

            unregisterRequest(this);
            setProgressVisible(false);

            if(res.success) {
                final PointsAdapter adapter = suggestionsAdapter;
                if(adapter != null) {
                    adapter.setItems(result, false);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // On failure the error goes to handleError and action view 0 is made visible
                // again.
                handleError(res);

                if(actionBar != null) {
                    final View v = actionBar.getActionView(0);
                    if(v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /** Запрос деталей о выбранном адресе */
    private class PointDetailsLoader extends ApiRequest<String> {
        private final BindingItem point;

        public PointDetailsLoader(BindingItem p) {
            super(EditPointsAutocompleteActivity.this, String.class);
            this.point = p;
            registerRequest(this);
        }

        /**
         * A destroyed activity ignores the reply without unregistering. On success the server
         * string becomes the returned address, and details come from the point as the click path
         * left them.
         */
        @Override protected void onResult(String result, ApiResult res) {
            if(destroyed) {
                return;
            }

            unregisterRequest(this);
            setProgressVisible(false);

            if (res.success) {
                returnPoint(result, point);
            } else {
                Toaster.show(EditPointsAutocompleteActivity.this, R.string.ConnectionErrorText, false);
            }
        }
    }

    /** Обработчик заполнения пользователем номера дома */
    private class HouseNumberClickListener implements DialogInterface.OnClickListener {
        private final EditText input;
        private final BindingItem point;

        private HouseNumberClickListener(EditText input, BindingItem point) {
            this.input = input;
            this.point = point;
        }

        /**
         * Trims the typed number and stores it as the point's details, which returnPoint appends
         * to the title. Then it requests details with the address and that number.
         */
        @Override public void onClick(DialogInterface dialog, int which) {
            final BindingItem p = point;
            final String count = input.getText().toString().trim();
            p.details = count;
            setProgressVisible(true);
            new PointDetailsLoader(p).execute(p.address, count, "");
            hideProgress();
        }
    }

    /** Отложенный запуск загрузки адресов */
    private class DelayedSearchRunnable implements Runnable {
        private final int token;

        public DelayedSearchRunnable(int token) {
            this.token = token;
        }

        @Override public void run() {
            // Loads only if no later short edit and no destroy has raised searchToken since this
            // runnable was queued; for edits posting tokens 4 and 5 within 333 ms, only the
            // runnable holding 5 loads.
            if(searchToken == token) {
                loadSuggestions();
            }
        }
    }
}
