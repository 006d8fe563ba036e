/*
 * Lists shift tariffs fetched with "GetSmenaTariffs" and lets the driver buy one with "BuySmena"
 * after a confirmation dialog. onCreate builds the adapter, whose click listener opens that
 * dialog, and onPostCreate starts the first load; both return early when the user is not
 * authorized. Once a purchase request answers, the tariff list is fetched again. onDestroy nulls
 * the adapter, and the load result checks for that before using it.
 */
package com.priravik.driver.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.R;
import com.priravik.driver.app.AppState;
import com.priravik.driver.app.RequestResult;
import com.priravik.driver.feature.dialog.builder.AlertDialogBuilder;
import com.priravik.driver.network.api.client.requests.base.ActivityRequest;
import com.priravik.driver.network.api.client.requests.base.BaseRequest;
import com.priravik.driver.presentation.adapters.ShiftAdapter;
import com.priravik.driver.presentation.adapters.listeners.ShiftClickListener;
import com.priravik.driver.presentation.common.ListDividerDecoration;
import com.priravik.driver.responses.CancelOptionInfo;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/*
 * Покупка смены
 */

public class ShiftPurchaseActivity extends BaseActivity
{

    public static void launch(Context context)
    {
        Intent intent = new Intent(context, ShiftPurchaseActivity.class);
        context.startActivity(intent);
    }

    private ShiftAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout is set before the authorization check, so an unauthorized screen still shows
        // its layout but has no adapter or list wiring.
        setContentLayout(R.layout.actionbar_recyclerview);

        if (!isAuthorized) return;

        adapter = new ShiftAdapter(new ShiftClickListener()
        {
            @Override
            public void onItemClick(final CancelOptionInfo info)
            {
                // The message is built from the tariff's name and price and the app-wide currency.
                String message = getString(R.string.BuyShiftForPriceTextFmt,
                        info.name, info.price, AppState.getCurrency());

                AlertDialogBuilder dialog = new AlertDialogBuilder(ShiftPurchaseActivity.this);
                dialog.setTitle(R.string.Shift);
                dialog.setMessage(message);
                dialog.setPositiveButton(R.string.Yes);
                dialog.setPositiveClickListener(new Function0<Unit>()
                {
                    @Override
                    public Unit invoke()
                    {
                        // The purchase runs only from the dialog's positive button, with the
                        // tapped tariff captured from the enclosing click.
                        executeRequest(new ActivityRequest(ShiftPurchaseActivity.this, "BuySmena")
                        {
                            @Override
                            public Map<String, String> getParams()
                            {
                                Map<String, String> params = new HashMap<String, String>();
                                // Only the tariff id is sent.
                                params.put("ID", info.id);
                                return params;
                            }

                            @Override
                            public void onResult(String result, RequestResult requestResult)
                            {
                                if (isDestroyed)
                                {
                                    return;
                                }

                                // The base ActivityRequest handling runs first, and then the list
                                // reloads after any answer, whether it succeeded or not.
                                super.onResult(result, requestResult);

                                loadShiftTariffs();
                            }

                        });

                        return null;
                    }
                });
                dialog.setNegativeButton(R.string.No);
                dialog.show();
            }
        });

        RecyclerView listview = (RecyclerView) findViewById(R.id.listview);

        listview.setLayoutManager(new LinearLayoutManager(this));
        listview.addItemDecoration(new ListDividerDecoration(this, R.drawable.divider_flat, 1));
        listview.setAdapter(adapter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        adapter = null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        if (!isAuthorized) return;

        if (toolbarController != null)
        {
            toolbarController.setSubtitle(R.string.BuyShifts);
        }

        loadShiftTariffs();
    }

    private void loadShiftTariffs()
    {
        BaseRequest<CancelOptionInfo[]> request = new BaseRequest<CancelOptionInfo[]>("GetSmenaTariffs")
        {
            @Override
            public boolean onPrepare()
            {
                showProgress(true);
                return super.onPrepare();
            }

            @Override
            public void onResult(CancelOptionInfo[] result, RequestResult requestResult)
            {
                if (isDestroyed)
                {
                    return;
                }

                showProgress(false);

                // On failure the error is handled and the adapter keeps whatever items it already
                // had.
                if (!requestResult.success || result == null)
                {
                    handleError(requestResult);
                    return;
                }

                // The adapter is null after onDestroy, so a late result cannot touch a discarded
                // list.
                if (adapter != null)
                {
                    adapter.setItems(result, true);
                    // The full data-set refresh redraws every row after the items are replaced.
                    adapter.notifyDataSetChanged();
                }
            }
        };

        executeRequest(request);
    }
}
