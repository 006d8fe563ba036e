package com.priravik.driver.presentation.adapters.listeners;

import com.priravik.driver.responses.CancelOptionInfo;

/** A click on a shift tariff of the list. */
public interface ShiftClickListener {
    void onItemClick(CancelOptionInfo info);
}
