/*
 * Lets the driver extend the arrival time of the current order, switching the title and label to
 * delivery wording when the order is a delivery. The field is prefilled with the first entry of
 * AppState.getDelays(). The keyboard's Send action, either Enter key and the button all run the
 * button's click handler. That handler reports a driver-late event, checks the order id and the
 * text, then sends an AddDelayRequest with both. The request's response closes the screen after
 * the base response handling.
 */
package com.priravik.driver.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priravik.R;
import com.priravik.driver.app.AppState;
import com.priravik.driver.app.Events;
import com.priravik.driver.app.RequestHost;
import com.priravik.driver.app.RequestResult;
import com.priravik.driver.app.ViewHelper;
import com.priravik.driver.core.analytics.Analytics;
import com.priravik.driver.network.api.requests.base.handlers.ActivityRequest;
import com.priravik.driver.misc.listeners.text.TextChangeWatcher;
import com.priravik.driver.responses.order.OrderInfo;
import com.priravik.driver.service.ServiceHelper;
import com.priravik.driver.views.controls.MessageHelper;

import java.util.HashMap;
import java.util.Map;

public class EditDelayActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.editdelay);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!isInitialized)
            return;

        // With no current order, isDelivery stays false and the arrival-time texts are used.
        OrderInfo currentOrder = (OrderInfo) AppState.currentOrder;
        boolean isDelivery = currentOrder != null && currentOrder.isDelivery();

        if (toolbar != null) {
            int titleId = isDelivery ? R.string.delivery_order_action_change_time : R.string.ArrivalTime;
            toolbar.setHeader(titleId);
        }


        final TextView labelLine = (TextView) findViewById(R.id.LabelDelay);
        int labelId = isDelivery ? R.string.delivery_order_edit_delay_label : R.string.ExtendArrivalBy;
        labelLine.setText(labelId);

        final EditText text = (EditText) findViewById(R.id.delay);

        // The delay list must hold at least one entry; its first value is cast to CharSequence and
        // shown as the default.
        text.setText((CharSequence) AppState.getDelays().get(0));
        text.requestFocus();
        // The cursor goes to the end of the prefilled value so typing extends it.
        text.setSelection(text.length());

        final Button extendButton = (Button) findViewById(R.id.extend);

        ViewHelper.styleViews(true, labelLine, text);
        ViewHelper.styleButton(extendButton);

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Routing through performClick keeps a single validation and send path for
                    // every way of confirming.
                    extendButton.performClick();
                    return true;
                }
                return false;
            }
        });

        text.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    // Only the key-down event clicks, so one Enter press sends once. Both down and
                    // up return true, so Enter never reaches the field.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        extendButton.performClick();
                    }
                    return true;
                }
                return false;
            }
        });

        text.addTextChangedListener(new TextChangeWatcher("cTimeActive"));

        extendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final EditDelayActivity activity = EditDelayActivity.this;
                final String orderId = AppState.orderId;

                // The late event is sent before any check, so it also goes out when the order is
                // cancelled or the field is empty.
                ServiceHelper.get(activity.getApplicationContext()).sendEvent(Events.EVENT_DRIVER_LATE);

                // An empty order id or "0" is treated as an order that was already cancelled.
                if (TextUtils.isEmpty(orderId) || "0".equals(orderId)) {
                    MessageHelper.showMessage(activity, R.string.ThisOrderIsAlreadyCanceled, false);
                    return;
                }

                final String delay = text.getText().toString().trim();
                // The text is trimmed first, so a value of only spaces counts as empty and the
                // driver is asked to enter a time.
                if (delay.length() <= 0) {
                    text.requestFocus();
                    text.setSelection(text.length());
                    MessageHelper.showMessage(activity, R.string.SpecifyTime, false);
                    return;
                }

                // The button stays disabled, since the screen finishes once the response arrives.
                extendButton.setEnabled(false);
                activity.showProgress(true);
                Analytics.getInstance().trackAction("sTimeActive");

                execute(new AddDelayRequest(activity, orderId, delay));
            }
        });
    }

    private class AddDelayRequest extends ActivityRequest {

        AddDelayRequest(RequestHost activity, String orderId, String delay) {
            // "AddDelay" is the request name; the order id and delay are kept for getParams.
            super(activity, "AddDelay", null, true);
            this.orderId = orderId;
            this.delay = delay;
        }

        private String orderId;
        private String delay;

        @Override
        public Map<String, String> getParams() {
            Map<String, String> p = new HashMap<>();
            p.put("ID", this.orderId);
            p.put("time", this.delay);
            // Common parameters are added last, so on a key clash they overwrite "ID" or "time".
            p.putAll(com.priravik.driver.data.CommonParams.get());
            return p;
        }

        @Override
        public void onResponse(String response, RequestResult requestResult) {
            final EditDelayActivity activity = EditDelayActivity.this;
            if (activity.destroyed)
                return;

            // The base handling runs first; the screen then finishes whether the request succeeded
            // or failed.
            super.onResponse(response, requestResult);

            activity.showProgress(false);
            activity.finish();
        }
    }

}
