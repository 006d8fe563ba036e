/*
 * Adapts a FragmentActivity into a no-argument Kotlin function that calls its onBackPressed, so
 * back navigation can be handed to code expecting a Function0, such as the toolbar setup. The
 * owner, name and signature overrides describe the referenced method to Kotlin reflection.
 */
package com.priravik.driver.feature.citymaps.online;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class BackPressedReference extends FunctionReference implements Function0 {

    @Override
    public Object invoke() {
        invokeBackPressed();
        return Unit.INSTANCE;
    }

    public final void invokeBackPressed() {
        ((FragmentActivity) receiver).onBackPressed();
    }

    BackPressedReference(FragmentActivity activity) {
        // Arity 0 matches Function0, and the activity is kept as the bound receiver that
        // invokeBackPressed casts back.
        super(0, activity);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(FragmentActivity.class);
    }

    @Override
    public final String getSignature() {
        return "onBackPressed()V";
    }

    @Override
    public final String getName() {
        return "onBackPressed";
    }
}
