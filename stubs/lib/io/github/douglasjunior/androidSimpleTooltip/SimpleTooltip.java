/*
 * Stand-in for the android-simple-tooltip library (io.github.douglasjunior.androidSimpleTooltip),
 * which no registry serves: the members the app calls. The tooltip is a plain PopupWindow with the
 * content view (its text set) shown above the anchor; arrow and animation settings are kept but
 * not drawn.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class SimpleTooltip {
    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final Builder builder;
    private PopupWindow popup;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void show() {
        if (isShowing() || builder.anchorView == null || builder.anchorView.getWindowToken() == null) return;
        if (builder.contentView instanceof TextView && builder.textRes != 0) ((TextView) builder.contentView).setText(builder.textRes);
        int pad = builder.padding;
        builder.contentView.setPadding(pad, pad, pad, pad);
        popup = new PopupWindow(builder.contentView, -2, -2, false);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(() -> {
            if (builder.onDismissListener != null) builder.onDismissListener.onDismiss(this);
        });
        popup.showAsDropDown(builder.anchorView, 0, -builder.anchorView.getHeight() * 2);
    }

    public void dismiss() {
        if (popup != null) popup.dismiss();
    }

    public static final class Builder {
        private final Context context;
        private View anchorView;
        private View contentView;
        private int textRes;
        private int gravity;
        private int arrowColor;
        private int arrowHeight;
        private int arrowWidth;
        private int padding;
        private boolean animated = true;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View view) { anchorView = view; return this; }

        public Builder contentView(View view) { contentView = view; return this; }

        public Builder text(int textRes) { this.textRes = textRes; return this; }

        /**
         * In this stub the gravity is stored but never read, so the tooltip always opens above the
         * anchor. The library instead places the tooltip on the side of the anchor that the
         * gravity names.
         */
        public Builder gravity(int gravity) { this.gravity = gravity; return this; }

        public Builder arrowColor(int color) { arrowColor = color; return this; }

        public Builder arrowHeight(int height) { arrowHeight = height; return this; }

        public Builder arrowWidth(int width) { arrowWidth = width; return this; }

        public Builder padding(int padding) { this.padding = padding; return this; }

        public Builder animated(boolean animated) { this.animated = animated; return this; }

        public Builder onDismissListener(OnDismissListener listener) { onDismissListener = listener; return this; }

        public SimpleTooltip build() {
            if (contentView == null) contentView = new TextView(context);
            return new SimpleTooltip(this);
        }
    }
}
