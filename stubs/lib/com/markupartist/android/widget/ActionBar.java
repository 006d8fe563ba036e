// Stand-in for the markupartist android-actionbar library (no registry serves it): only the members the app calls.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A horizontal bar: an optional home action, the title, then the actions from left to right. */
public class ActionBar extends LinearLayout {
    /** One button of the bar: its icon and what a click does. */
    public interface Action {
        int getDrawable();

        void performAction(View view);
    }

    private final ImageButton homeButton;
    private final TextView titleView;
    private final LinearLayout actions;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        homeButton = new ImageButton(context);
        homeButton.setVisibility(GONE);
        addView(homeButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actions = new LinearLayout(context);
        actions.setOrientation(HORIZONTAL);
        addView(actions, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public TextView getTitleView() {
        return titleView;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setHomeAction(Action action) {
        bind(homeButton, action);
        homeButton.setVisibility(VISIBLE);
    }

    public void addAction(Action action) {
        insertAction(action, actions.getChildCount());
    }

    public void insertAction(Action action, int index) {
        final ImageButton button = new ImageButton(getContext());
        bind(button, action);
        actions.addView(button, index, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Makes the given action the only one. */
    public void setAction(Action action) {
        actions.removeAllViews();
        addAction(action);
    }

    /** Drops the action at the given index; the caller inserts its replacement. */
    public void setIconStatus(int index) {
        if (index >= 0 && index < actions.getChildCount()) {
            actions.removeViewAt(index);
        }
    }

    /** The button of the action at the given index, or null. */
    public View getActionView(int index) {
        return index >= 0 && index < actions.getChildCount() ? actions.getChildAt(index) : null;
    }

    private static void bind(final ImageButton button, final Action action) {
        button.setImageResource(action.getDrawable());
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                action.performAction(view);
            }
        });
    }
}
