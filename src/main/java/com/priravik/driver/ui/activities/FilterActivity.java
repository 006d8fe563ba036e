/*
 * Lets the user pick tariff types in a list and saves the choice to the server. onCreate creates
 * an empty selectedTypes list. onPostCreate wires the save button and the list, then sends
 * GetTariffsTypes, whose result refills selectedTypes with the type ids whose status is "0" and
 * gives all entries to the adapter. Checking a row removes its id from selectedTypes, and
 * unchecking adds it once. Save sends the ids joined with commas as SetTariffsTypes; on success it
 * clears AppState.cachedTariffs and finishes.
 */
package com.priravik.driver.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.R;
import com.priravik.driver.app.AppState;
import com.priravik.driver.app.RequestResult;
import com.priravik.driver.common.analytics.Analytics;
import com.priravik.driver.common.analytics.AnalyticsEvent;
import com.priravik.driver.domain.network.http.requests.base.ActivityRequest;
import com.priravik.driver.domain.network.http.requests.base.BaseRequest;
import com.priravik.driver.presentation.adapters.TariffsAdapter;
import com.priravik.driver.presentation.widgets.ListDividerDecoration;
import com.priravik.driver.presentation.widgets.ToolbarController;
import com.priravik.driver.responses.CancelOptionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterActivity extends BaseActivity {
    TariffsAdapter adapter;
    RecyclerView listView;
    Button saveButton;
    List<String> selectedTypes;
    /**
     * Unchecking adds the id only if it is absent, so the list never holds duplicates, and logs
     * "cTariffFilterNO". An id already present is left as is and nothing is logged. Checking
     * removes the id, which is a no-op if absent, and always logs "cTariffFilterOK".
     */
    private TariffsAdapter.OnTariffClickListener tariffClickListener = new TariffsAdapter.OnTariffClickListener() {
        @Override
        public void onTariffClick(CancelOptionInfo cancelOptionInfo, boolean checked) {
            if (!checked) {
                if (!FilterActivity.this.selectedTypes.contains(cancelOptionInfo.typeId)) {
                    FilterActivity.this.selectedTypes.add(cancelOptionInfo.typeId);
                    Analytics.getInstance().logEvent("cTariffFilterNO", AnalyticsEvent.of("id", cancelOptionInfo.typeId));
                    return;
                }
                return;
            }
            FilterActivity.this.selectedTypes.remove(cancelOptionInfo.typeId);
            Analytics.getInstance().logEvent("cTariffFilterOK", AnalyticsEvent.of("id", cancelOptionInfo.typeId));
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.filter_tariff);
        // Created here, before onPostCreate sends the load request whose result clears and refills
        // it.
        this.selectedTypes = new ArrayList<>();
        Analytics.getInstance().logEvent("pTariffFilter");
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // When the layout isn't ready, no button, list or request is set up.
        if (!this.isReady) {
            return;
        }
        ToolbarController toolbarController = this.toolbarHelper;
        if (toolbarController != null) {
            toolbarController.setTitle(R.string.filter_tariffs);
        }
        Button button = (Button) findViewById(R.id.save);
        this.saveButton = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent("bTariffSave");
                // Progress is shown before the null check; selectedTypes is assigned in onCreate,
                // so the request is built in practice.
                FilterActivity.this.showProgress(true);
                if (FilterActivity.this.selectedTypes != null) {
                    ActivityRequest activityRequest = new ActivityRequest(FilterActivity.this, "SetTariffsTypes") {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            // For example, selected ids ["2", "5"] are sent as "2,5".
                            params.put("selectedTypes", TextUtils.join(",", FilterActivity.this.selectedTypes).toString());
                            return params;
                        }

                        @Override
                        public void onResult(String str, RequestResult requestResult) {
                            // On failure progress is hidden and the screen stays open for another
                            // try.
                            super.onResult(str, requestResult);
                            FilterActivity.this.showProgress(false);
                            if (!requestResult.success) {
                                return;
                            }
                            // On success the cached tariffs in AppState are dropped before the
                            // screen closes.
                            AppState.cachedTariffs.clear();
                            FilterActivity.this.finish();
                        }
                    };
                    FilterActivity.this.sendRequest(activityRequest);
                }
            }
        });
        this.listView = (RecyclerView) findViewById(R.id.listview);
        this.listView.setLayoutManager(new LinearLayoutManager(this));
        this.listView.addItemDecoration(new ListDividerDecoration(this, R.drawable.divider_flat, 1));
        TariffsAdapter tariffsAdapter = new TariffsAdapter(this.tariffClickListener);
        this.adapter = tariffsAdapter;
        this.listView.setAdapter(tariffsAdapter);
        // Sent after the adapter is attached, so the result can fill it.
        sendRequest(new TariffsTypesRequest());
    }

    private class TariffsTypesRequest extends BaseRequest<CancelOptionInfo[]> {
        TariffsTypesRequest() {
            super("GetTariffsTypes");
        }

        @Override
        public boolean onPrepare() {
            FilterActivity.this.showProgress(true);
            return super.onPrepare();
        }

        @Override
        public void onResult(CancelOptionInfo[] cancelOptionInfoArr, RequestResult requestResult) {
            if (FilterActivity.this.destroyed) {
                return;
            }
            FilterActivity.this.showProgress(false);
            if (!requestResult.success || cancelOptionInfoArr == null) {
                FilterActivity.this.showError(requestResult);
                return;
            }
            // Cleared first so a repeated load replaces the ids instead of adding to them.
            FilterActivity.this.selectedTypes.clear();
            // status "0" marks a tariff type that is switched off
            for (CancelOptionInfo cancelOptionInfo : cancelOptionInfoArr) {
                if ("0".equals(cancelOptionInfo.status)) {
                    FilterActivity.this.selectedTypes.add(cancelOptionInfo.typeId);
                }
            }
            if (FilterActivity.this.adapter != null) {
                FilterActivity.this.adapter.setItems(cancelOptionInfoArr, true);
            }
        }
    }
}
