/*
 * Hosts the city maps navigation graph, which starts on the offline or online destination
 * according to a boolean intent extra. requestTreeAccess warns the user and opens a document-tree
 * picker. Its result comes back in onActivityResult, which accepts only a tree whose last path
 * segment has a single non-empty part. For an accepted tree it takes persistable permission and
 * hands the URI string to the current fragment, if that fragment implements TreeUriReceiver. Any
 * other pick reopens the warning.
 */
package com.priravik.driver.feature.citymaps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;

import com.priravik.R;
import com.priravik.driver.app.PermissionPrefs;
import com.priravik.driver.common.ui.MessageHelper;
import com.priravik.driver.feature.dialog.Dialog;
import com.priravik.driver.ui.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class CityMapsActivity extends BaseActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Id of the navigation host fragment, used both to find the NavController and to look up the
     * current destination fragment.
     */
    private static final int mapsHostId = R.id.maps_host_fragment;
    /**
     * Reads the is_offline extra once, defaulting to false when it is absent.
     */
    private final Lazy offlineFlagLazy;

    public static final class Companion {
        private Companion() {
        }

        public final void launch(Activity activity, int requestCode, boolean offline) {
            // Any failure while starting the activity is caught and shown as a retry message
            // instead of reaching the caller.
            try {
                Intent intent = new Intent(activity, CityMapsActivity.class).putExtra("is_offline", offline);
                activity.startActivityForResult(intent, requestCode);
            } catch (Throwable e) {
                MessageHelper.showMessage(activity, R.string.ErrorTryAgain, false);
            }
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public CityMapsActivity() {
        class OfflineFlagReader extends Lambda implements Function0 {
            OfflineFlagReader() {
                super(0);
            }

            @Override
            public final Boolean invoke() {
                return Boolean.valueOf(isOfflineExtra());
            }

            public final boolean isOfflineExtra() {
                return CityMapsActivity.this.getIntent().getBooleanExtra("is_offline", false);
            }
        }
        this.offlineFlagLazy = LazyKt.lazy(new OfflineFlagReader());
    }

    // The last path segment must contain exactly one non-empty part around ':'
    private final boolean isSingleSegmentPath(List<String> list) {
        // For example, "a:" splits into "a" and an empty part and passes, while "a:b" gives two
        // parts and fails; an empty list makes last throw.
        CharSequence lastSegment = CollectionsKt.last(list);
        List<String> parts = StringsKt.split(lastSegment, new String[]{":"}, false, 0);
        ArrayList<String> nonEmptyParts = new ArrayList<>();

        for (String part : parts) {
            if (part.length() > 0) {
                nonEmptyParts.add(part);
            }
        }

        return nonEmptyParts.size() == 1;
    }

    private final Fragment getCurrentFragment() {
        // Returns null when the host fragment is missing; otherwise returns the host's primary
        // navigation fragment, which may also be null.
        Fragment fragmentW = getSupportFragmentManager().findFragmentById(mapsHostId);
        if (fragmentW != null) {
            FragmentManager childFragmentManager = fragmentW.getChildFragmentManager();
            if (childFragmentManager != null) {
                return childFragmentManager.getPrimaryNavigationFragment();
            }
            return null;
        }
        return null;
    }

    private final void setupNavGraph() {
        NavController controller = Navigation.findNavController(this, mapsHostId);
        NavGraph navGraph = controller.getNavInflater().inflate(R.navigation.activity_city_maps);
        // The start destination is set before setGraph, because setting the graph navigates to its
        // start destination.
        navGraph.setStartDestination(isOffline() ? R.id.offlineMaps : R.id.onlineMaps);
        controller.setGraph(navGraph);
    }

    // Keeps only the read and write grant flags
    @TargetApi(21)
    private final void takePermission(Uri uri, int flags) {
        // The grant is persistable, so access remains after the app restarts.
        getContentResolver().takePersistableUriPermission(uri, flags & 3);
    }

    @TargetApi(21)
    public final void requestTreeAccess() {
        Dialog.Builder builder = new Dialog.Builder(this);
        builder.setTitle(R.string.WarningExcl);
        builder.setMessage(R.string.NeedPermission);
        builder.setPositiveText(R.string.Select);
        class OpenTreeAction extends Lambda implements Function0 {
            OpenTreeAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                openDocumentTree();
                return Unit.INSTANCE;
            }

            public final void openDocumentTree() {
                Intent tree = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                // Request code 123 ties the picker's result to its branch in onActivityResult.
                CityMapsActivity.this.startActivityForResult(tree, 123);
            }
        }
        builder.setOnPositiveClick(new OpenTreeAction());
        builder.setNegativeText(R.string.CancelCaps);
        builder.show(null);
    }

    @Override
    public void prepareResult() {
        // Sets result code 102 only when the shared flag is raised; otherwise the result is left
        // as it was.
        if (PermissionPrefs.needsResult) {
            setResult(102);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code -1 is RESULT_OK; any other result or request code goes to the base class,
        // while an OK tree result with no data or no URI is ignored.
        if (resultCode != -1) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode != 123) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (data != null) {
            Uri treeUri = data.getData();
            if (treeUri != null) {
                List<String> pathSegments = treeUri.getPathSegments();
                // A rejected selection reopens the warning dialog so the user can choose again.
                if (!isSingleSegmentPath(pathSegments)) {
                    requestTreeAccess();
                } else {
                    // Permission is taken before the fragment is notified, so the fragment can use
                    // the URI at once.
                    takePermission(treeUri, data.getFlags());
                    Fragment fragmentCurrentFragment = getCurrentFragment();
                    // A fragment that does not implement TreeUriReceiver gets nothing, but the
                    // permission is still kept.
                    TreeUriReceiver receiver = fragmentCurrentFragment instanceof TreeUriReceiver ? (TreeUriReceiver) fragmentCurrentFragment : null;
                    if (receiver != null) {
                        String uri = treeUri.toString();
                        receiver.onTreeUriSelected(uri);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The graph is set up after the layout is in place, because findNavController needs the
        // host fragment's view.
        setContentLayoutWithOption(R.layout.activity_city_maps, false);
        setupNavGraph();
    }

    private final boolean isOffline() {
        return ((Boolean) offlineFlagLazy.getValue()).booleanValue();
    }

    public static final void start(Activity activity, int requestCode, boolean offline) {
        Companion.launch(activity, requestCode, offline);
    }

    @Override
    protected boolean hasCustomTitle() {
        return false;
    }
}
