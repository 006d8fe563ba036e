/*
 * Supplies one shared function object that turns a LayoutInflater into the screen's root view
 * binding; SocialPagesActivity passes INSTANCE to setContentBinding in onCreate and stores what
 * comes back.
 */
package com.quararo.social_pages;

import android.view.LayoutInflater;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

import com.priravik.screen.social_pages_impl.databinding.ActivitySocialPagesBinding;

/**
 * Inflates the screen binding.
 */
final class BindingInflater extends Lambda<ActivitySocialPagesBinding>
        implements Function1<LayoutInflater, ActivitySocialPagesBinding> {
    public static final BindingInflater INSTANCE = new BindingInflater();

    BindingInflater() {
        // Arity 1 matches the single LayoutInflater argument that invoke takes.
        super(1);
    }

    @Override
    public final ActivitySocialPagesBinding invoke(LayoutInflater p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        return ActivitySocialPagesBinding.inflate(p0);
    }
}
