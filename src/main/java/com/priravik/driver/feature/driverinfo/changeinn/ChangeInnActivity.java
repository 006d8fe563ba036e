/*
 * Runs a screen where a driver's INN number can be switched on or off, edited and saved. onCreate
 * sets the layout, then restoreState parks any saved switch state and number in view tags and
 * wires listeners before the view model, resolved lazily through Koin with this activity as its
 * parameter, is asked to load the info. When onInfoLoaded arrives, applyInfo stores it as
 * initialInfo and fills the toolbar, texts and fields, preferring the tagged values over the
 * loaded ones. updateSaveButton compares the current switch and number against initialInfo, so it
 * must only run once info has loaded. SaveClickListener sends the number, or an empty string when
 * the switch is off, to the view model.
 */
package com.priravik.driver.feature.driverinfo.changeinn;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;

import com.priravik.R;
import com.priravik.driver.app.ViewHelper;
import com.priravik.driver.domain.model.InnInfo;
import com.priravik.driver.ui.activities.BaseActivity;
import com.priravik.driver.ui.common.MessageHelper;
import com.priravik.driver.ui.common.ToolbarController;
import com.priravik.driver.util.ActivityLauncher;
import com.priravik.driver.util.ViewUtils;
import com.priravik.driver.widget.edittext.FormatEditText;

import java.util.HashMap;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.text.StringsKt;
import org.koin.android.ext.android.ComponentCallbackExtKt;
import org.koin.core.parameter.ParametersHolder;
import org.koin.core.parameter.ParametersHolderKt;
import org.koin.core.qualifier.Qualifier;

public final class ChangeInnActivity extends BaseActivity implements ChangeInnView {

    /**
     * Map from view id to the View found for it, created on first use by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Static entry point other screens use to open this activity.
     */
    public static final Launcher launcher = new Launcher(null);

    /**
     * Baseline from the last successful load. It stays null until onInfoLoaded runs, and every
     * reader that needs it throws an uninitialized-property exception while it is null.
     */
    private InnInfo initialInfo;

    /**
     * Resolved on first access through Koin, with an empty name, no qualifier and this activity
     * passed as the single parameter.
     */
    private final Lazy viewModel$delegate = LazyKt.lazy(new ViewModelLazyInit(this, "", null, new ActivityScopeProvider()));

    public static final class Launcher {

        private Launcher() {
        }

        /**
         * Starts the activity with an empty array of extras.
         */
        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            ActivityLauncher.start(context, ChangeInnActivity.class, new kotlin.Pair[0]);
        }

        /**
         * Only delegates to the private constructor; the static launcher field is built with a
         * null marker.
         */
        public Launcher(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Saves info as the change baseline and then fills the screen. A number left in the field's
     * tag by restoreState wins over info.getNumber(), so an unsaved edit survives recreation. The
     * save-button check runs after setupInnFields so it sees the switch state just set, and the
     * root scroll view is shown last.
     */
    private final void applyInfo(InnInfo info) {
        this.initialInfo = info;
        ToolbarController toolbarController = this.ToolbarHelper;
        if (toolbarController != null) {
            toolbarController.setTitle(info.getTitle());
            toolbarController.setStatus(info.getStatus());
        }
        FormatEditText formatEditText = (FormatEditText) findCachedView(R.id.inn_number_view);
        Intrinsics.checkNotNullExpressionValue(formatEditText, "inn_number_view");
        Object tag = formatEditText.getTag();
        // Only a String tag counts; any other tag is treated as absent.
        if (!(tag instanceof String)) {
            tag = null;
        }
        String rawText = (String) tag;
        if (rawText == null) {
            rawText = info.getNumber();
        }
        setupInnFields(info, rawText);
        showInfo(info.getInfo());
        showDescription(info.getDescription());
        // The hint under the save button is visible only while changes are allowed.
        if (info.getChangeAllowed()) {
            ViewUtils.show((AppCompatTextView) findCachedView(R.id.save_button_description_view));
        } else {
            ViewUtils.hide((AppCompatTextView) findCachedView(R.id.save_button_description_view));
        }
        updateSaveButton(rawText);

        ViewUtils.show((ScrollView) findCachedView(R.id.inn_root));

    }

    /**
     * A null description hides the text view. Otherwise the text passes through formatLinks and
     * gets LinkMovementMethod, so its spans react to taps.
     */
    private final void showDescription(String description) {
        if (description != null) {
            AppCompatTextView appCompatTextView = (AppCompatTextView) findCachedView(R.id.description_view);
            Intrinsics.checkNotNullExpressionValue(appCompatTextView, "description_view");
            appCompatTextView.setText(formatLinks(description));
            AppCompatTextView appCompatTextView2 = (AppCompatTextView) findCachedView(R.id.description_view);
            Intrinsics.checkNotNullExpressionValue(appCompatTextView2, "description_view");
            appCompatTextView2.setMovementMethod(LinkMovementMethod.getInstance());
            return;
        }
        ViewUtils.hide((AppCompatTextView) findCachedView(R.id.description_view));
    }

    /**
     * Works like showDescription, except that null hides the whole group_info rather than just the
     * text view.
     */
    private final void showInfo(String info) {
        if (info != null) {
            AppCompatTextView appCompatTextView = (AppCompatTextView) findCachedView(R.id.info_view);
            Intrinsics.checkNotNullExpressionValue(appCompatTextView, "info_view");
            appCompatTextView.setText(formatLinks(info));
            AppCompatTextView appCompatTextView2 = (AppCompatTextView) findCachedView(R.id.info_view);
            Intrinsics.checkNotNullExpressionValue(appCompatTextView2, "info_view");
            appCompatTextView2.setMovementMethod(LinkMovementMethod.getInstance());
            return;
        }
        ViewUtils.hide((Group) findCachedView(R.id.group_info));
    }

    /**
     * The switch takes the restored Boolean tag when there is one. Otherwise it is on when the
     * loaded number is non-empty. The field is editable only if changes are allowed.
     */
    private final void setupInnFields(InnInfo info, String rawText) {
        SwitchCompat switchCompat = (SwitchCompat) findCachedView(R.id.enable_inn_view);
        Intrinsics.checkNotNullExpressionValue(switchCompat, "enable_inn_view");
        SwitchCompat switchCompat2 = (SwitchCompat) findCachedView(R.id.enable_inn_view);
        Intrinsics.checkNotNullExpressionValue(switchCompat2, "enable_inn_view");
        Object tag = switchCompat2.getTag();
        if (!(tag instanceof Boolean)) {
            tag = null;
        }
        Boolean bool = (Boolean) tag;
        switchCompat.setChecked(bool != null ? bool.booleanValue() : hasInnNumber(info));
        FormatEditText formatEditText2 = (FormatEditText) findCachedView(R.id.inn_number_view);
        formatEditText2.setEnabled(info.getChangeAllowed());
        // A limit of -1 means no length filter. Any other value caps typing; for example, a limit
        // of 12 stops input at 12 characters.
        if (info.getLimit() != -1) {
            formatEditText2.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(info.getLimit())});
        }
        formatEditText2.setRawText(rawText);
        formatEditText2.setSelection(0);
        SwitchCompat switchCompat3 = (SwitchCompat) findCachedView(R.id.enable_inn_view);
        Intrinsics.checkNotNullExpressionValue(switchCompat3, "enable_inn_view");
        // This only hides the number group when the switch is off; this method never shows it.
        if (!switchCompat3.isChecked()) {
            ViewUtils.hide((Group) findCachedView(R.id.group_inn_view));
        }
    }

    /**
     * Enables save only when the screen differs from initialInfo in a savable way. With the switch
     * off, a stored "123" enables the button (saving clears it), while a stored "" leaves it
     * disabled. With the switch on, the number must be valid and differ from the stored one.
     */
    private final void updateSaveButton(String rawText) {

        boolean z;
        SwitchCompat switchCompat = (SwitchCompat) findCachedView(R.id.enable_inn_view);
        Intrinsics.checkNotNullExpressionValue(switchCompat, "enable_inn_view");
        if (!switchCompat.isChecked()) {
            AppCompatButton appCompatButton = (AppCompatButton) findCachedView(R.id.save_inn_view);
            Intrinsics.checkNotNullExpressionValue(appCompatButton, "save_inn_view");
            SwitchCompat switchCompat2 = (SwitchCompat) findCachedView(R.id.enable_inn_view);
            Intrinsics.checkNotNullExpressionValue(switchCompat2, "enable_inn_view");
            // isChecked is always false inside this branch, so the button ends up enabled exactly
            // when a number was stored.
            boolean isChecked = switchCompat2.isChecked();
            InnInfo innInfo = this.initialInfo;
            if (innInfo == null) {
                Intrinsics.throwUninitializedPropertyAccessException("initialInnInfo");
                throw null;
            }

            appCompatButton.setEnabled(isChecked != hasInnNumber(innInfo));
            return;
        }
        InnInfo innInfo = this.initialInfo;
        if (innInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("initialInnInfo");
            throw null;
        }

        // Without a length limit any non-empty number is valid, otherwise the full length is required
        if (innInfo.getLimit() == -1 && rawText.length() > 0) {
            z = true;
        } else {
            // With limit 10, "1234567890" passes and "12345" fails. With limit -1, an empty string
            // lands here and compares 0 with -1, so it fails.
            int length = rawText.length();
            InnInfo innInfo2 = this.initialInfo;
            if (innInfo2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("initialInnInfo");
                throw null;
            }

            z = length == innInfo2.getLimit();
        }
        AppCompatButton appCompatButton2 = (AppCompatButton) findCachedView(R.id.save_inn_view);
        Intrinsics.checkNotNullExpressionValue(appCompatButton2, "save_inn_view");
        // A valid number that equals the stored one still disables the button, so saving an
        // unchanged value is not offered.
        if (z) {
            InnInfo innInfo3 = this.initialInfo;
            if (innInfo3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("initialInnInfo");
                throw null;
            }

            String number = innInfo3.getNumber();
            z = !Intrinsics.areEqual(number, rawText);
        }
        appCompatButton2.setEnabled(z);
    }

    /**
     * A number counts as present when its string is non-empty.
     */
    private final boolean hasInnNumber(InnInfo innInfo) {

        if (innInfo.getNumber().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the input method service and hides the soft keyboard from the number field's
     * window. If the service is not an InputMethodManager, nothing happens.
     */
    private final void hideKeyboard() {
        Object systemService = getSystemService("input_method");
        InputMethodManager inputMethodManager = (InputMethodManager) (systemService instanceof InputMethodManager ? systemService : null);
        if (inputMethodManager != null) {
            FormatEditText formatEditText = (FormatEditText) findCachedView(R.id.inn_number_view);
            Intrinsics.checkNotNullExpressionValue(formatEditText, "inn_number_view");
            inputMethodManager.hideSoftInputFromWindow(formatEditText.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Called from initViews before any info is loaded. On a fresh start the bundle is null and
     * both tags are set to null, so applyInfo falls back to the loaded values.
     */
    private final void restoreState(Bundle bundle) {

        // Saved values are kept in the view tags until the INN info has been loaded
        SwitchCompat switchCompat = (SwitchCompat) findCachedView(R.id.enable_inn_view);
        Intrinsics.checkNotNullExpressionValue(switchCompat, "enable_inn_view");
        switchCompat.setTag(bundle != null ? Boolean.valueOf(bundle.getBoolean("enable_inn_number")) : null);
        ((LinearLayout) findCachedView(R.id.enable_inn_container)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A tap anywhere on the container row toggles the switch and shows or hides the
                // number group. Turning the switch off also hides the keyboard. The save button is
                // then rechecked against the field's current raw text.
                SwitchCompat switchCompat = (SwitchCompat) ChangeInnActivity.this.findCachedView(R.id.enable_inn_view);
                Intrinsics.checkNotNullExpressionValue(switchCompat, "enable_inn_view");
                SwitchCompat switchCompat2 = (SwitchCompat) ChangeInnActivity.this.findCachedView(R.id.enable_inn_view);
                Intrinsics.checkNotNullExpressionValue(switchCompat2, "enable_inn_view");
                switchCompat.setChecked(!switchCompat2.isChecked());
                SwitchCompat switchCompat3 = (SwitchCompat) ChangeInnActivity.this.findCachedView(R.id.enable_inn_view);
                Intrinsics.checkNotNullExpressionValue(switchCompat3, "enable_inn_view");
                if (switchCompat3.isChecked()) {
                    ViewUtils.show((Group) ChangeInnActivity.this.findCachedView(R.id.group_inn_view));
                } else {
                    ChangeInnActivity.hideKeyboardOf(ChangeInnActivity.this);
                    ViewUtils.hide((Group) ChangeInnActivity.this.findCachedView(R.id.group_inn_view));
                }
                ChangeInnActivity changeInnActivity = ChangeInnActivity.this;
                ChangeInnActivity.updateSaveButtonOf(changeInnActivity, ((FormatEditText) changeInnActivity.findCachedView(R.id.inn_number_view)).getRawText());
            }
        });
        FormatEditText formatEditText = (FormatEditText) findCachedView(R.id.inn_number_view);
        // The saved number is stashed the same way as the switch state and read back in applyInfo.
        formatEditText.setTag(bundle != null ? bundle.getString("inn_number") : null);
        // Adapts a one-argument callback; invoke forwards to onInnChanged and returns Unit.
        class InnTextChangeListener extends Lambda implements Function1 {

            @Override
            public Object invoke(Object p1) {
                onInnChanged((String) p1);
                return Unit.INSTANCE;
            }

            InnTextChangeListener() {
                super(1);
            }

            /**
             * Rechecks the save button on every edit. With a limit, reaching exactly that length
             * hides the keyboard; for example, the 12th character hides it at limit 12. With -1
             * the keyboard stays open.
             */
            public final void onInnChanged(String newInn) {
                Intrinsics.checkNotNullParameter(newInn, "newInn");
                ChangeInnActivity.updateSaveButtonOf(ChangeInnActivity.this, newInn);
                if (ChangeInnActivity.getInitialInfo(ChangeInnActivity.this).getLimit() != -1) {
                    if (ChangeInnActivity.getInitialInfo(ChangeInnActivity.this).getLimit() == newInn.length()) {
                        ChangeInnActivity.hideKeyboardOf(ChangeInnActivity.this);
                    }

                }
            }
        }

        // The listener receives the raw text, the same value onSaveInstanceState stores.
        formatEditText.setTextChangedListener(new InnTextChangeListener());
    }

    /**
     * The save button starts disabled, and only updateSaveButton or onLoadFailed enable it later.
     */
    private final void initViews(Bundle bundle) {
        restoreState(bundle);
        AppCompatButton appCompatButton = (AppCompatButton) findCachedView(R.id.save_inn_view);
        appCompatButton.setEnabled(false);
        appCompatButton.setOnClickListener(new SaveClickListener(appCompatButton, this));
        ViewHelper.setupScrollView(true, (ScrollView) findCachedView(R.id.inn_root));
    }

    /**
     * Builds a link from R.string.link_fmt using the package-name string and the app-name string,
     * and substitutes it for the placeholder. The result is parsed as HTML and copied into a
     * mutable builder. URLSpans whose URL equals the package name are then swapped for
     * ClickableSpans that ask the view model to open that package.
     */
    private final CharSequence formatLinks(String text) {

        String taxUrl = getString(R.string.my_tax_package_name);
        Intrinsics.checkNotNullExpressionValue(taxUrl, "getString(R.string.my_tax_package_name)");
        String taxText = getString(R.string.app_my_tax);
        Intrinsics.checkNotNullExpressionValue(taxText, "getString(R.string.app_my_tax)");
        String link = getString(R.string.link_fmt, new Object[]{taxUrl, taxText});
        Intrinsics.checkNotNullExpressionValue(link, "getString(R.string.link_fmt, taxUrl, taxText)");
        // This is a case-sensitive replace of every occurrence of the placeholder, not just the
        // first.
        Spanned fromHtml = Html.fromHtml(StringsKt.replace(text, "#nalog#", link, false));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fromHtml);
        URLSpan[] urls = (URLSpan[]) spannableStringBuilder.getSpans(0, fromHtml.length(), URLSpan.class);
        Intrinsics.checkNotNullExpressionValue(urls, "urls");
        // Links to the My Tax package open the app through the view model instead of the browser
        for (URLSpan span : urls) {
            Intrinsics.checkNotNullExpressionValue(span, "span");
            // Only a link whose URL is the package name; other links keep their URLSpan and open
            // through LinkMovementMethod.
            if (Intrinsics.areEqual(span.getURL(), taxUrl)) {
                // The new span reuses the old span's start, end and flags, so the same text stays
                // tappable. The URLSpan is removed afterwards so it no longer competes for the
                // tap.
                int spanStart = spannableStringBuilder.getSpanStart(span);
                int spanEnd = spannableStringBuilder.getSpanEnd(span);
                int spanFlags = spannableStringBuilder.getSpanFlags(span);
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intrinsics.checkNotNullParameter(widget, "widget");
                        ChangeInnActivity.viewModelOf(ChangeInnActivity.this).openApp(taxUrl);
                    }
                }, spanStart, spanEnd, spanFlags);
                spannableStringBuilder.removeSpan(span);
            }
        }
        return spannableStringBuilder;
    }

    @Override
    public void showError(String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        MessageHelper.showMessage(this, msg, false);
        finish();
    }

    @Override
    public void onInfoLoaded(InnInfo innInfo) {
        Intrinsics.checkNotNullParameter(innInfo, "innInfo");
        showProgress(false);
        applyInfo(innInfo);
    }

    @Override
    public void onLoadFailed(Exception exc) {
        Intrinsics.checkNotNullParameter(exc, "e");
        super.onLoadFailed(exc);
        showProgress(false);
        if (this.initialInfo != null) {
            AppCompatButton appCompatButton = (AppCompatButton) findCachedView(R.id.save_inn_view);
            Intrinsics.checkNotNullExpressionValue(appCompatButton, "save_inn_view");
            appCompatButton.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.activity_change_inn);
        initViews(bundle);
        getViewModel().loadInnInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "outState");
        super.onSaveInstanceState(bundle);
        bundle.putString("inn_number", ((FormatEditText) findCachedView(R.id.inn_number_view)).getRawText());
        SwitchCompat switchCompat = (SwitchCompat) findCachedView(R.id.enable_inn_view);
        Intrinsics.checkNotNullExpressionValue(switchCompat, "enable_inn_view");
        bundle.putBoolean("enable_inn_number", switchCompat.isChecked());
    }

    private final ChangeInnViewModel getViewModel() {
        return (ChangeInnViewModel) this.viewModel$delegate.getValue();
    }

    /**
     * Static accessors give the inner listener classes access to private members. This one throws
     * if info has not loaded yet.
     */
    public static final InnInfo getInitialInfo(ChangeInnActivity changeInnActivity) {
        InnInfo innInfo = changeInnActivity.initialInfo;
        if (innInfo != null) {
            return innInfo;
        }
        Intrinsics.throwUninitializedPropertyAccessException("initialInnInfo");
        throw null;
    }

    public static final ChangeInnViewModel viewModelOf(ChangeInnActivity changeInnActivity) {
        return changeInnActivity.getViewModel();
    }

    public static final void hideKeyboardOf(ChangeInnActivity changeInnActivity) {
        changeInnActivity.hideKeyboard();
    }

    public static final void updateSaveButtonOf(ChangeInnActivity changeInnActivity, String rawText) {
        changeInnActivity.updateSaveButton(rawText);
    }

    /**
     * Supplies this activity as the only Koin parameter when the view model is created.
     */
    private final class ActivityScopeProvider extends Lambda<ParametersHolder> implements kotlin.jvm.functions.Function0<ParametersHolder> {

        public ActivityScopeProvider() {

            super(0);
        }

        @Override
        public final ParametersHolder invoke() {
            return ParametersHolderKt.parametersOf(ChangeInnActivity.this);
        }
    }

    /**
     * Looks up each id once and caches the result. A null from findViewById is also stored, but
     * get returns null again, so the lookup repeats on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Saves the current choice. An unchecked switch sends an empty string. The button is disabled
     * and progress is shown before saveInn, so repeated taps cannot resend until onLoadFailed or a
     * new load enables it.
     */
    static final class SaveClickListener implements View.OnClickListener {

        final AppCompatButton button;

        final ChangeInnActivity activity;

        @Override
        public final void onClick(View view) {
            SwitchCompat switchCompat = (SwitchCompat) this.activity.findCachedView(R.id.enable_inn_view);
            Intrinsics.checkNotNullExpressionValue(switchCompat, "enable_inn_view");
            String innNumber = switchCompat.isChecked() ? ((FormatEditText) this.activity.findCachedView(R.id.inn_number_view)).getRawText() : "";
            this.button.setEnabled(false);
            this.activity.showProgress(true);
            ChangeInnActivity.viewModelOf(this.activity).saveInn(innNumber);
        }

        SaveClickListener(AppCompatButton button, ChangeInnActivity activity) {
            this.button = button;
            this.activity = activity;
        }
    }

    /**
     * On first use, this gets the Koin instance from the given component and asks it for a
     * ChangeInnViewModel with the stored qualifier and parameter supplier.
     */
    public static final class ViewModelLazyInit extends Lambda implements kotlin.jvm.functions.Function0 {

        final ComponentCallbacks callbacks;

        final String name;

        final Qualifier qualifier;

        final kotlin.jvm.functions.Function0 parameters;

        public ViewModelLazyInit(ComponentCallbacks callbacks, String name, Qualifier qualifier, kotlin.jvm.functions.Function0 parameters) {
            super(0);
            this.callbacks = callbacks;
            this.name = name;
            this.qualifier = qualifier;
            this.parameters = parameters;
        }

        @Override
        public final Object invoke() {
            ComponentCallbacks componentCallbacks = this.callbacks;
            return ComponentCallbackExtKt.getKoin(componentCallbacks).get(Reflection.getOrCreateKotlinClass(ChangeInnViewModel.class), this.qualifier, this.parameters);
        }
    }
}
