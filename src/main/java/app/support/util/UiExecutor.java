package app.support.util;

/** {@link support.ui.util.UiExecutor} under the name this package's callers use. */
public final class UiExecutor extends support.ui.util.UiExecutor {
    private UiExecutor() {
    }
}
