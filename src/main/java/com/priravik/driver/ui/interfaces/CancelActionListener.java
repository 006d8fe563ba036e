package com.priravik.driver.ui.interfaces;

/** The cancel screen's send action, as the list's comment field's "done" asks for it. */
public interface CancelActionListener {
    void onCancelClicked();
}
