package com.priravik.driver.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

/**
 * Calls the client of the order: the dialer opens with the dispatch number that connects the
 * driver to the order's client ("phone,orderId"; just the order's client line without a number).
 */
public class CallClientListener implements View.OnClickListener {
    private final String orderId;
    private final String phone;
    private final boolean direct;

    public CallClientListener(String orderId, String phone, boolean direct) {
        this.orderId = orderId;
        this.phone = phone;
        this.direct = direct;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(phone)) return;
        String number = direct ? phone : phone + "," + orderId;
        v.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
    }
}
