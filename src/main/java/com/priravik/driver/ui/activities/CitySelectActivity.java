/*
 * Lets the driver pick a settlement from a filterable list. onPostCreate fills the list from
 * AppState.cities when they are fresh, otherwise it requests "Cities" and caches the result with
 * its load time. Tapping a city with a positive id locks the list, logs an analytics event and
 * sends a CityRequest. A response with a positive id saves the app state, the settlement and the
 * city id and name to preferences. It then either calls proceedToNext or finishes with RESULT_OK
 * and a force_update extra. On failure the list is unlocked so the driver can retry.
 */
package com.priravik.driver.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.priravik.R;
import com.priravik.driver.app.AppState;
import com.priravik.driver.app.DataItem;
import com.priravik.driver.app.RequestResult;
import com.priravik.driver.app.ViewHelper;
import com.priravik.driver.core.analytics.Analytics;
import com.priravik.driver.core.analytics.AnalyticsEvent;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.common.Features;
import com.priravik.driver.feature.flags.city.AfterCitySelectFeature;
import com.priravik.driver.network.api.requests.CityRequest;
import com.priravik.driver.network.api.requests.base.handlers.BaseRequest;
import com.priravik.driver.views.adapters.CityListAdapter;
import com.priravik.driver.misc.listeners.text.TextChangeWatcher;
import com.priravik.driver.responses.City;
import com.priravik.driver.responses.SettlementResponse;

import java.util.ArrayList;
import java.util.Collections;

public class CitySelectActivity extends BaseActivity {

    @Override
    protected void onDataReady(DataItem data) {

    }

    @Override
    protected void onDataCleared(DataItem data) {

    }

    /**
     * Метод, который необходимо вызывать для завершения действия успешно
     */
    @Override
    public void finishWithResult() {
        // Calls the base first, then reports RESULT_OK without a data intent, unlike the tap path,
        // which adds force_update.
        super.finishWithResult();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.actionbar_list);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // When the base has not finished initialising, nothing in this screen is set up.
        if (!isInitialized)
            return;

        if (toolbar != null) {
            toolbar.setTitleRes(R.string.human_settlement);
        }

        // This single list backs the adapter; both the cache path and the request fill it in place
        // and then call notifyDataSetChanged.
        final ArrayList<City> data = new ArrayList<>();

        final CityListAdapter<City> adapter = new CityListAdapter<>(this, data);

        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final City city = (City) parent.getItemAtPosition(position);
                // A position with no item yields null and is ignored.
                if (city == null)
                    return;

                final int cityid = city.id;
                // Cities with an id of 0 or below are not selectable.
                if (cityid > 0) {
                    // Disabling the list blocks a second tap while the request runs; it is
                    // re-enabled only on failure, because success leaves the screen.
                    parent.setEnabled(false);

                    AnalyticsEvent evt = new AnalyticsEvent();
                    if (AppState.currentCityId == cityid)
                        evt.put("st", 1);
                    evt.put("city_id", cityid);
                    Analytics.getInstance().trackEvent("cCity", evt);

                    showProgress(true);
                    BaseRequest request = new CityRequest(cityid, "manual_city") {
                        @Override
                        public void onResponse(SettlementResponse response, RequestResult requestResult) {
                            if (destroyed)
                                return;

                            // All three must hold; a successful call with no body or a
                            // non-positive id takes the error branch.
                            if (requestResult.success && response != null && response.id > 0) {
                                SharedPreferences prefs = getPrefs();
                                // The state, the settlement and the city keys are written to the
                                // same preferences.
                                AppState.saveState(prefs);
                                DriverHelper.saveSettlement(prefs, response, null, null);

                                SharedPreferences.Editor ed = prefs.edit();
                                // The id is stored as a string under "cityid".
                                ed.putString("cityid", String.valueOf(city.id));
                                ed.putString("cityname", city.name);
                                ed.apply();

                                if (Features.get(AfterCitySelectFeature.class).isEnabled())
                                    proceedToNext();
                                else {
                                    Intent intent = new Intent();
                                    intent.putExtra("force_update", true);
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }
                            } else {
                                showError(requestResult);
                                // Unlock the list and hide progress so the driver can pick again.
                                parent.setEnabled(true);
                                showProgress(false);
                            }
                        }
                    };
                    execute(request);
                }
            }
        });

        findViewById(R.id.filter_layout).setVisibility(View.VISIBLE);
        final EditText filter = (EditText) findViewById(R.id.filter);

        ViewHelper.styleEditText(filter);
        filter.setHint(R.string.action_search_title);
        filter.addTextChangedListener(new TextChangeWatcher("cSearchCity") {
            @Override
            public void afterTextChanged(Editable s) {
                // Each text change re-runs the adapter's filter over the full data list.
                adapter.getFilter().filter(s);
            }
        });

        // The cached array and its load time are read once, before the freshness check below.
        final City[] cities = AppState.cities;
        long citiesLoadedAt = AppState.citiesLoadedAt;

        // elapsedRealtime counts from boot and ignores wall-clock changes. For example, a list
        // loaded at 100000 ms is reused until now reaches 160000 ms. A load time later than now
        // also forces a request.
        final long now = SystemClock.elapsedRealtime();
        final BaseRequest citiesRequest = new BaseRequest<City[]>("Cities") {

            @Override
            public boolean onStart() {
                showProgress(true);
                return super.onStart();
            }

            @Override
            public void onResponse(City[] response, RequestResult requestResult) {
                if (destroyed)
                    return;

                showProgress(false);

                if (requestResult.success && response != null) {
                    // Each successful load replaces the shared cache and restarts its one-minute
                    // window.
                    AppState.cities = response;
                    AppState.citiesLoadedAt = SystemClock.elapsedRealtime();

                    data.clear();
                    Collections.addAll(data, response);

                    adapter.notifyDataSetChanged();

                    filter.setEnabled(true);
                } else {
                    showError(requestResult);
                }
            }
        };

        // cached cities are reused for one minute
        if (cities != null && cities.length > 0 && citiesLoadedAt <= now && now <= citiesLoadedAt + 60 * 1000) {
            data.clear();
            Collections.addAll(data, cities);

            adapter.notifyDataSetChanged();

            // On both paths the search field is enabled only once the list holds cities.
            filter.setEnabled(true);
        } else {
            execute(citiesRequest);
        }
    }

}
