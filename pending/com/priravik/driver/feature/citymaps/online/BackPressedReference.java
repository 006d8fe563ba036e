package com.priravik.driver.feature.citymaps.online;

import androidx.fragment.app.FragmentActivity;

import n.a0.d.a0;
import n.a0.d.k_2;
import n.f0.c;
import n.u;

/**
 * Zero-argument callback used as the toolbar navigation action. Calling a() triggers
 * onBackPressed. m() and j() name that target method.
 */
final class BackPressedReference extends k_2 implements n.a0.c.a {

    @Override
    public Object a() {
        invokeBackPressed();
        return u.a;
    }

    public final void invokeBackPressed() {
        ((FragmentActivity) b_3).onBackPressed();
    }

    BackPressedReference(FragmentActivity activity) {
        super(0, activity);
    }

    @Override
    public final c k() {
        return a0.b(FragmentActivity.class);
    }

    @Override
    public final String m() {
        return "onBackPressed()V";
    }

    @Override
    public final String j() {
        return "onBackPressed";
    }
}
