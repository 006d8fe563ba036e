package com.priravik.driver.util;

import java.util.TimerTask;

/** A repeating task of {@link TimerHelper}, run every [period] ms; its work is {@link #runTask}. */
public abstract class TimerTaskBase extends TimerTask {
    protected final long period;

    protected TimerTaskBase(long period) {
        this.period = period;
    }

    public abstract void runTask();

    @Override
    public final void run() {
        runTask();
    }
}
