/*
 * Shows the driver's cars as a single-choice list and lets the driver save a choice. It acts as
 * the ChangeCarView for a ChangeCarPresenter, which is resolved lazily from Koin with this
 * activity as its parameter. onCreate sets the layout, wires the list and save button, then asks
 * the presenter to load cars. The presenter answers through view methods such as showCars,
 * showAddCarLink, confirmRemoveCar and the loading and error hooks. Tapping a row sends its tagged
 * Automobile to selectCar, and the save button sends the adapter's selected item to
 * saveSelectedCar.
 */
package com.priravik.driver.feature.driverinfo.changecar;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.priravik.R;
import com.priravik.driver.core.ui.DividerDecoration;
import com.priravik.driver.core.ui.MessageHelper;
import com.priravik.driver.core.ui.ToolbarController;
import com.priravik.driver.domain.model.changecar.Automobile;
import com.priravik.driver.feature.dialog.AppDialog;
import com.priravik.driver.ui.activities.BaseActivity;
import com.priravik.driver.ui.activities.WebViewActivity;
import com.priravik.driver.util.ViewHelper;
import com.priravik.driver.widget.adapter.ItemListAdapter;
import com.priravik.driver.widget.item.CarItemHolder;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import org.koin.core.parameter.ParametersHolder;
import org.koin.core.parameter.ParametersHolderKt;

public final class ChangeCarActivity extends BaseActivity implements ChangeCarView {

    /**
     * Holds the presenter, which is resolved on the first getPresenter call.
     */
    private final kotlin.Lazy viewModel;
    private final ItemListAdapter<Automobile, CarItemHolder> carAdapter = new ItemListAdapter<>();
    private HashMap viewCache;

    public ChangeCarActivity() {
        class PresenterFactory extends Lambda<ParametersHolder> implements Function0<ParametersHolder> {
            @Override
            public final ParametersHolder invoke() {
                // Built anew each time the resolver runs, with this activity as the only parameter
                // for creating the presenter.
                return ParametersHolderKt.parametersOf(ChangeCarActivity.this);
            }

            PresenterFactory() {
                super(0);
            }
        }

        Function0<ParametersHolder> parameters = new PresenterFactory();
        viewModel = LazyKt.lazy(new ResolverFactory(this, "", null, parameters));
    }

    private final ChangeCarPresenter getPresenter() {
        return (ChangeCarPresenter) viewModel.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_change_car);
        // The list and save button are wired before loadCars, so the adapter and listeners exist
        // when results come back.
        setupRecyclerView();
        getPresenter().loadCars();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        ToolbarController toolbarController = this.toolbarController;
        if (toolbarController != null) {
            toolbarController.setTitleRes(R.string.SelectAuto);
        }
    }

    /**
     * Returns the index of selected car in the list.
     * Returns 0 if no car is found.
     */
    private final int findSelectedCarIndex(List<Automobile> info) {
        int index = 0;
        for (Object item : info) {
            // Throws if the int index has wrapped negative, rather than returning a wrong
            // position.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            Automobile info2 = (Automobile) item;
            // Selection flags false, true, true give 1, the first selected car. With none
            // selected, the method falls through to 0.
            if (info2.isSelected()) return index;
            index++;
        }
        return 0;
    }

    private final void setupRecyclerView() {
        carAdapter.setViewHolderFactory(CarItemHolder.FACTORY);
        carAdapter.setItemClickListener(new ItemClickReference(this));

        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.rvCarList);

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.divider_flat, 1));
        // Only a SimpleItemAnimator has change animations to turn off. Turning them off keeps rows
        // from cross-fading when they are rebound, for example on a selection change, and any
        // other animator is kept as it is.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (!(itemAnimator instanceof SimpleItemAnimator)) {
            itemAnimator = null;
        }
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) itemAnimator;
        if (simpleItemAnimator != null) {
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(carAdapter);

        Button button = (Button) findCachedViewById(R.id.bSaveSelectedCar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With nothing selected, the tap does nothing.
                Automobile car = ChangeCarActivity.this.carAdapter.getSelectedItem();
                if (car != null) {
                    getPresenter().saveSelectedCar(car);
                }
            }
        });
    }

    /**
     * Bound function reference that lets the adapter call onItemClick as a one-argument Kotlin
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

            ChangeCarActivity.this.onItemClick(view);
        }

        ItemClickReference(ChangeCarActivity activity) {
            super(1, activity);
        }

        @Override
        public final kotlin.reflect.KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(ChangeCarActivity.class);
        }

        @Override
        public final String getSignature() {
            return "onItemClick(Landroid/view/View;)V";
        }

        @Override
        public final String getName() {
            return "onItemClick";
        }

    }

    private final void onItemClick(View view) {
        Object tag = view.getTag();
        // Rows carry their Automobile as the view tag, and views without one are ignored.
        if (!(tag instanceof Automobile)) {
            tag = null;
        }
        Automobile info = (Automobile) tag;
        if (info != null)
            getPresenter().selectCar(info);
    }

    @Override
    public void showCars(List<Automobile> info) {
        Intrinsics.checkNotNullParameter(info, "info");

        // The index comes from the same list given to the adapter, so it points at the matching
        // row.
        carAdapter.setSelectedIndex(findSelectedCarIndex(info));
        carAdapter.setItems(CollectionsKt.toList(info));

        Button button = (Button) findCachedViewById(R.id.bSaveSelectedCar);
        Intrinsics.checkNotNullExpressionValue(button, "bSaveSelectedCar");
        // Saving becomes possible once a list has been shown.
        button.setEnabled(true);
    }

    @Override
    public void showAddCarLink(String addCarUrl) {
        Intrinsics.checkNotNullParameter(addCarUrl, "url");

        // Final copy captured by the click listener below.
        final String url = addCarUrl;
        LinearLayout linearLayout = (LinearLayout) findCachedViewById(R.id.addAutoContainer);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Hands the link and the cca_add_auto title to WebViewActivity.
                WebViewActivity.start(ChangeCarActivity.this, url, ChangeCarActivity.this.getString(R.string.cca_add_auto));
            }
        });
        ViewHelper.show(linearLayout);
    }

    @Override
    public void confirmRemoveCar(Automobile car) {
        Intrinsics.checkNotNullParameter(car, "car");

        AppDialog.AlertDialogBuilder dialogBuilder = new AppDialog.AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.ConfirmAction);
        dialogBuilder.setMessage(getString(R.string.remove_car, car.getName()));
        dialogBuilder.setPositiveText(R.string.Yes);
        // Runs on the positive button, asking the presenter to remove this car.
        dialogBuilder.setPositiveAction(new RemoveCarAction(car));
        dialogBuilder.setNegativeText(R.string.CancelCaps);
        dialogBuilder.show(null);
    }

    /**
     * Dialog action that keeps the car to remove and forwards it, with true, to the presenter's
     * removeCar.
     */
    private final class RemoveCarAction extends Lambda<Unit> implements Function0<Unit> {

        private final Automobile car;

        @Override
        public Unit invoke() {
            removeCar();
            return Unit.INSTANCE;
        }

        public final void removeCar() {
            getPresenter().removeCar(car, true);
        }

        RemoveCarAction(Automobile car) {
            super(0);
            this.car = car;
        }
    }

    @Override
    public void showLoading() {
        // Sets the loading state inherited from BaseActivity, which hideLoading clears.
        setLoading(true);
    }

    @Override
    public void showMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "message");

        MessageHelper.show(this, message, false);
    }

    @Override
    public void showErrorAndFinish(String message) {
        Intrinsics.checkNotNullParameter(message, "message");

        String message2 = message;
        String msg = message;
        // An empty message is not shown, but the activity finishes in both cases.
        if (message2.length() <= 0) {
            msg = null;
        }
        if (msg != null) {
            MessageHelper.show(this, msg, false);
        }
        finish();
    }

    @Override
    public void showLoadError(Exception e) {
        Intrinsics.checkNotNullParameter(e, "e");

        super.showLoadError(e);
        hideLoading();

        Collection items = carAdapter.getItems();
        // An empty list counts as no items. Save is re-enabled after a load error only when cars
        // were already listed, so a failed reload keeps the earlier list usable.
        if (items != null && items.isEmpty()) {
            items = null;
        }
        if (items != null) {
            Button button = (Button) findCachedViewById(R.id.bSaveSelectedCar);
            Intrinsics.checkNotNullExpressionValue(button, "bSaveSelectedCar");
            button.setEnabled(true);
        }
    }

    @Override
    public void hideLoading() {
        setLoading(false);
    }

    /**
     * Memoizes findViewById per id, creating the map on first use. An id that resolves to null is
     * stored as null, which reads as a miss, so it is searched again next time.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
