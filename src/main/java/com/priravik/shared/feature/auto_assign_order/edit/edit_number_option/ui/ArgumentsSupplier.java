/*
 * Lazily supplies a fragment's argument Bundle for navigation-argument parsing, failing with
 * `IllegalStateException` when it is missing.
 */
package com.priravik.shared.feature.auto_assign_order.edit.edit_number_option.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

public final class ArgumentsSupplier implements Function0 {
    final Fragment fragment;

    public ArgumentsSupplier(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Bundle invoke() {
        // Read on each call, so arguments set after construction are still seen.
        Bundle arguments = this.fragment.getArguments();
        if (arguments != null) {
            return arguments;
        }
        throw new IllegalStateException("Fragment " + this.fragment + " has null arguments");
    }
}
