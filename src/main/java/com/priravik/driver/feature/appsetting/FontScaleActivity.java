/*
 * Lets the user pick a text size from a fixed list of scales read from a string-array resource,
 * previews it live, and hands the choice to a presenter to save. The seek bar's position is an
 * index into that list, so every read of the chosen scale goes through getSelectedScale. Every
 * display update goes through onFontScaleChanged, which sets the label, the bar and the preview
 * together. On a fresh start the presenter is asked to load the stored scale; on recreation the
 * scale saved in onSaveInstanceState is replayed instead. saveAndClose, part of the view
 * interface, logs the chosen index and closes the screen.
 */
package com.priravik.driver.feature.appsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.priravik.R;
import com.priravik.driver.common.ui.ToolbarController;
import com.priravik.driver.core.analytics.Analytics;
import com.priravik.driver.ui.activities.BaseActivity;
import com.priravik.driver.util.ActivityUtils;
import com.priravik.driver.util.DrawableUtils;
import com.priravik.driver.util.ViewUtils;
import com.priravik.driver.widget.SimpleSeekBarChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import org.koin.core.parameter.ParametersHolder;
import org.koin.core.parameter.ParametersHolderKt;

public final class FontScaleActivity extends BaseActivity implements FontScaleView {
    public static final Companion Companion = new Companion(null);
    /**
     * Maps a scale's index, not the scale itself, to the description text.
     */
    private final FontScaleLabelFormatter labelFormatter;
    /**
     * Parsed once on first access; an entry that is not a valid float makes Float.parseFloat throw
     * at that point.
     */
    private final Lazy fontScalesLazy;
    /**
     * Resolved from Koin on the first getPresenter call, not at construction.
     */
    private final Lazy presenterLazy;
    /**
     * Created on the first findViewCached call and kept for the activity's lifetime.
     */
    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }

        public final void launch(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(activity, FontScaleActivity.class), requestCode);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public FontScaleActivity() {
        class ParametersFactory extends Lambda implements Function0 {
            ParametersFactory() {
                super(0);
            }

            @Override
            public final ParametersHolder invoke() {
                return ParametersHolderKt.parametersOf(FontScaleActivity.this);
            }
        }
        // Builds the parameters lazily, so this activity is handed to Koin only when the presenter
        // is first needed.
        ParametersFactory parametersFactory = new ParametersFactory();
        this.presenterLazy = LazyKt.lazy(new KoinLazyProvider(this, "", null, parametersFactory));
        this.labelFormatter = new FontScaleLabelFormatter(this);
        class FontScalesLoader extends Lambda implements Function0 {
            FontScalesLoader() {
                super(0);
            }

            @Override
            public final List invoke() {
                // The order of the resource array defines the seek bar order: index 0 is the
                // leftmost position.
                String[] stringArray = FontScaleActivity.this.getResources().getStringArray(R.array.FontScaleValues);
                ArrayList arrayList = new ArrayList(stringArray.length);

                for (String str : stringArray) {
                    arrayList.add(Float.parseFloat(str));
                }

                return arrayList;
            }
        }
        this.fontScalesLazy = LazyKt.lazy(new FontScalesLoader());
    }

    /**
     * Static helpers that the listeners in setupSeekBar use to reach the private scale and
     * presenter.
     */
    public static final float readScale(FontScaleActivity fontScaleActivity) {
        return fontScaleActivity.getSelectedScale();
    }

    public static final FontScalePresenter presenterOf(FontScaleActivity fontScaleActivity) {
        return fontScaleActivity.getPresenter();
    }

    /**
     * Reads the scale at the bar's current position; progress never exceeds the max set in
     * setupSeekBar, so it is a valid index.
     */
    private final float getSelectedScale() {
        List fontScales = getFontScales();
        SeekBar seekBar = (AppCompatSeekBar) findViewCached(R.id.sbFontScale);
        return ((Number) fontScales.get(seekBar.getProgress())).floatValue();
    }

    private final void setupSeekBar() {
        SeekBar seekBar = (AppCompatSeekBar) findViewCached(R.id.sbFontScale);
        DrawableUtils.tint(seekBar.getProgressDrawable(), this, R.attr.blueColor);
        DrawableUtils.tint(seekBar.getThumb(), this, R.attr.blueColor);
        // The max is the last index, so positions map one-to-one to the scales; with five entries
        // the bar runs 0 to 4.
        seekBar.setMax(CollectionsKt.getLastIndex(getFontScales()));
        seekBar.setOnSeekBarChangeListener(new SimpleSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled; setProgress inside onFontScaleChanged reports
                // fromUser as false, so this listener does not call itself again.
                if (fromUser) {
                    FontScaleActivity fontScaleActivity = FontScaleActivity.this;
                    fontScaleActivity.onFontScaleChanged(FontScaleActivity.readScale(fontScaleActivity));
                }
            }
        });
        ((AppCompatButton) findViewCached(R.id.bSaveFontScale)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Saving passes the scale under the bar, not the last value given to
                // onFontScaleChanged.
                FontScaleActivity.presenterOf(FontScaleActivity.this).saveFontScale(FontScaleActivity.readScale(FontScaleActivity.this));
            }
        });
    }

    private final void applyPreviewScale(float scale) {
        // The copy leaves the resources' own metrics untouched, so only the preview sees the
        // changed density.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Resources resources = getResources();
        displayMetrics.setTo(resources.getDisplayMetrics());
        // Sizes in sp convert to pixels through scaledDensity, so replacing it with density times
        // the chosen scale previews that scale without changing the app's configuration.
        displayMetrics.scaledDensity = displayMetrics.density * scale;
        // Unit 2 is sp: 18sp becomes pixels under the preview scale, e.g. density 2.0 and scale
        // 1.3 give 18 × 2.6 = 46.8 px.
        float applyDimension = TypedValue.applyDimension(2, (float) 18, displayMetrics);
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewCached(R.id.previewContainer);
        Iterator it = ViewUtils.getChildren(constraintLayout).iterator();

        while (it.hasNext()) {
            View view = (View) it.next();
            TextView textView = view instanceof TextView ? (TextView) view : null;
            if (textView != null) {
                // Unit 0 is pixels, so the already converted size is applied as is.
                textView.setTextSize(0, applyDimension);
            }
        }
    }

    @Override
    public void onFontScaleChanged(float scale) {
        // A scale not in the list falls back to index 0 for the label and bar, e.g. 1.05 with no
        // such entry, while the preview below still uses the exact scale passed in.
        Integer index = getFontScales().indexOf(scale);
        int safeIndex = index != -1 ? index : 0;
        AppCompatTextView appCompatTextView = (AppCompatTextView) findViewCached(R.id.tvFontScaleDescription);
        appCompatTextView.setText(labelFormatter.getLabel(safeIndex));
        AppCompatSeekBar appCompatSeekBar = (AppCompatSeekBar) findViewCached(R.id.sbFontScale);
        appCompatSeekBar.setProgress(safeIndex);
        applyPreviewScale(scale);
    }

    @Override
    public void saveAndClose() {
        Analytics analytics = Analytics.Companion.getInstance();
        SeekBar seekBar = (AppCompatSeekBar) findViewCached(R.id.sbFontScale);
        // Logs the bar position, which is the list index, not the scale value.
        analytics.trackEvent("\u0441TextSize", "id", String.valueOf(seekBar.getProgress()));
        ActivityUtils.close(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        applyBaseContext(newBase, true);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.activity_font_scale);
        setupSeekBar();
        // A null bundle means a fresh start, so the stored value is loaded; otherwise the scale
        // saved in onSaveInstanceState is replayed, defaulting to 1.0 when missing.
        if (bundle == null) {
            getPresenter().loadFontScale();
        } else {
            float scale = bundle.getFloat("current_font_scale", 1.0F);
            onFontScaleChanged(scale);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ToolbarController toolbarController = this.toolbarController;
        // The title is set only when the base class holds a toolbar controller.
        if (toolbarController != null) {
            toolbarController.setTitle(R.string.FontScale);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the scale value rather than the index; onFontScaleChanged maps it back to an
        // index on restore.
        outState.putFloat("current_font_scale", getSelectedScale());
    }

    private final List getFontScales() {
        return (List) fontScalesLazy.getValue();
    }

    private final FontScalePresenter getPresenter() {
        return (FontScalePresenter) presenterLazy.getValue();
    }

    public static final void startForResult(Activity activity, int requestCode) {
        Companion.launch(activity, requestCode);
    }

    /**
     * Looks each id up once and reuses the view; a lookup that returns null is stored as null,
     * which the next call treats as a miss and looks up again.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
