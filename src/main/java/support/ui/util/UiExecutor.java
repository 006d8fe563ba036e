package support.ui.util;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public final class UiExecutor {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private UiExecutor() {
    }

    /** Queues the task to run later on the main thread, even when called from it. */
    public static void post(Runnable task) {
        handler.post(task);
    }
}
