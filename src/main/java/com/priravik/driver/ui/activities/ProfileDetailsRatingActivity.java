/*
 * Loads the driver's rating breakdown with one "DriverRating" request and lays it out on a single
 * screen. onPostCreate binds every view, hides the learn-more views and only then calls
 * loadRating, so the fields are set before the result handler uses them. The handler sorts each
 * returned item. A detail-URL item reveals the learn-more views. Items with sign "1" or "-1" go to
 * the positive and negative lists. Other items fill the total rating, completed orders and update
 * date by key. showParams then adds one row per listed item, and the scroll container becomes
 * visible only after that; a failure shows the error and closes the screen.
 */
package com.priravik.driver.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priravik.R;
import com.priravik.driver.app.RequestResult;
import com.priravik.driver.app.ViewHelper;
import com.priravik.driver.core.analytics.Analytics;
import com.priravik.driver.network.api.client.requests.base.BaseRequest;
import com.priravik.driver.responses.RatingItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
    Рейтинг водителя
 */

public class ProfileDetailsRatingActivity extends BaseActivity
{
    private ProgressBar ratingBar;
    private TextView ratingLabel;
    private TextView ratingValue;
    private TextView completeOrdersLabel;
    private TextView completeOrdersValue;
    private TextView dateUpdateLabel;
    private TextView dateUpdateValue;
    private TextView positiveParamsText;
    private TextView negativeParamsText;
    private ScrollView ratingContainer;
    private ImageView learnMoreDivider;
    private LinearLayout learnMoreContainer;
    private TextView learnMoreTextView;

    /**
     * Opens the rating explanation in WebViewActivity at the URL given at construction; loadRating
     * attaches a separate instance to both learn-more views, so tapping either one does the same
     * thing.
     */
    private class UrlClickListener implements View.OnClickListener
    {
        private String url = "";

        public UrlClickListener(String url)
        {
            this.url = url;
        }

        @Override
        public void onClick(View view)
        {
            // The analytics event is logged before the web screen starts, once per tap.
            Analytics.getInstance().logEvent("bRatingDetails");

            Intent intent = new Intent(ProfileDetailsRatingActivity.this, WebViewActivity.class)
                    .putExtra("web_tittle", "Подсчёт рейтинга")
                    .putExtra("web_url", url);
            startScreen(intent);
        }
    }

    /**
     * onPrepare shows the progress indicator before sending, and onResult hides it again; a result
     * that arrives after the activity is destroyed is dropped before any view is touched.
     */
    private void loadRating() {
        final BaseRequest<RatingItem[]> request = new BaseRequest<RatingItem[]>("DriverRating") {
            @Override
            public boolean onPrepare() {
                showProgress(true);
                return super.onPrepare();
            }

            @Override
            public void onResult(RatingItem[] result, RequestResult requestResult) {
                if (isDestroyed) {
                    return;
                }
                showProgress(false);
                // A null array and an unsuccessful result are treated alike: the error is handled
                // and the screen closes, so ratingContainer is never made visible on this path.
                if (result == null || !requestResult.success) {
                    handleError(requestResult);
                    finish();
                } else {
                    List<RatingItem> positiveAspects = new ArrayList<>();
                    List<RatingItem> negativeAspects = new ArrayList<>();

                    for(RatingItem item : result) {
                        // The URL item is tested first, so it never reaches the aspect lists even
                        // if it carries a sign; only its key and value must be non-empty, and its
                        // name and sign may be blank.
                        if(!TextUtils.isEmpty(item.value) && (!TextUtils.isEmpty(item.key) && "DRIVER_RATING_DETAIL_URL".equals(item.key))) {

                            learnMoreDivider.setVisibility(View.VISIBLE);

                            learnMoreContainer.setVisibility(View.VISIBLE);
                            learnMoreContainer.setOnClickListener(new UrlClickListener(item.value));

                            learnMoreTextView.setVisibility(View.VISIBLE);
                            learnMoreTextView.setOnClickListener(new UrlClickListener(item.value));

                            } else if (TextUtils.isEmpty(item.name) || TextUtils.isEmpty(item.sign) ||
                                    TextUtils.isEmpty(item.value) || TextUtils.isEmpty(item.key)) {
                            // Any other item lacking name, sign, value or key is skipped before
                            // the sign checks, so the item.sign.equals calls below never see a
                            // null sign.
                            continue;
                        } else if (item.sign.equals("1")) {
                            // Signs are compared as exact text, so only "1" and "-1" select a
                            // list; any other sign, such as "0", falls through to the key-based
                            // fields.
                            positiveAspects.add(item);
                        } else if (item.sign.equals("-1")) {
                            negativeAspects.add(item);
                        } else {
                            // Items with a neutral sign fill the fixed fields by key, and an
                            // unknown key is ignored; if a key appears twice, the later item's
                            // text overwrites the earlier one.
                            String label = item.name;
                            String value = item.value;

                            if("TOTAL_RANG".equals(item.key)) {
                                ratingLabel.setText(label);
                                ratingValue.setText(value);
                                double valueDouble = Double.parseDouble(value);
                                // Truncates rather than rounds: 0.87 gives 87, but 0.29 * 100.0 is
                                // 28.999… and gives 28. The bar max is 100, so 1.0 gives 100 and
                                // fills the bar.
                                int ratingProgress = (int) (valueDouble * 100.0);
                                ratingBar.setProgress(ratingProgress);
                            } else if("COMPLITE_ORDERS".equals(item.key)) {
                                completeOrdersLabel.setText(label);
                                completeOrdersValue.setText(value);
                            } else if("DATE_UPDATE".equals(item.key)) {
                                dateUpdateLabel.setText(label);

                                // The server value must match year-month-day,
                                // hours:minutes:seconds and milliseconds; it is re-printed as
                                // day.month.year with dots. Both formats use the device's default
                                // time zone, so the calendar day does not shift.
                                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                try {
                                    final Date date = format.parse(value);
                                    final SimpleDateFormat formatOut = new SimpleDateFormat("dd.MM.yyyy");
                                    value = formatOut.format(date);
                                    dateUpdateValue.setText(value);
                                } catch (ParseException e) {
                                    // On a parse failure the label is still set but the value view
                                    // keeps whatever text the layout gave it; the error is only
                                    // logged.
                                    Log.d("DetailsRatingActivity", "error parse", e);
                                }
                            }
                        }
                    }

                    // Rows are appended to the containers as they are; loadRating runs once, from
                    // onPostCreate, so each item is added once per screen.
                    showParams(positiveAspects, negativeAspects);

                    // И наконец, отображаем все поля
                    ratingContainer.setVisibility(View.VISIBLE);
                }
            }
        };
        executeRequest(request);
    }

    /**
     * Each row is inflated with the container as parent and attachToRoot false, so it gets the
     * container's layout params but is attached only by the explicit addView.
     */
    private void addParamViews(LinearLayout container, List<RatingItem> params) {
        for(RatingItem item : params) {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.rating_list_item, container, false);

            TextView label = (TextView) view.findViewById(R.id.label);
            TextView value = (TextView) view.findViewById(R.id.value);

            label.setText(item.name);
            value.setText(item.value);
            ViewHelper.applyStyle(value);

            container.addView(view);
        }
    }

    /**
     * The two containers are looked up on each call instead of being kept in fields.
     */
    private void showParams(List<RatingItem> positiveAspects, List<RatingItem> negativeAspects) {
        LinearLayout positiveParamsContainer = (LinearLayout) findViewById(R.id.positiveParamsContainer);
        LinearLayout negativeParamsContainer = (LinearLayout) findViewById(R.id.negativeParamsContainer);

        addParamViews(positiveParamsContainer, positiveAspects);
        addParamViews(negativeParamsContainer, negativeAspects);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentLayout(R.layout.profile_details_rating, false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if(toolbarController != null) {
            toolbarController.setTitle(R.string.DriverDetailsRatingInfo);
        }

        // The views are bound here rather than in onCreate, after initContentLayout has set the
        // layout, and loadRating is called last so that every field is assigned when a result
        // arrives.
        ratingContainer = (ScrollView) findViewById(R.id.ratingContainer);

        ratingBar = (ProgressBar) findViewById(R.id.ratingBar);
        // A maximum of 100 matches the ×100 scaling of the TOTAL_RANG value in loadRating.
        ratingBar.setMax(100);

        ratingLabel = (TextView) findViewById(R.id.ratingLabel);
        ratingValue = (TextView) findViewById(R.id.ratingTextView);
        completeOrdersLabel = (TextView) findViewById(R.id.completeOrdersLabel);
        completeOrdersValue = (TextView) findViewById(R.id.completeOrdersValue);
        dateUpdateLabel = (TextView) findViewById(R.id.dateUpdateLabel);
        dateUpdateValue = (TextView) findViewById(R.id.dateUpdateValue);

        positiveParamsText = (TextView) findViewById(R.id.positiveParamsText);
        negativeParamsText = (TextView) findViewById(R.id.negativeParamsText);

        ViewHelper.applyStyle(positiveParamsText, negativeParamsText);

        learnMoreDivider = (ImageView) findViewById(R.id.learnMoreDivider);
        // The learn-more views start hidden and appear only when the response carries a
        // DRIVER_RATING_DETAIL_URL item with a non-empty value.
        learnMoreDivider.setVisibility(View.GONE);

        learnMoreContainer = (LinearLayout) findViewById(R.id.learnMoreContainer);
        learnMoreContainer.setVisibility(View.GONE);

        learnMoreTextView = (TextView) findViewById(R.id.learnMoreTextView);
        learnMoreTextView.setVisibility(View.GONE);

        loadRating();
    }

}
