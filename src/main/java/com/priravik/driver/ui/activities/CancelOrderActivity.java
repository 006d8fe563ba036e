/*
 * Lets the driver pick a cancel reason for one order, optionally add a comment, and send the
 * cancellation. onCreate rejects an empty or "0" order id before any layout is set, then builds
 * the views and requests the reasons for that order. Picking a row in CancelTypesAdapter updates
 * the description, the call-client button and the single selected reason. The cancel button or
 * onCancelClicked then runs submitCancel, which checks the reason and comment before
 * SendCancelHelper posts them. The server's reply is shown in a dialog whose OK closes the screen,
 * and failures close it through a message.
 */
package com.priravik.driver.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApiResponse;
import com.priravik.driver.app.AppSettings;
import com.priravik.driver.app.Fonts;
import com.priravik.driver.app.RequestListener;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.feature.optionsEdit.OptionsEditActivity;
import com.priravik.driver.model.CancelReason;
import com.priravik.driver.ui.adapters.CancelTypesAdapter;
import com.priravik.driver.ui.interfaces.CancelActionListener;
import com.priravik.driver.ui.utils.DialogParams;
import com.priravik.driver.ui.utils.DividerDecoration;
import com.priravik.driver.ui.utils.Messages;
import com.priravik.driver.util.analytics.Analytics;
import com.priravik.driver.util.analytics.events.EventParams;

import java.util.Arrays;

public class CancelOrderActivity
        extends BaseActivity
        implements
        CancelTypesAdapter.CancelTypeListener,
        CancelActionListener {

    /**
     * Comes from the "order_id" extra set by start. It must be numeric for the options link, which
     * parses it with Long.parseLong.
     */
    private String orderId;

    private Button cancelButton;
    private TextView descriptionView;
    private Button callButton;

    private CancelTypesAdapter adapter;
    /**
     * The one reason currently marked as selected; its comment is the one sent with the
     * cancellation.
     */
    private CancelReason selectedReason = null;

    public static void start(Context context, String orderId) {
        context.startActivity(new Intent(context, CancelOrderActivity.class)
                .putExtra("order_id", orderId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderId = getIntent().getStringExtra("order_id");
        // An order id that is null, "" or "0" means there is nothing to cancel, so the screen
        // closes before the layout is inflated.
        if (TextUtils.isEmpty(orderId) || "0".equals(orderId)) {
            Messages.show(this, R.string.ThisOrderIsAlreadyCanceled, false);
            finish();
            return;
        }

        setLayout(R.layout.cancel);
        // setupViews and the load run only when the base layout setup succeeded.
        if (!ready) return;

        setupViews();

        loadCancelTypes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelButton = null;
        descriptionView = null;
        callButton = null;

        orderId = null;
        selectedReason = null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(!ready) return;

        if(toolbar != null) {
            toolbar.setTitleRes(R.string.CancelOrder);
        }
    }

    @Override
    public void onError(ApiResponse response) {
        // Any request error closes the screen unless the global AppSettings.ignoreErrors flag is
        // set.
        if (!AppSettings.ignoreErrors) {
            finish();
        }
    }

    @Override
    public void onCancelTypeSelected(CancelReason cancelType) {
        // A reason without a description clears the text.
        if (!TextUtils.isEmpty(cancelType.description)) {
            descriptionView.setText(cancelType.description);
        } else {
            descriptionView.setText("");
        }

        // The call button is shown only for reasons whose canCallClient returns true.
        ru.priravik.tools.ViewUtils.setVisible(callButton, cancelType.canCallClient());

        // The previous reason is unselected and its comment wiped. Switching from reason A to B
        // and back to A therefore starts A with an empty comment.
        if (selectedReason != null) {
            selectedReason.setSelected(false);
            selectedReason.setComment("");
        }
        cancelType.setSelected(true);
        // Redraws every row so that both the old and the new selection marks update.
        adapter.notifyDataSetChanged();

        selectedReason = cancelType;
    }

    @Override
    public void onCancelClicked() {
        submitCancel();
    }

    private void setupViews() {
        RecyclerView cancelTypeList = (RecyclerView) findViewById(R.id.cancelTypeList);
        cancelTypeList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new CancelTypesAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Long.parseLong throws NumberFormatException for a non-numeric id; the onCreate
                // check only rules out empty ids and "0".
                OptionsEditActivity.start(CancelOrderActivity.this, Long.parseLong(orderId));
            }
        });
        cancelTypeList.setAdapter(adapter);
        cancelTypeList.addItemDecoration(new DividerDecoration(getActivityContext(), R.drawable.divider_flat, 1));

        callButton = (Button) findViewById(R.id.call2client);
        // The call listener gets the same order id and the phone number held in
        // AppSettings.callPhone.
        callButton.setOnClickListener(new CallClientListener(orderId, AppSettings.callPhone, false));

        descriptionView = (TextView) findViewById(R.id.Description);

        cancelButton = (Button) findViewById(R.id.Cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown while submitting becomes a generic retry message instead of
                // ending the screen.
                try {
                    submitCancel();
                } catch (Throwable throwable) {
                    showMessage(R.string.ErrorTryAgain, false);
                }
            }
        });

        TextView selectReasonText = (TextView) findViewById(R.id.selectReason);
        Fonts.applyTextFont(true, new TextView[]{selectReasonText, descriptionView});
        Fonts.applyButtonFont(new TextView[]{cancelButton});
    }

    private void loadCancelTypes() {
        showLoading(true);
        // Reasons are fetched for this order only, so the list shown depends on orderId.
        new CancelOrderActivity.LoadCancelTypesHelper(this).requestCancelReasons(orderId);
    }

    private void submitCancel() {
        // A missing selection, or a reason with an empty id, asks the user to pick a reason. A
        // required comment left empty asks for the comment. Only then is the request sent.
        if (selectedReason == null || TextUtils.isEmpty(selectedReason.id)) {
            showMessage(R.string.SelectReasonText, false);
        } else {
            String enteredComment = selectedReason.getComment();
            if (selectedReason.isCommentRequired() && TextUtils.isEmpty(enteredComment)) {
                showMessage(R.string.EnterComment, false);
            } else {
                new CancelOrderActivity.SendCancelHelper(this).send(orderId, selectedReason);
            }
        }
    }

    private void showMessage(int res, boolean finish) {
        Messages.show(this, res, finish);
    }

    private void showErrorDialog(String message) {
        DialogParams dialog = new DialogParams();
        dialog.message = message;
        dialog.okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        };
        showDialog(dialog);
    }

    private class LoadCancelTypesHelper extends DriverHelper<CancelReason[]> {

        LoadCancelTypesHelper(RequestListener listener) {
            super(listener, CancelReason[].class);

            register(this);
            showLoading(true);
        }

        @Override
        protected void onResult(CancelReason[] cancelReasons, ApiResponse response) {
            // Results that arrive after destruction are dropped without unregistering or touching
            // any views.
            if (destroyed) {
                return;
            }

            unregister(this);
            showLoading(false);

            // A non-null list replaces the adapter's reasons; a failed response or a null body
            // goes to handleError.
            if (response.success && cancelReasons != null) {
                if (adapter != null) {
                    adapter.setReasons(Arrays.asList(cancelReasons));
                }
            } else {
                handleError(response);
            }
        }
    }

    private class SendCancelHelper extends DriverHelper<String> {

        SendCancelHelper(RequestListener ctx) {
            super(ctx, String.class);
        }

        @Override
        protected void onResult(String messageReply, ApiResponse response) {
            if (destroyed) {
                return;
            }

            unregister(this);
            showLoading(false);
            // Re-enabled for every result, so after a failed send the user can try again if the
            // screen stays open.
            ru.priravik.tools.ViewUtils.setEnabled(cancelButton, true);
            if (response.success && messageReply != null) {
                showErrorDialog(messageReply);
            } else {
                // Any failure, or a null reply, shows the server fault text with finish set to
                // true.
                showMessage(R.string.ServerFaultText, true);
            }
        }

        /**
         * The order of steps matters. The reason id is logged first, then the helper registers,
         * the loader shows and the cancel button is disabled before the request goes out. This
         * stops the button from sending again while the request is in flight.
         */
        void send(String orderId, CancelReason reason) {
            final String reasonId = reason.id;
            Analytics.getInstance().logEvent("sOrderCancel", EventParams.of("id", reasonId));

            register(this);
            showLoading(true);
            ru.priravik.tools.ViewUtils.setEnabled(cancelButton, false);

            requestCancelOrder(orderId, reasonId, reason.getComment());
        }
    }
}
