/*
 * Startup initializer that, given an Application context, waits for an activity-created event and
 * then registers the dialog wrapper's activity lifecycle callbacks on that Application; it
 * declares no dependencies and returns a unit value.
 */
package com.priravik.shared.feature.order_status_panel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import dialog.ShowDialogWrapperCallbacks;

import startup.AppInitializer;

import java.util.List;

import unit.UnitValue;

import collections.Lists;

import lifecycle.ActivityCallbacks;

public final class ShowDialogWrapperInitializer implements AppInitializer {
    public void attach(Context context) {
        Application application;
        // Any other context, such as an Activity, leaves this null, so nothing gets registered.
        if (context instanceof Application) {
            application = (Application) context;
        } else {
            application = null;
        }
        // Lifecycle callbacks can only be registered through an Application context
        if (application != null) {
            // The lambda needs an effectively final variable, and `application` is assigned in two
            // branches.
            Application app = application;
            ActivityCallbacks.doOnActivityCreated(context, (activity, savedState) ->
                    registerDialogCallbacks(app, context, (Activity) activity, (Bundle) savedState));
        }
    }

    private static final UnitValue registerDialogCallbacks(Application application, Context context, Activity activity, Bundle bundle) {
        // Each call registers a new callback object.
        application.registerActivityLifecycleCallbacks(ShowDialogWrapperCallbacks.create(context));
        return UnitValue.INSTANCE;
    }

    @Override
    public List getDependencies() {
        // An empty list places no ordering requirement on other initializers.
        return Lists.emptyList();
    }

    @Override
    public Object initialize(Context context) {
        attach(context);
        return UnitValue.INSTANCE;
    }
}
