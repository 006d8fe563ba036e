/*
 * Builds command results: success() marks a 200 success, failure() keeps the throwable's message
 * and flags ServerException as a 500 server fault, and getErrorMessage picks a localized string
 * from that flag.
 */
package com.priravik.driver.feature.commandinvoker.command.common.request;

import Fj.ErrorMessages;

import android.content.Context;

import androidx.annotation.NonNull;

import r9.ServerException;

public class EventArgs {

    public boolean Success;
    public int StatusCode;
    public boolean ServerFault;
    public String exception;

    @NonNull
    public static EventArgs failure(@NonNull Throwable throwable) {
        final EventArgs e = new EventArgs();
        e.exception = throwable.getMessage();
        // Any other throwable leaves StatusCode at 0 and ServerFault false, so getErrorMessage
        // falls back to GenericError.
        if (throwable instanceof ServerException) {
            e.StatusCode = 500;
            e.ServerFault = true;
        }
        return e;
    }

    @NonNull
    public static EventArgs success() {
        final EventArgs e = new EventArgs();
        e.Success = true;
        e.StatusCode = 200;
        return e;
    }

    @NonNull
    public String getErrorMessage(@NonNull Context context) {
        return context.getString(ServerFault ? ErrorMessages.ServerError : ErrorMessages.GenericError);
    }
}
