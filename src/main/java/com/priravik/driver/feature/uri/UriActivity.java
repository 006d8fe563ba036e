/*
 * Routes an incoming link and then always finishes itself. A missing or valid URI goes to the main
 * screen when AppState.loggedIn is set and to login otherwise, carrying the URI as intent data. A
 * URI that fails UriValidator opens UriNavigator's default target instead.
 */
package com.priravik.driver.feature.uri;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.priravik.driver.activities.LoginActivity;
import com.priravik.driver.app.AppState;
import com.priravik.driver.feature.uri.validation.UriValidator;
import com.priravik.driver.helpers.ActivityLauncher;
import com.priravik.driver.ui.activities.MainActivity;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class UriActivity extends AppCompatActivity {
    private final void handleIntentData() {
        Intent intent = getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        Uri data = intent.getData();
        // A null URI passes this check, so a launch with no data still reaches the main or login
        // screen.
        if (data == null || UriValidator.isValid(data)) {
            if (AppState.loggedIn) {
                Intent main = ActivityLauncher.createIntent(this, MainActivity.class, new Pair[0]);
                main.setData(data);
                // CLEAR_TOP reuses an existing instance of the target lower in the task and drops
                // the activities above it.
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
                return;
            }
            Intent login = ActivityLauncher.createIntent(this, LoginActivity.class, new Pair[0]);
            login.setData(data);
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(login);
            return;
        }
        UriNavigator.openDefault(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        handleIntentData();
        finish();
    }
}
