package com.priravik.driver.ui.utils;

import android.content.DialogInterface;

/** A message dialog: its text and what OK does. */
public class DialogParams {
    public String title;
    public String message;
    public DialogInterface.OnClickListener okListener;
}
