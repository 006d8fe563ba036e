/*
 * Lists the photo review items for one review code and ties each item to the state of a bound
 * FileUploadService. onCreate sets up the list adapter and onPostCreate binds the service. Once
 * the service connects, the activity registers as its upload listener and asks the presenter for
 * reviews, which return through showReviews. There each item is filtered and decorated using the
 * service's current upload state. Upload callbacks then find an item by its code, change it in
 * place and refresh that row, while results from the photo preview screen merge into matching
 * items. The review code, and an auto-upload flag that is true only for the avatar code, are read
 * lazily from the launch intent; they steer filtering, the row view type and what follows a
 * finished upload.
 */
package com.priravik.driver.feature.photoreview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.priravik.R;
import com.priravik.driver.feature.fileuploader.FileUploadService;
import com.priravik.driver.feature.photoreview.preview.PreviewPhotoActivity;
import com.priravik.driver.feature.pushmessages.MessageCategory;
import com.priravik.driver.feature.pushmessages.MessageIgnoreController;
import units.Dimensions;
import com.priravik.driver.responses.PhotoReviewResponse;
import com.priravik.driver.widget.adapter.ItemListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class PhotoReviewListActivity extends com.priravik.driver.ui.activities.BaseActivity implements PhotoReviewView, FileUploadService.UploadListener {

    public static final PhotoReviewListActivity.Launcher Companion = new PhotoReviewListActivity.Launcher(null);

    /**
     * Created in onCreate only when the layout is set; while it is still null, each use throws an
     * uninitialized-property error.
     */
    private ItemListAdapter<PhotoReviewResponse, PhotoReviewAdapter> adapter;
    /**
     * Each holder computes its value once, on first access, so the intent is read after
     * construction rather than inside the constructor.
     */
    private final Lazy autoUploadHolder;
    private final Lazy presenterHolder;
    private final Lazy reviewCodeHolder;
    private final ServiceConnection serviceConnection;
    /**
     * Set when the binder connects and cleared on disconnect or destroy; while it is null no
     * upload state is available, and every item is treated as having none.
     */
    private FileUploadService uploadService;
    private HashMap viewCache;

    public PhotoReviewListActivity() {
        // The presenter is resolved through Koin with this activity as its parameter; the three
        // lazies and the connection all capture this same instance.
        this.presenterHolder = LazyKt.lazy(new PhotoReviewListActivityResolver(this, "", null, new PresenterProvider(this)));
        this.reviewCodeHolder = LazyKt.lazy(new ReviewCodeProvider(this));
        this.autoUploadHolder = LazyKt.lazy(new AutoUploadProvider(this));
        this.serviceConnection = new UploadServiceConnection(this);
    }

    /**
     * Rows carry their PhotoReviewResponse as the view tag, and any other tag, including null,
     * makes the click a no-op. The preview is launched with the review and the auto-upload flag.
     */
    private final void onReviewClick(View view) {
        Object tag = view.getTag();
        if (!(tag instanceof PhotoReviewResponse)) {
            tag = null;
        }
        PhotoReviewResponse review = (PhotoReviewResponse) tag;
        if (review != null) {
            PreviewPhotoActivity.Companion.launchChooser(this, review, isAutoUploadFlag());
        }
    }

    /**
     * Merges a review returned by the preview screen. It takes the first list item whose type
     * equals the returned review's type, but only while the returned review reports isEditable, so
     * a non-editable result matches nothing. Only photoPath, hasError and photoUri are copied onto
     * that item, and the whole list is redrawn because the item's position is not tracked.
     */
    private final void replaceReview(PhotoReviewResponse review) {
        ItemListAdapter<PhotoReviewResponse, PhotoReviewAdapter> listAdapter = this.adapter;
        Object next = null;
        if (listAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        Iterable items = listAdapter.getItems();
        if (items != null) {
            Iterator it = items.iterator();
            while (it.hasNext()) {
                Object candidate = it.next();
                PhotoReviewResponse item = (PhotoReviewResponse) candidate;
                if (Intrinsics.areEqual(review.type, item.type) && review.isEditable()) {
                    next = candidate;
                    break;
                }
            }
            PhotoReviewResponse found = (PhotoReviewResponse) next;
            if (found != null) {
                found.photoPath = review.photoPath;
                found.hasError = review.hasError;
                found.photoUri = review.photoUri;
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Applies an upload callback to the item whose code matches. The action changes the item in
     * place, and only that row is refreshed through notifyItemChanged. The search stops at the
     * first match, so later items with the same code are untouched, and an unknown code does
     * nothing.
     */
    private final void updateReview(String code, kotlin.jvm.functions.Function1<? super PhotoReviewResponse, Unit> action) {
        ItemListAdapter<PhotoReviewResponse, PhotoReviewAdapter> listAdapter = this.adapter;
        if (listAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        Iterable items = listAdapter.getItems();
        if (items != null) {
            int index = 0;
            for (Object item : items) {
                int nextIndex = index + 1;
                // Throws if the int index has wrapped negative on a list longer than
                // Integer.MAX_VALUE.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                PhotoReviewResponse review = (PhotoReviewResponse) item;
                if (Intrinsics.areEqual(review.code, code)) {
                    action.invoke(review);
                    RecyclerView.Adapter changedAdapter = this.adapter;
                    if (changedAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }
                    changedAdapter.notifyItemChanged(index);
                    return;
                }
                index = nextIndex;
            }
        }
    }

    private final PhotoReviewPresenter getPresenter() {
        return (PhotoReviewPresenter) this.presenterHolder.getValue();
    }

    private final String getReviewCode() {
        return (String) this.reviewCodeHolder.getValue();
    }

    private final boolean isAutoUploadFlag() {
        return ((Boolean) this.autoUploadHolder.getValue()).booleanValue();
    }

    /**
     * Puts an item in its in-progress look: bar visible, error cleared, and a status chosen from
     * the percent; for example 0 gives Preparing, 40 gives Sending, and 100 or more gives
     * Processing.
     */
    private final void markProgress(PhotoReviewResponse review, int percent) {
        review.progressVisible.set(true);
        review.hasError = false;
        review.progress = percent;
        review.status = percent <= 0 ? getString(R.string.Preparing) : percent >= 100 ? getString(R.string.Processing) : getString(R.string.Sending);
    }

    /**
     * Shows a service message in place of progress: it sets the error flag, stores progress 101,
     * uses the message as status and hides the bar.
     */
    private final void markUploading(PhotoReviewResponse review, String message) {
        review.hasError = true;
        review.progress = 101;
        review.status = message;
        review.progressVisible.set(false);
    }

    /**
     * These static bridges give the nested helper classes access to the outer activity's private
     * members.
     */
    public static final PhotoReviewPresenter presenterOf(PhotoReviewListActivity activity) {
        return activity.getPresenter();
    }

    public static final String reviewCodeOf(PhotoReviewListActivity activity) {
        return activity.getReviewCode();
    }

    public static final FileUploadService uploadServiceOf(PhotoReviewListActivity activity) {
        return activity.uploadService;
    }

    public static final boolean autoUploadOf(PhotoReviewListActivity activity) {
        return activity.isAutoUploadFlag();
    }

    public static final void dispatchReviewClick(PhotoReviewListActivity activity, View view) {
        activity.onReviewClick(view);
    }

    public static final void setUploadService(PhotoReviewListActivity activity, FileUploadService service) {
        activity.uploadService = service;
    }

    public static final void applyUploadMessage(PhotoReviewListActivity activity, PhotoReviewResponse review, String message) {
        activity.markUploading(review, message);
    }

    public static final void applyUploadProgress(PhotoReviewListActivity activity, PhotoReviewResponse review, int percent) {
        activity.markProgress(review, percent);
    }

    /**
     * Decorates one review from its upload state. A non-blank message wins and is shown through
     * markUploading. Otherwise progress below 100 is shown through markProgress, while progress of
     * 100 or more leaves the item unchanged. With no state at all, an item whose status is
     * InProgress is shown at 100, which is the Processing text. The row view type is then set to 2
     * in auto-upload mode and to 1 otherwise.
     */
    private final PhotoReviewResponse applyUploadStatus(PhotoReviewResponse review, FileUploadService.UploadState uploadState) {
        if (uploadState != null) {
            String message = uploadState.getMessage();
            if (message != null && !kotlin.text.StringsKt.isBlank(message)) {
                String currentMessage = uploadState.getMessage();
                if (currentMessage != null) {
                    markUploading(review, currentMessage);
                }
            } else if (uploadState.getProgress() < 100) {
                markProgress(review, uploadState.getProgress());
            }
        } else if (Intrinsics.areEqual(review.status, "InProgress")) {
            markProgress(review, 100);
        }
        review.viewType = isAutoUploadFlag() ? 2 : 1;
        return review;
    }

    /**
     * Decides whether a review stays in the list. Any status other than InProgress keeps it. An
     * InProgress item stays when the service reports a non-blank message or progress under 100 for
     * it; otherwise, including when there is no state, it stays only in auto-upload mode. Example:
     * InProgress with a blank message and progress 100, flag false, returns false and the item is
     * dropped.
     */
    private final boolean needsUpload(PhotoReviewResponse review, FileUploadService.UploadState uploadState) {
        boolean blank;
        if (Intrinsics.areEqual(review.status, "InProgress")) {
            if (uploadState != null) {
                String message = uploadState.getMessage();
                if (message == null || kotlin.text.StringsKt.isBlank(message)) {
                    blank = true;
                } else {
                    blank = false;
                }
                if (!blank || uploadState.getProgress() < 100) {
                    return true;
                }
            }
            return isAutoUploadFlag();
        }
        return true;
    }

    @Override
    public void showLoading() {
        setLoading(true);
    }

    @Override
    public void hideLoading() {
        setLoading(false);
    }

    @Override
    public void onUploadComplete(String fileCode) {
        Intrinsics.checkNotNullParameter(fileCode, "fileCode");
        // A finished upload runs UploadCompleteAction on the item whose code matches.
        updateReview(fileCode, new UploadCompleteAction(this));
    }

    @Override
    public void onUploadProgress(String fileCode, int percent) {
        Intrinsics.checkNotNullParameter(fileCode, "fileCode");
        // The percent is captured in the action and reaches markProgress for the matching item.
        updateReview(fileCode, new UploadProgressAction(this, percent));
    }

    @Override
    public void onUploadStarted(String fileCode, String message) {
        Intrinsics.checkNotNullParameter(fileCode, "fileCode");
        Intrinsics.checkNotNullParameter(message, "message");
        // The service message puts the matching row into its message state through markUploading.
        updateReview(fileCode, new UploadMessageAction(this, message));
    }

    @Override
    public void showError(Exception exc) {
        Intrinsics.checkNotNullParameter(exc, "e");
        super.showError(exc);
        // Hides loading after the base class has handled the error, clearing the indicator that
        // showLoading turned on.
        hideLoading();
    }

    /**
     * First filters with needsUpload, then decorates each kept item with applyUploadStatus. Each
     * pass asks the service for the upload state again, so the decoration uses the state as it
     * stands during the second pass.
     */
    @Override
    public void showReviews(List<PhotoReviewResponse> list) {
        Intrinsics.checkNotNullParameter(list, "reviewList");
        ArrayList<PhotoReviewResponse> arrayList = new ArrayList<>();
        for (Object obj : list) {
            PhotoReviewResponse review = (PhotoReviewResponse) obj;
            FileUploadService fileUploadService = this.uploadService;
            // Without a bound service every item gets a null state, so only the InProgress status
            // and the auto-upload flag decide.
            FileUploadService.UploadState uploadState = fileUploadService != null ? fileUploadService.getUploadState(review.code) : null;
            if (needsUpload(review, uploadState)) {
                arrayList.add(review);
            }
        }
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        Iterator<PhotoReviewResponse> it = arrayList.iterator();
        while (it.hasNext()) {
            PhotoReviewResponse review = it.next();
            FileUploadService fileUploadService2 = this.uploadService;
            arrayList2.add(applyUploadStatus(review, fileUploadService2 != null ? fileUploadService2.getUploadState(review.code) : null));
        }
        List<PhotoReviewResponse> reviews = CollectionsKt.toList(arrayList2);
        // An empty result closes the screen instead of showing an empty list, for example when
        // every item is InProgress, has no upload state and auto-upload is off.
        if (reviews.isEmpty()) {
            finish();
            return;
        }
        ItemListAdapter<PhotoReviewResponse, PhotoReviewAdapter> listAdapter = this.adapter;
        if (listAdapter != null) {
            listAdapter.setItems(reviews);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
    }

    /**
     * Handles results from the preview screen started with request code 211; other request codes
     * only reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        PhotoReviewResponse review;
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 211) {
            // RESULT_OK (-1) merges the returned review as it is. RESULT_CANCELED (0) merges it
            // too, but first clears photoPath in auto-upload mode when the review has no error.
            // Result code 109 reloads every review from the presenter, and any other code is
            // ignored.
            if (resultCode != -1) {
                if (resultCode != 0) {
                    if (resultCode == 109) {
                        getPresenter().loadReviews(getReviewCode());
                        return;
                    }
                    return;
                } else if (intent != null) {
                    // The returned review arrives as the parcelable extra "item"; a missing intent
                    // or extra means nothing is merged.
                    review = (PhotoReviewResponse) intent.getParcelableExtra("item");
                } else {
                    review = null;
                }
                if (!(review instanceof PhotoReviewResponse)) {
                    review = null;
                }
                if (review != null) {
                    if (isAutoUploadFlag() && !review.hasError) {
                        // With the path cleared, replaceReview copies an empty photoPath onto the
                        // matching list item.
                        review.photoPath = "";
                    }
                    if (review != null) {
                        replaceReview(review);
                        return;
                    }
                    return;
                }
                return;
            }
            if (intent != null) {
                review = (PhotoReviewResponse) intent.getParcelableExtra("item");
            } else {
                review = null;
            }
            if (!(review instanceof PhotoReviewResponse)) {
                review = null;
            }
            if (review != null) {
                replaceReview(review);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The adapter and list are set up only when setContentLayout reports success; otherwise
        // the adapter stays null, and later uses throw.
        if (setContentLayout(R.layout.activity_photo_review_list)) {
            this.adapter = new ItemListAdapter<>();
            ItemListAdapter<PhotoReviewResponse, PhotoReviewAdapter> createdAdapter = this.adapter;
            if (createdAdapter != null) {
                // Rows come from PhotoReviewAdapter's holder factory, clicks go to onReviewClick
                // through a function reference, and the Unselectable config is applied.
                createdAdapter.setHolderFactory(PhotoReviewAdapter.HOLDER_FACTORY);
                ItemListAdapter<PhotoReviewResponse, PhotoReviewAdapter> clickAdapter = this.adapter;
                if (clickAdapter != null) {
                    clickAdapter.setOnItemClickListener(new ReviewClickReference(this));
                    ItemListAdapter<PhotoReviewResponse, PhotoReviewAdapter> settingsAdapter = this.adapter;
                    if (settingsAdapter != null) {
                        settingsAdapter.setConfig(com.priravik.driver.widget.config.AdapterConfig.Unselectable.INSTANCE);
                        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.listCards);
                        Intrinsics.checkNotNullExpressionValue(recyclerView, "listCards");
                        ItemListAdapter<PhotoReviewResponse, PhotoReviewAdapter> boundAdapter = this.adapter;
                        if (boundAdapter != null) {
                            recyclerView.setAdapter(boundAdapter);
                            RecyclerView recyclerView2 = (RecyclerView) findViewCached(R.id.listCards);
                            Intrinsics.checkNotNullExpressionValue(recyclerView2, "listCards");
                            // With item animations off, the notifyItemChanged calls from upload
                            // callbacks redraw rows without animating; a divider one dp thick is
                            // then added between cards.
                            recyclerView2.setItemAnimator(null);
                            ((RecyclerView) findViewCached(R.id.listCards)).addItemDecoration(new com.priravik.driver.ui.utils.DividerDecoration(this, R.drawable.divider_flat, Dimensions.dpToPx(this, 1)));
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is detached and the reference dropped before unbinding, so the service
        // stops calling back into the destroyed activity.
        FileUploadService fileUploadService = this.uploadService;
        if (fileUploadService != null) {
            fileUploadService.setUploadListener(null);
        }
        this.uploadService = null;
        // Any exception from unbindService is ignored, for instance when this connection is not
        // registered.
        try {
            unbindService(this.serviceConnection);
        } catch (Throwable error) {
        }
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        String title;
        super.onPostCreate(bundle);
        com.priravik.driver.common.ui.AppToolbarController toolbarController = this.toolbar;
        if (toolbarController != null) {
            Intent intent = getIntent();
            // The title comes from the extra_review_title extra and falls back to the AutoReview
            // string when the intent or the extra is missing.
            if (intent == null || (title = intent.getStringExtra("extra_review_title")) == null) {
                title = getString(R.string.AutoReview);
            }
            toolbarController.setTitle(title);
        }
        // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if needed; the first load
        // of reviews starts only when onServiceConnected runs.
        bindService(new Intent(this, FileUploadService.class), this.serviceConnection, 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start and registers this screen with MessageIgnoreController for the
        // PhotoReview category.
        MessageIgnoreController.ignore(this, MessageCategory.PhotoReview.INSTANCE);
    }

    /** Tells whether the screen was opened for the avatar photo. */
    static final class AutoUploadProvider extends kotlin.jvm.internal.Lambda<Boolean> implements kotlin.jvm.functions.Function0<Boolean> {
        final PhotoReviewListActivity activity;

        AutoUploadProvider(PhotoReviewListActivity photoReviewListActivity) {
            super(0);
            this.activity = photoReviewListActivity;
        }

        /**
         * True only when the review code is exactly _avatar_photo_; the empty fallback code gives
         * false.
         */
        public final boolean isAvatarPhoto() {
            return Intrinsics.areEqual(PhotoReviewListActivity.reviewCodeOf(this.activity), "_avatar_photo_");
        }

        @Override
        public Boolean invoke() {
            return Boolean.valueOf(isAvatarPhoto());
        }
    }

    /**
     * Wraps onReviewClick as a Kotlin function reference, so the adapter can take it as a
     * Function1; the activity passed to super becomes the receiver.
     */
    static final class ReviewClickReference extends FunctionReference implements kotlin.jvm.functions.Function1 {
        ReviewClickReference(PhotoReviewListActivity photoReviewListActivity) {
            super(1, photoReviewListActivity);
        }

        @Override
        public Unit invoke(Object view) {
            // The adapter passes the clicked view, and an argument that is not a View fails the
            // cast.
            onReviewClick((View) view);
            return Unit.INSTANCE;
        }

        /**
         * getName, getOwner and getSignature describe the referenced method for Kotlin reflection.
         */
        @Override
        public final String getName() {
            return "onReviewClick";
        }

        @Override
        public final kotlin.reflect.KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(PhotoReviewListActivity.class);
        }

        @Override
        public final String getSignature() {
            return "onReviewClick(Landroid/view/View;)V";
        }

        public final void onReviewClick(View view) {
            Intrinsics.checkNotNullParameter(view, "p1");
            // The stored receiver is cast back to the activity, and the call goes through the
            // static bridge to the private method.
            PhotoReviewListActivity.dispatchReviewClick((PhotoReviewListActivity) receiver, view);
        }
    }

    /** Supplies the injection parameters used to resolve the presenter. */
    static final class PresenterProvider extends kotlin.jvm.internal.Lambda<org.koin.core.parameter.ParametersHolder> implements kotlin.jvm.functions.Function0<org.koin.core.parameter.ParametersHolder> {
        final PhotoReviewListActivity activity;

        PresenterProvider(PhotoReviewListActivity photoReviewListActivity) {
            super(0);
            this.activity = photoReviewListActivity;
        }

        @Override
        public final org.koin.core.parameter.ParametersHolder invoke() {
            // The activity is the only Koin parameter given to PhotoReviewPresenter.
            return org.koin.core.parameter.ParametersHolderKt.parametersOf(this.activity);
        }
    }

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Puts reviewCode under photo_review_code and the title under extra_review_title, the keys
         * that ReviewCodeProvider and onPostCreate read; null values are passed on unchecked.
         */
        public final void start(Activity activity, String reviewCode, String title) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            com.priravik.driver.helpers.ActivityLauncher.start(activity, PhotoReviewListActivity.class,
                    new kotlin.Pair[]{TuplesKt.to("photo_review_code", reviewCode), TuplesKt.to("extra_review_title", title)});
        }
    }

    /** Reads the review code from the launch intent, falling back to the legacy extra. */
    static final class ReviewCodeProvider extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function0<String> {
        final PhotoReviewListActivity activity;

        ReviewCodeProvider(PhotoReviewListActivity photoReviewListActivity) {
            super(0);
            this.activity = photoReviewListActivity;
        }

        /**
         * Prefers photo_review_code, then the photoreview extra; when neither is present or the
         * intent is null, it returns an empty string.
         */
        public final String readReviewCode() {
            Intent intent = this.activity.getIntent();
            String stringExtra = intent != null ? intent.getStringExtra("photo_review_code") : null;
            if (stringExtra == null) {
                Intent intent2 = this.activity.getIntent();
                stringExtra = intent2 != null ? intent2.getStringExtra("photoreview") : null;
            }
            if (stringExtra != null) {
                return stringExtra;
            }
            return "";
        }

        @Override
        public String invoke() {
            return readReviewCode();
        }
    }

    static final class UploadCompleteAction extends kotlin.jvm.internal.Lambda<Unit> implements kotlin.jvm.functions.Function1<PhotoReviewResponse, Unit> {
        final PhotoReviewListActivity activity;

        UploadCompleteAction(PhotoReviewListActivity photoReviewListActivity) {
            super(1);
            this.activity = photoReviewListActivity;
        }

        /**
         * Marks the item finished with progress 101 and the completed status. It then reloads the
         * list from the presenter, or closes the screen in auto-upload mode. updateReview calls
         * notifyItemChanged after this action, so the row is refreshed even after finish is
         * requested.
         */
        public final void markComplete(PhotoReviewResponse review) {
            Intrinsics.checkNotNullParameter(review, "it");
            review.progressVisible.set(true);
            review.hasError = false;
            review.progress = 101;
            review.status = this.activity.getString(R.string.UploadIsComplete);
            if (!PhotoReviewListActivity.autoUploadOf(this.activity)) {
                PhotoReviewListActivity.presenterOf(this.activity).loadReviews(PhotoReviewListActivity.reviewCodeOf(this.activity));
            } else {
                this.activity.finish();
            }
        }

        @Override
        public Unit invoke(PhotoReviewResponse review) {
            markComplete(review);
            return Unit.INSTANCE;
        }
    }

    static final class UploadProgressAction extends kotlin.jvm.internal.Lambda<Unit> implements kotlin.jvm.functions.Function1<PhotoReviewResponse, Unit> {
        final int percent;
        final PhotoReviewListActivity activity;

        UploadProgressAction(PhotoReviewListActivity photoReviewListActivity, int percent) {
            super(1);
            this.activity = photoReviewListActivity;
            this.percent = percent;
        }

        public final void applyProgress(PhotoReviewResponse review) {
            Intrinsics.checkNotNullParameter(review, "it");
            // Goes through the static bridge to markProgress, where the percent picks the status
            // text.
            PhotoReviewListActivity.applyUploadProgress(this.activity, review, this.percent);
        }

        @Override
        public Unit invoke(PhotoReviewResponse review) {
            applyProgress(review);
            return Unit.INSTANCE;
        }
    }

    static final class UploadServiceConnection implements ServiceConnection {
        final PhotoReviewListActivity activity;

        UploadServiceConnection(PhotoReviewListActivity photoReviewListActivity) {
            this.activity = photoReviewListActivity;
        }

        /**
         * A binder of another type, or a getService call that throws, leaves the service null. The
         * presenter is still asked for reviews, and in that case showReviews sees no upload state.
         */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            FileUploadService service;
            PhotoReviewListActivity photoReviewListActivity = this.activity;
            if (!(iBinder instanceof FileUploadService.UploadBinder)) {
                iBinder = null;
            }
            FileUploadService.UploadBinder uploadBinder = (FileUploadService.UploadBinder) iBinder;
            try {
                if (uploadBinder != null) {
                    service = uploadBinder.getService();
                } else {
                    service = null;
                }
            } catch (Throwable error) {
                service = null;
            }
            PhotoReviewListActivity.setUploadService(photoReviewListActivity, service);
            FileUploadService fileUploadService = PhotoReviewListActivity.uploadServiceOf(this.activity);
            if (fileUploadService != null) {
                // The activity becomes the upload listener before the reviews are requested.
                fileUploadService.setUploadListener(this.activity);
            }
            PhotoReviewListActivity.presenterOf(this.activity).loadReviews(PhotoReviewListActivity.reviewCodeOf(this.activity));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the activity's reference is dropped; the listener registered with the service
            // is not cleared here.
            PhotoReviewListActivity.setUploadService(this.activity, null);
        }
    }

    static final class UploadMessageAction extends kotlin.jvm.internal.Lambda<Unit> implements kotlin.jvm.functions.Function1<PhotoReviewResponse, Unit> {
        final String message;
        final PhotoReviewListActivity activity;

        UploadMessageAction(PhotoReviewListActivity photoReviewListActivity, String message) {
            super(1);
            this.activity = photoReviewListActivity;
            this.message = message;
        }

        public final void applyMessage(PhotoReviewResponse review) {
            Intrinsics.checkNotNullParameter(review, "it");
            // Passes the service message to markUploading for the matching item.
            PhotoReviewListActivity.applyUploadMessage(this.activity, review, this.message);
        }

        @Override
        public Unit invoke(PhotoReviewResponse review) {
            applyMessage(review);
            return Unit.INSTANCE;
        }
    }

    /**
     * Memoizes findViewById by boxed id and creates the map on first use; a null result is stored
     * but counts as a miss, so it is looked up again.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), foundView);
        return foundView;
    }
}
