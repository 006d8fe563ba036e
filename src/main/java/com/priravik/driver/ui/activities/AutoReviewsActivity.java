/*
 * Shows the auto reviews for an optional photo review code and keeps the list in step with the
 * single-review screen. onPostCreate reads the extras, sets the title, attaches an empty
 * ReviewsAdapter and starts the load. LoadReviewsHelper later refills the adapter's item list in
 * place. Tapping a row opens AutoReviewActivity with request code 211; its result either patches
 * one row through updateReview or, with result code 109, reloads the whole list. The adapter's
 * item list is the shared state, and the view fields are nulled in onDestroy so late callbacks
 * leave the list alone.
 */
package com.priravik.driver.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApiResponse;
import com.priravik.driver.app.RequestListener;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.model.AutoReview;
import com.priravik.driver.ui.adapters.ReviewsAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class AutoReviewsActivity extends BaseActivity implements RequestListener {

    private RecyclerView recyclerView;
    private ReviewsAdapter adapter;
    /**
     * Null when the launching intent has no "photo_review_code" extra; in that case it is still
     * passed to the request as null.
     */
    private String photoReviewCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.auto_reviews_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that onReviewChanged and LoadReviewsHelper see a null adapter after
        // destruction and skip their updates.
        recyclerView = null;
        adapter = null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Stops here when the base setup did not finish, which leaves the list and adapter unset.
        if (!super.ready) return;

        String toolbarTitle = getString(R.string.AutoReview);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("photo_review_code")) {
                photoReviewCode = intent.getStringExtra("photo_review_code");
            }

            // The default title from resources is kept unless the extra is present and non-null.
            if (intent.hasExtra("extra_auto_review_title") && getExtra("extra_auto_review_title") != null) {
                toolbarTitle = getExtra("extra_auto_review_title");
            }
        }

        if (super.toolbar != null) {
            super.toolbar.setTitle(toolbarTitle);
        }

        recyclerView = (RecyclerView) findViewById(R.id.listCards);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts empty; rows appear only when LoadReviewsHelper fills adapter.items.
        adapter = new ReviewsAdapter(this, new ArrayList<AutoReview>());
        adapter.setReviewClickListener(new ReviewClickHandler());
        recyclerView.setAdapter(adapter);

        loadReviews();
    }

    private void loadReviews() {
        showLoading(true);
        // The helper registers itself in its constructor and unregisters when its result arrives.
        new LoadReviewsHelper(this, com.priravik.driver.model.AutoReview[].class).requestAutoReviews(photoReviewCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 211 is the request code that ReviewClickHandler passes to AutoReviewActivity.start.
        if (requestCode == 211) {
            if (resultCode == RESULT_OK && data != null) {
                AutoReview review = data.getParcelableExtra("item");
                if (review != null) {
                    updateReview(review);
                }
            }

            // the review screen asks for the list to be loaded again
            if (resultCode == 109) {
                loadReviews();
            }
        }
    }

    @Override
    public void onReviewChanged(AutoReview review) {
        // Ignores null reviews, and callbacks that arrive after onDestroy has cleared the adapter.
        if (review == null) return;
        if (adapter != null) {
            updateReview(review);
        }
    }

    private void updateReview(AutoReview newReview) {
        // Looks for the row whose non-empty id equals the incoming review's id and works on the
        // first match only; rows with empty ids never match.
        for (int i = 0; i < adapter.items.size(); i++) {
            AutoReview review = adapter.items.get(i);
            if (!TextUtils.isEmpty(review.id) && review.id.equals(newReview.id)) {
                if (TextUtils.isEmpty(newReview.message)) {
                    adapter.items.set(i, newReview);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onRetry() {
        loadReviews();
    }

    private class LoadReviewsHelper extends DriverHelper<AutoReview[]> {

        LoadReviewsHelper(RequestListener listener, Class<com.priravik.driver.model.AutoReview[]> cls) {
            super(listener, cls);
            register(this);
        }

        @Override
        protected void onResult(AutoReview[] autoReviews, ApiResponse response) {
            unregister(this);
            // The list is replaced only for a successful response with a non-null array while the
            // adapter still exists; otherwise the old rows stay.
            if (autoReviews != null && response.success && adapter != null && adapter.items != null) {
                adapter.items.clear();
                // Clearing and refilling keeps the adapter's own list object, so the adapter needs
                // no new reference.
                Collections.addAll(adapter.items, autoReviews);
                adapter.notifyDataSetChanged();
                showLoading(false);
            }
        }
    }

    private class ReviewClickHandler
            implements ReviewsAdapter.ReviewClickListener {

        @Override
        public void onReviewClick(AutoReview review) {
            AutoReviewActivity.start(AutoReviewsActivity.this, review, 211);
        }
    }
}
