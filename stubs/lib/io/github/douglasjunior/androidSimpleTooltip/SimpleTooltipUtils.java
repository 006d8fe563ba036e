/* Stand-in for android-simple-tooltip's SimpleTooltipUtils (see SimpleTooltip): the member the app calls. */
package io.github.douglasjunior.androidSimpleTooltip;

import android.widget.TextView;

public final class SimpleTooltipUtils {
    private SimpleTooltipUtils() {
    }

    public static void setTextAppearance(TextView view, int style) {
        view.setTextAppearance(style);
    }
}
