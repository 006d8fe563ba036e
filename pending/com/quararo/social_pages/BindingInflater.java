package com.quararo.social_pages;

import android.view.LayoutInflater;

import nu.Function1;

import ou.FunctionReferenceImpl;
import ou.Intrinsics;

import po.ActivitySocialPagesBinding;

/**
 * Inflates the screen binding.
 */
final class BindingInflater extends FunctionReferenceImpl
        implements Function1<LayoutInflater, ActivitySocialPagesBinding> {
    /**
     * Function reference to ActivitySocialPagesBinding.inflate with one parameter, handed to
     * ActivityHelper.setContentBinding.
     */
    public static final BindingInflater INSTANCE = new BindingInflater();

    BindingInflater() {
        super(
                1,
                ActivitySocialPagesBinding.class,
                "inflate",
                "inflate(Landroid/view/LayoutInflater;)Lcom/priravik/screen/social_pages_impl/databinding/ActivitySocialPagesBinding;",
                0
        );
    }

    @Override
    public final ActivitySocialPagesBinding invoke(LayoutInflater p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        // Inflates the screen layout with no parent.
        return ActivitySocialPagesBinding.inflate(p0);
    }
}
