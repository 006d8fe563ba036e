/*
 * Decorates action-bar titles with status text read from AppState and scales the title view's text
 * by AppConfig.textScale. setTitle and applyTitle pass the text through buildTitle, which gets its
 * parenthesised detail from a shared, replaceable TitleFactory, while setTitleRaw bypasses that
 * step. applyTitle and setTitleIfChanged also skip the update when the trimmed current title
 * already matches. The constructor inflates an extra foreground layout next to the title view and
 * then calls refreshTitleView, which can be called again to reapply the scale starting from the
 * original size.
 */
package com.priravik.driver.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;
import com.priravik.driver.R;
import com.priravik.driver.app.AppConfig;
import com.priravik.driver.app.AppState;
import com.priravik.driver.app.ViewUtils;

public class PriravikActionBar extends ActionBar {
    /**
     * Public and static so that a single factory, replaceable by assigning a subclass, serves
     * every bar; it is created lazily by getTitleFactory.
     */
    public static TitleFactory titleFactory;

    public static class TitleFactory {
        /**
         * Positive modes give null. Mode 0 with a status other than EMPTY or PAUSED gives the
         * status info plus the status name when there is one. Every other case, including the
         * default mode -1, gives the status info alone.
         */
        public String getStatusDetail(int statusMode) {
            String result;
            if (statusMode > 0) {
                result = null;
            } else {
                if (statusMode >= 0) {
                    final String status = AppState.currentStatus;
                    if (!"EMPTY".equals(status) && !"PAUSED".equals(status)) {
                        final String statusName = AppState.currentStatusName;
                        return AppState.getStatusInfo() +
                                (TextUtils.isEmpty(statusName) ? "" : ", " + statusName);
                    }
                }
                result = AppState.getStatusInfo();
            }
            return result;
        }
    }

    /**
     * Title text size in pixels before any scaling; 0 means refreshTitleView has not run yet.
     */
    private float savedTextSize;

    public PriravikActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            setTitleRaw("Example Action Bar");
        } else {
            final TextView titleView = getTitleView();
            final ViewParent parent = titleView.getParent();
            if (parent instanceof ViewGroup) {
                final ViewGroup parentGroup = (ViewGroup) parent;
                final View rootView = LayoutInflater.from(context)
                        .inflate(R.layout.actionbar_foreground, parentGroup, false);
                boolean addRoot = true;
                // Searches from the end for the title view so the foreground layout sits directly
                // after it in drawing order; if the title is not a direct child, the layout is
                // appended last.
                for (int i = parentGroup.getChildCount() - 1; i >= 0; --i) {
                    if (parentGroup.getChildAt(i) == titleView) {
                        parentGroup.addView(rootView, i + 1);
                        addRoot = false;
                        break;
                    }
                }
                if (addRoot) {
                    parentGroup.addView(rootView);
                }
            }
        }
        refreshTitleView();
    }

    public void applyTitle(final String title) {
        setTitleIfChanged(buildTitle(getContext(), title));
    }

    public void applyTitleRes(final int titleId) {
        applyTitle(getContext().getString(titleId));
    }

    /**
     * In the layout editor the title is returned unchanged and AppState is not read.
     */
    private String buildTitle(final Context context, final String title) {
        String resultTitle = title;
        if (!isInEditMode()) {
            // With no title, the status name itself becomes the title, falling back to a formatted
            // unknown-status string when the name is empty.
            if (TextUtils.isEmpty(title)) {
                if (TextUtils.isEmpty(AppState.currentStatus)) {
                    resultTitle = "";
                } else {
                    String s = AppState.currentStatusName;
                    if (TextUtils.isEmpty(s)) {
                        s = context.getString(R.string.StatusUnknown, AppState.currentStatus);
                    }
                    final boolean onLine = "IN_HOME".equals(AppState.currentStatus);
                    // For IN_HOME, PAUSED and EMPTY the name is followed by parenthesised info;
                    // the extra text is added only for PAUSED and EMPTY.
                    if (onLine || "PAUSED".equals(AppState.currentStatus) ||
                            "EMPTY".equals(AppState.currentStatus)) {
                        final StringBuilder sb = new StringBuilder(s).append(" (").append(AppState.getStatusInfo());
                        if (!onLine) {
                            final String detail = AppState.getStatusExtra();
                            if (!TextUtils.isEmpty(detail)) {
                                sb.append(", ").append(detail);
                            }
                        }
                        // Mode 1 makes the default factory return null, so only a replaced factory
                        // adds text here.
                        final String more = getTitleFactory().getStatusDetail(1);
                        if (!TextUtils.isEmpty(more)) {
                            sb.append(", ").append(more);
                        }
                        sb.append(')');
                        resultTitle = sb.toString();
                    } else {
                        resultTitle = s;
                    }
                }
            } else {
                // Example: with the default mode -1 and status info "A", the title "Orders"
                // becomes "Orders (A)"; an empty detail leaves the title as given.
                final String detail = getTitleFactory().getStatusDetail(statusMode);
                if (!TextUtils.isEmpty(detail)) {
                    resultTitle = title + " (" + detail + ")";
                }
            }
        }
        return resultTitle;
    }

    private static TitleFactory getTitleFactory() {
        if (titleFactory == null) {
            titleFactory = new TitleFactory();
        }
        return titleFactory;
    }

    /**
     * -1 by default. setShowStatus switches it between 0 and -1, which changes what
     * getStatusDetail returns for active statuses.
     */
    private int statusMode = -1;

    public void setHomeBackAction() {
        setHomeAction(new Action() {
            @Override
            public int getDrawable() {
                return R.drawable.ic_action_back;
            }

            @Override
            public void performAction(View v) {
                // Any failure from the back navigation is swallowed, and a context that is not an
                // activity makes the action do nothing.
                try {
                    final Context context = PriravikActionBar.this.getContext();
                    if (context instanceof Activity) {
                        ((Activity)context).onBackPressed();
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    public void refreshTitleView() {
        final TextView titleView = getTitleView();
        if (savedTextSize == 0) {
            // First call: append a zero-width space and remember the original text size
            titleView.append("\u200B");
            savedTextSize = titleView.getTextSize();
        } else {
            // Later calls start from the saved size, so repeated scaling does not compound.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, savedTextSize);
        }
        // The scale factor is clamped between 1 and 3; for example, a textScale of 5 scales by 3.
        ViewUtils.scaleTextSize(Math.max(Math.min(3, AppConfig.textScale), 1), new TextView[]{titleView});
        titleView.setSingleLine(false);
        CharSequence seq = titleView.getText();
        // Guarantees the text ends with a zero-width space; the check stops a second one from
        // being appended after the first call has already added it.
        if (seq.length() == 0 || seq.charAt(seq.length() - 1) != '\u200B') {
            titleView.append("\u200B");
        }
        titleView.setSingleLine(true);
    }

    public void setTitleIfChanged(final String title) {
        // Compares against the trimmed current title without rebuilding the new one, so callers
        // pass an already built title, as applyTitle does.
        final String oldTitle = getTitle().toString().trim();
        if (!oldTitle.equals(title)) {
            super.setTitle(title);
        }
    }

    public void setTitleIfChangedRes(int titleId) {
        setTitleIfChanged(getContext().getString(titleId));
    }

    public void setShowStatus(boolean showStatus) {
        statusMode = showStatus ? 0 : -1;
    }

    @Override
    public void setTitle(int resId) {
        // Routes resource titles through the String overload so they receive the same status
        // decoration.
        setTitle(getContext().getString(resId));
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(buildTitle(getContext(), title));
    }

    /**
     * Sets the title exactly as given, skipping buildTitle.
     */
    public void setTitleRaw(String title) {
        super.setTitle(title);
    }

    public void setTitleRaw(int resId) {
        super.setTitle(resId);
    }
}
