/*
 * Shows the driver's surveys in a list and opens a tapped survey's url in a web view. start passes
 * a "title" extra, which onPostCreate puts on the toolbar. onPostCreate then attaches an adapter
 * over an empty list and calls loadSurveys, whose "GetDriverSurveys" request fills that adapter or
 * shows the error.
 */
package com.priravik.driver.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.priravik.driver.network.api.requests.base.handlers.BaseRequest;
import com.priravik.driver.views.adapters.SurveyListAdapter;
import com.priravik.driver.app.RequestResult;
import com.priravik.driver.responses.CancelOptionInfo;

import java.util.ArrayList;

public class AdmSurveysActivity extends BaseListActivity<SurveyListAdapter<CancelOptionInfo>> {

    /**
     * A null context is ignored and no activity is launched.
     */
    public static void start(Context who, String title) {
        if (who != null) {
            who.startActivity(
                    new Intent(who, AdmSurveysActivity.class)
                            .putExtra("title", title));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (toolbar != null) {
            toolbar.setTitle(getIntent().getStringExtra("title"));
        }

        // The adapter must exist before loadSurveys runs, because the response handler writes into
        // it.
        adapter = new SurveyListAdapter<>(this, new ArrayList<CancelOptionInfo>(), new SurveyClickListener());
        listView.setAdapter(adapter);

        loadSurveys();
    }

    @Override
    protected void loadSurveys() {
        super.loadSurveys();

        execute(new BaseRequest<CancelOptionInfo[]>("GetDriverSurveys") {
            @Override
            public boolean onStart() {
                showProgress(true);
                return super.onStart();
            }

            @Override
            public void onResponse(CancelOptionInfo[] response, RequestResult requestResult) {
                // The response can arrive after the activity is destroyed, and returning here
                // avoids touching its views.
                if (destroyed)
                    return;

                showProgress(false);

                if (requestResult.success) {
                    // On success the adapter contents are replaced by the returned survey array.
                    if (adapter != null)
                        adapter.setItems(response, true);
                } else {
                    showError(requestResult);
                }
            }
        });

    }

    private class SurveyClickListener implements SurveyListAdapter.OnSurveyClickListener {

        @Override
        public void onSurveyClick(CancelOptionInfo cancelOptionInfo) {
            // The survey's own url and showTitle flag decide the page and whether the web view
            // shows a title.
            WebViewActivity.open(AdmSurveysActivity.this, cancelOptionInfo.url, cancelOptionInfo.showTitle);
        }
    }
}
