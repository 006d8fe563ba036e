package support.ui.util;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread; the other packages' UiExecutor names are this class. */
public class UiExecutor {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    protected UiExecutor() {
    }

    /** Queues the task to run later on the main thread, even when called from it. */
    public static void post(Runnable task) {
        handler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }

    /** Runs the task now when called on the main thread, else queues it there. */
    public static void execute(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
