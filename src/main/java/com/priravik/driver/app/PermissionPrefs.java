package com.priravik.driver.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * User choices about permissions and display. The permission answers are stored in preferences
 * (1 granted, 0 ask again with a rationale, -1 denied for good); the rest is kept in memory.
 */
public final class PermissionPrefs {
    private PermissionPrefs() {
    }

    public static int accountsPermissionState;
    public static int recordAudioState;
    public static boolean zonesFirst;
    public static boolean vibrationEnabled = true;
    public static boolean animationsEnabled = true;
    public static boolean panicMapEnabled = true;
    public static boolean needsResult;
    public static int theme;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("driver", Context.MODE_PRIVATE);
    }

    public static void setAccountsPermissionState(Context context, int state) {
        accountsPermissionState = state;
        prefs(context).edit().putInt("accounts_permission_state", state).apply();
    }

    public static void setRecordAudioState(Context context, int state) {
        recordAudioState = state;
        prefs(context).edit().putInt("record_audio_state", state).apply();
    }

    public static void saveSortOrder(SharedPreferences prefs) {
        if (prefs != null) {
            prefs.edit().putBoolean("zones_first", zonesFirst).apply();
        }
    }
}
