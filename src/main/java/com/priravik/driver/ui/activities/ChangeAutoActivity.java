/*
 * Lets the driver choose one car from a list and submit it as the current one. onPostCreate sets
 * up the list and the save button, then loads the cars through LoadAutosHelper. AutoAdapter
 * reports each pick through its select listener, which only records selectedAuto. Pressing save
 * sends requestChangeAuto for the recorded car's id through a one-off helper. The screen returns
 * RESULT_OK and closes only when the server's status reports success.
 */
package com.priravik.driver.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.priravik.driver.R;
import com.priravik.driver.app.ApiResponse;
import com.priravik.driver.app.RequestListener;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.domain.model.StatusResponse;
import com.priravik.driver.model.AutoItem;
import com.priravik.driver.ui.adapters.AutoAdapter;
import com.priravik.driver.ui.utils.DividerDecoration;
import com.priravik.driver.ui.utils.Messages;
import com.priravik.driver.util.analytics.Analytics;
import com.priravik.driver.util.analytics.events.EventParams;

public class ChangeAutoActivity extends BaseActivity implements RequestListener {

    private RecyclerView recyclerView;
    private AutoAdapter adapter;
    private Button saveButton;

    /**
     * Null until the user taps a car; save does nothing while it stays null.
     */
    private AutoItem selectedAuto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.change_auto_activity);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Stops before any view setup when the base layout did not finish.
        if(!super.ready) return;

        if (super.toolbar != null) {
            super.toolbar.showTitleRes(R.string.SelectAuto);
        }

        recyclerView = (RecyclerView)findViewById(R.id.list_auto);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.divider_flat, 1));

        adapter = new AutoAdapter(new AutoAdapter.AutoSelectListener() {
            @Override
            public void onAutoSelected(AutoItem autoItem) {
                selectedAuto = autoItem;
            }
        });

        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        saveButton = (Button)findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedAuto == null) return;

                showLoading(true);
                // A fresh anonymous helper is built for each press of save and carries the
                // selected car's id to the server.
                new DriverHelper<StatusResponse>(ChangeAutoActivity.this, StatusResponse.class) {
                    @Override
                    protected void onResult(StatusResponse statusResponse, ApiResponse response) {
                        // Skips results that arrive after the activity was destroyed.
                        if (destroyed) return;

                        showLoading(false);

                        // A successful transport still needs statusResponse.getSuccess() before
                        // the screen closes. Otherwise the screen stays open, shows the server
                        // message if there is one, and another car can be chosen.
                        if(response.success) {
                            Analytics.getInstance().logEvent("wSystemNotifications", EventParams.of("id", 7));
                            if (!TextUtils.isEmpty(statusResponse.getMessage())) {
                                Messages.show(ChangeAutoActivity.this, statusResponse.getMessage(), false);
                            }

                            if(statusResponse.getSuccess()) {
                                setResult(RESULT_OK);
                                finish();
                            }

                        } else {
                            // Failed requests go to the base error handler, and the screen stays
                            // open.
                            handleError(response);
                        }
                    }
                }.requestChangeAuto(selectedAuto.id);
            }
        });

        loadAutos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadAutos() {
        showLoading(true);
        // The helper registers itself in its constructor and unregisters when its result comes
        // back.
        new LoadAutosHelper(this, com.priravik.driver.model.AutoItem[].class).requestAutos();
    }

    private class LoadAutosHelper extends DriverHelper<AutoItem[]> {

        LoadAutosHelper(RequestListener listener, Class<com.priravik.driver.model.AutoItem[]> cls) {
            super(listener, cls);
            register(this);
        }

        @Override
        protected void onResult(AutoItem[] autoItems, ApiResponse response) {
            unregister(this);

            // Save is enabled only after a list has arrived. On a null result the loader is hidden
            // and the error is shown.
            showLoading(false);
            if (autoItems != null) {
                adapter.setAutos(autoItems, true);

                saveButton.setEnabled(true);
            } else {
                handleError(response);
            }
        }
    }
}
