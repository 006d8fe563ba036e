/*
 * Inflates the support screen's view binding from a LayoutInflater as a one-argument function, and
 * the shared INSTANCE is passed to ActivityExt.setContentBinding.
 */
package com.quararo.support;

import android.view.LayoutInflater;

import com.priravik.screen.support_impl.databinding.ActivitySupportBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class Inflater extends Lambda<ActivitySupportBinding> implements Function1<LayoutInflater, ActivitySupportBinding> {

    public static final Inflater INSTANCE = new Inflater();

    Inflater() {
        super(1);
    }

    @Override
    public final ActivitySupportBinding invoke(LayoutInflater layoutInflater) {
        return ActivitySupportBinding.inflate(layoutInflater);
    }
}
