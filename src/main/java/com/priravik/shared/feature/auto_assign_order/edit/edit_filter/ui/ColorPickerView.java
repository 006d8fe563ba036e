/*
 * Shows color markers in a horizontal list, tinting each item from its hex color and showing a
 * selection mark on the selected marker. Clicks are reported through a replaceable callback, but
 * only while the view is enabled. `setColors` pushes a new list into the adapter unless the list
 * equals the current one. The diff matches items by color, and its content check always returns
 * false, so every matched item is rebound on each update.
 */
package com.priravik.shared.feature.auto_assign_order.edit.edit_filter.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import colormarker.ColorMarker;

import com.priravik.shared.feature.auto_assign_order.R;
import com.priravik.shared.feature.auto_assign_order.databinding.ItemColorMarkerBinding;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import recycler.DelegateAdapter;
import recycler.DelegateAdapterBuilder;
import recycler.DiffCallbackBuilder;
import recycler.ItemContentScope;
import recycler.ItemDelegateBuilder;

import viewutils.ImageViewExtensions;

public final class ColorPickerView extends RecyclerView {

    /**
     * Built once in the constructor and fed by `setColors`; it holds the only binding logic for
     * items.
     */
    private final DelegateAdapter adapter;
    /**
     * Last list given to `setColors`, starting empty; it is compared by equality to skip redundant
     * adapter updates.
     */
    private List colors;
    /**
     * Receives the clicked marker; the default does nothing. It is read at click time, so
     * replacing it also affects items that are already bound.
     */
    private Function1 onColorChanged;

    /**
     * Item identity for diffing: two markers are the same item when their `getColor()` values are
     * equal. For example, the same color with a different selection flag counts as the same row,
     * so that row updates in place.
     */
    private static final boolean hasSameColor(ColorMarker item1, ColorMarker item2) {
        Intrinsics.checkNotNullParameter(item1, "item1");
        Intrinsics.checkNotNullParameter(item2, "item2");
        return Intrinsics.areEqual(item1.getColor(), item2.getColor());
    }

    /**
     * Always false, so each item matched by color is treated as changed and rebound, which
     * refreshes its selection mark.
     */
    private static final boolean neverEqual(ColorMarker first, ColorMarker second) {
        Intrinsics.checkNotNullParameter(first, "<unused var>");
        Intrinsics.checkNotNullParameter(second, "<unused var>");
        return false;
    }

    /**
     * Bridges the delegate's content lambda to `bindMarker` and returns `Unit` to fit the Kotlin
     * function type.
     */
    private static final Unit bindMarkerContent(ColorPickerView colorPickerView, ItemContentScope scope, ColorMarker marker) {
        Intrinsics.checkNotNullParameter(scope, "$this$content");
        Intrinsics.checkNotNullParameter(marker, "marker");
        colorPickerView.bindMarker(scope, marker);
        return Unit.INSTANCE;
    }

    /**
     * Default click callback; it ignores the marker.
     */
    private static final Unit ignoreMarker(ColorMarker marker) {
        Intrinsics.checkNotNullParameter(marker, "<unused var>");
        return Unit.INSTANCE;
    }

    /**
     * Runs on every bind, re-creating the view binding from the possibly recycled `itemView`.
     */
    private final void bindMarker(ItemContentScope scope, ColorMarker marker) {
        ItemColorMarkerBinding markerBinding = ItemColorMarkerBinding.bind(scope.itemView);
        Intrinsics.checkNotNullExpressionValue(markerBinding, "bind(...)");
        View vSelectedMarker = markerBinding.ivSelectedMarker;
        Intrinsics.checkNotNullExpressionValue(vSelectedMarker, "ivSelectedMarker");
        // 0 and 8 are `View.VISIBLE` and `View.GONE`, so an unselected mark takes no space.
        vSelectedMarker.setVisibility(marker.isSelected() ? 0 : 8);
        AppCompatImageView appCompatImageView = markerBinding.ivMarkerColor;
        Intrinsics.checkNotNullExpressionValue(appCompatImageView, "ivMarkerColor");
        // `Color.parseColor` accepts `#RRGGBB` or `#AARRGGBB` and throws
        // `IllegalArgumentException` for anything else, so a malformed hex fails the bind.
        ImageViewExtensions.setTintColor(appCompatImageView, Color.parseColor(marker.getColor().getHex()));
        final ColorMarker clickedMarker = marker;
        // Each bind replaces the previous listener, so a recycled row reports the marker it
        // currently shows.
        scope.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // While disabled, clicks are dropped, which freezes the picker without clearing
                // its items.
                if (ColorPickerView.this.isEnabled()) {
                    ColorPickerView.this.onColorChanged.invoke(clickedMarker);
                }
            }
        });
    }

    public final List<ColorMarker> getColors() {
        return this.colors;
    }

    public final Function1 getOnColorChanged() {
        return this.onColorChanged;
    }

    /**
     * Uses equality on the lists, so a new list with equal contents is also skipped and causes no
     * adapter update.
     */
    public final void setColors(List<ColorMarker> list) {
        Intrinsics.checkNotNullParameter(list, "value");
        if (Intrinsics.areEqual(this.colors, list)) {
            return;
        }
        this.colors = list;
        this.adapter.setItems(list);
    }

    public final void setOnColorChanged(Function1 onColorChanged) {
        Intrinsics.checkNotNullParameter(onColorChanged, "<set-?>");
        this.onColorChanged = onColorChanged;
    }

    /**
     * Goes through the default-argument constructor with mask 4, keeping `attributeSet` and using
     * 0 for `defStyleAttr`.
     */
    public ColorPickerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    /**
     * The adapter must be fully built before `setAdapter`. Removing the item animator keeps the
     * rebinds forced by `neverEqual` from animating.
     */
    public ColorPickerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        List initialItems = CollectionsKt.emptyList();
        DelegateAdapterBuilder adapterBuilder = new DelegateAdapterBuilder(initialItems);
        DiffCallbackBuilder diffBuilder = new DiffCallbackBuilder();
        diffBuilder.setItemsTheSame((first, second) -> ColorPickerView.hasSameColor((ColorMarker) first, (ColorMarker) second));
        diffBuilder.setContentsTheSame((first, second) -> ColorPickerView.neverEqual((ColorMarker) first, (ColorMarker) second));
        adapterBuilder.setDiffCallback(diffBuilder.build());
        ItemDelegateBuilder delegateBuilder = new ItemDelegateBuilder();
        delegateBuilder.setItemClass(ColorMarker.class);
        delegateBuilder.setLayout(R.layout.item_color_marker);
        delegateBuilder.setContent((scope, marker) -> ColorPickerView.bindMarkerContent(this, (ItemContentScope) scope, (ColorMarker) marker));
        adapterBuilder.addDelegate(delegateBuilder);
        this.adapter = adapterBuilder.build();
        setItemAnimator(null);
        setAdapter(this.adapter);
        // Orientation 0 is horizontal, and the list is not reversed.
        setLayoutManager(new LinearLayoutManager(context, 0, false));
        this.colors = CollectionsKt.emptyList();
        this.onColorChanged = marker -> ColorPickerView.ignoreMarker((ColorMarker) marker);
    }

    // Kotlin default-arguments constructor: bits of mask mark omitted parameters
    public ColorPickerView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Example: mask 4 keeps `attributeSet` and passes 0; mask 6 passes `null` and 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
