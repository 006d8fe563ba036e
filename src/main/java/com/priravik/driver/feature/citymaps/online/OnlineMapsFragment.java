/*
 * Shows the online maps held in AppState.onlineMaps and lets the user pick one. onViewCreated sets
 * up the toolbar with a back action and fills the adapter. It highlights the map whose key matches
 * the view model's selected key and attaches the list to the RecyclerView. A row tap reads the
 * CancelOptionInfo tagged on the row, stores its key through the view model and sets result code
 * 102 on the host activity. Views are looked up through a per-fragment cache that is emptied when
 * the view is destroyed.
 */
package com.priravik.driver.feature.citymaps.online;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.R;
import com.priravik.driver.app.AppState;
import com.priravik.driver.common.fragment.BaseFragment;
import com.priravik.driver.core.ui.DividerDecoration;
import com.priravik.driver.responses.CancelOptionInfo;
import com.priravik.driver.settings.maps.online.OnlineMapsViewModel;
import com.priravik.driver.util.ToolbarUtils;
import com.priravik.driver.widget.adapter.ItemListAdapter;
import com.priravik.driver.widget.item.maps.online.MapItemHolder;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import org.koin.core.parameter.ParametersHolder;
import org.koin.core.parameter.ParametersHolderKt;

public final class OnlineMapsFragment extends BaseFragment {

    /**
     * Resolved from Koin through ResolverFactory on the first getViewModel call, not at
     * construction.
     */
    private final Lazy viewModel;
    private final ItemListAdapter<CancelOptionInfo, MapItemHolder> adapter = new ItemListAdapter<>();
    /**
     * Maps view ids to views found in the current view hierarchy and is created on the first
     * lookup.
     */
    private HashMap viewCache;

    public OnlineMapsFragment() {
        Function0<ParametersHolder> parameters = ParametersHolderKt::emptyParametersHolder;
        // With an empty tag, no qualifier and empty parameters, the view model type alone selects
        // the instance.
        viewModel = LazyKt.lazy(new ResolverFactory(this, "", null, parameters));
    }

    private final OnlineMapsViewModel getViewModel() {
        return (OnlineMapsViewModel) viewModel.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_online_maps, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) findCachedViewById(R.id.toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");
        // The toolbar back action needs the activity as its receiver, so a detached fragment fails
        // here with a NullPointerException.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        ToolbarUtils.setupToolbar(toolbar, R.string.OnlineMaps, new BackPressedReference(activity));

        CancelOptionInfo[] onlineMaps = AppState.onlineMaps;
        // A null maps array leaves the adapter with null items rather than an empty list.
        adapter.setItems(onlineMaps != null ? ArraysKt.toList(onlineMaps) : null);
        // The index is computed from the same AppState array, so it lines up with the adapter
        // rows.
        adapter.setSelectedIndex(findSelectedMapIndex());
        adapter.setViewHolderFactory(MapItemHolder.FACTORY);
        adapter.setItemClickListener(new ItemClickReference(this));
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.rv_online_maps);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(recyclerView.getContext(), R.drawable.divider_flat, 1));
    }

    private final int findSelectedMapIndex() {
        String selectedKey = getViewModel().getSelectedMapKey();

        // If the selected key matches the third map's key, the result is 2. A null key, a missing
        // array or no match all give 0, so the first row is highlighted.
        if (selectedKey != null && AppState.onlineMaps != null) {
            int index = 0;
            for (CancelOptionInfo map : AppState.onlineMaps) {
                if (Intrinsics.areEqual(selectedKey, map.key)) {
                    return index;
                }
                index++;
            }
        }

        return 0;
    }

    private final void itemClick(View view) {
        Object tag = view.getTag();
        // Rows carry their CancelOptionInfo as the view tag, and taps on views without one do
        // nothing.
        if (!(tag instanceof CancelOptionInfo)) {
            tag = null;
        }
        CancelOptionInfo map = (CancelOptionInfo) tag;
        if (map != null) {
            getViewModel().selectMap(map.key);
            finishWithResult();
        }
    }

    /**
     * Sets result code 102 on the hosting activity and returns Unit, or returns null when no
     * activity is attached.
     */
    private Unit finishWithResult() {
        Unit unit = null;
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(102);
            unit = Unit.INSTANCE;
        }
        return unit;
    }

    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        // A null entry reads as a miss, so ids not found in the view are searched again on every
        // call.
        View view = (View) viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View themedView = getView();
            // Before the view exists, or after it is gone, there is nothing to search, so nothing
            // is cached and null is returned.
            if (themedView == null) {
                view = null;
            } else {
                view = themedView.findViewById(id);
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping cached views once the view is destroyed keeps a recreated view from receiving
        // stale references to the old hierarchy.
        clearViewCache();
    }

    /**
     * Bound function reference that lets the adapter call itemClick as a one-argument Kotlin
     * function. Its name and signature describe that method to reflection.
     */
    private final class ItemClickReference extends FunctionReference implements Function1 {

        @Override
        public Object invoke(Object o1) {
            handleItemClick((View) o1);
            return Unit.INSTANCE;
        }

        public final void handleItemClick(View view) {
            Intrinsics.checkNotNullParameter(view, "p1");

            OnlineMapsFragment.this.itemClick(view);
        }

        ItemClickReference(OnlineMapsFragment fragment) {
            super(1, fragment);
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(OnlineMapsFragment.class);
        }

        @Override
        public final String getSignature() {
            return "itemClick(Landroid/view/View;)V";
        }

        @Override
        public final String getName() {
            return "itemClick";
        }

    }

}
