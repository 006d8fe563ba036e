/*
 * Shows PushMessage items in a selectable list, with a MessagesPresenter doing the loading, adding
 * and deleting and calling back into this activity through the MessagesView methods. onCreate
 * restores a scroll position and a select-all flag from the saved bundle or the launching intent,
 * builds the RecyclerView and adapter, then asks the presenter to load. The toolbar is set up
 * later, in onPostCreate. onMessagesLoaded fills the adapter and applies the restored state on the
 * first load only. The menu handler, back press and updateToolbar all read the adapter's items and
 * selection to decide which title, subtitle and actions show.
 */
package com.priravik.driver.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.R;
import com.priravik.driver.di.ClassRegistry;
import com.priravik.driver.domain.messages.MessagesPresenter;
import com.priravik.driver.domain.messages.MessagesView;
import com.priravik.driver.feature.pushmessages.MessageIgnoreController;
import com.priravik.driver.feature.pushmessages.ignore.NotificationsListIgnore;
import com.priravik.driver.presentation.adapters.NotificationsAdapter;
import com.priravik.driver.presentation.listeners.ToolbarListener;
import com.priravik.driver.presentation.widgets.MessageHelper;
import com.priravik.driver.presentation.widgets.ToolbarController;
import com.priravik.driver.push.PushMessage;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

public class NotificationsListActivity extends BaseActivity implements MessagesView, ToolbarListener {
    private static final int titleRes = R.string.Notifications;
    private NotificationsAdapter adapter;
    private RecyclerView messagesList;
    /**
     * This field initializer hands ClassRegistry.resolve a function that builds a q.a.b.f.a from
     * this activity. The presenter therefore already exists when onCreate calls loadMessages.
     */
    private final MessagesPresenter presenter = ClassRegistry.resolve(MessagesPresenter.class, "", null, new Function0<q.a.b.f.a>() {
        @Override
        public q.a.b.f.a invoke() {
            return new q.a.b.f.a(NotificationsListActivity.this);
        }
    });
    private LinearLayoutManager layoutManager = null;
    /**
     * Starts true and is flipped to false by the first onMessagesLoaded, so the restore logic
     * there runs once per activity instance. compareAndSet makes the check and the reset a single
     * step.
     */
    private AtomicBoolean dataLoaded = new AtomicBoolean(true);
    /**
     * -1 means no position was restored; onMessagesLoaded then falls back to the adapter's last
     * selected position.
     */
    private int scrollPosition = -1;
    /**
     * Set only by restoreState and consumed by onMessagesLoaded after it calls selectAll on the
     * adapter.
     */
    private boolean allSelected = false;
    /**
     * Main-thread handler shared with the adapter. Its queued callbacks are dropped before each
     * new item list and on destroy, so none run afterwards.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs from onPostCreate, after onCreate has built the adapter, so the updateToolbar call at
     * the end can read it. Without a toolbarHelper from the base class nothing is set up.
     */
    private void setupToolbar() {
        ToolbarController toolbarController = this.toolbarHelper;
        if (toolbarController == null) {
            return;
        }
        toolbarController.setTitle(titleRes);
        toolbarController.inflateMenu(R.menu.notifications_activity_menu);
        toolbarController.setOnMenuItemClickListener(new MenuItemClickListener());
        updateToolbar();
    }

    /**
     * Returns null until setupRecycler has run. Otherwise it returns the adapter's getItems()
     * list, which the delete action passes straight to the presenter.
     */
    private List<String> getSelectedMessages() {
        NotificationsAdapter notificationsAdapter;
        RecyclerView recyclerView = this.messagesList;
        if (recyclerView == null || (notificationsAdapter = this.adapter) == null) {
            return null;
        }
        return notificationsAdapter.getItems();
    }

    private void setupRecycler() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.messagesList);
        this.messagesList = recyclerView;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        this.layoutManager = linearLayoutManager;
        this.messagesList.setLayoutManager(linearLayoutManager);
        NotificationsAdapter notificationsAdapter = new NotificationsAdapter(this, this.handler);
        this.adapter = notificationsAdapter;
        this.messagesList.setAdapter(notificationsAdapter);
    }

    /**
     * A saved bundle takes priority over the intent. On first creation the bundle is null and the
     * same keys are read from the extras, defaulting to -1 and false. start() sets neither extra,
     * so launches through it get the defaults.
     */
    private void restoreState(Bundle bundle) {
        if (bundle == null) {
            this.scrollPosition = getIntent().getIntExtra("SCROLL_POSITION", -1);
            this.allSelected = getIntent().getBooleanExtra("IS_ALL_SELECTED", false);
            return;
        }
        this.scrollPosition = bundle.getInt("SCROLL_POSITION", -1);
        this.allSelected = bundle.getBoolean("IS_ALL_SELECTED", false);
    }

    /**
     * A null context is ignored and nothing is launched.
     */
    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, NotificationsListActivity.class));
        }
    }

    /**
     * Has no effect before setupRecycler has assigned both the list and the adapter.
     */
    private void scrollToInitialPosition() {
        RecyclerView recyclerView = this.messagesList;
        if (recyclerView != null && this.adapter != null) {
            recyclerView.n1(this.adapter.getLastSelectedPosition());
        }
    }

    @Override
    public void onMessagesLoaded(List<PushMessage> list) {
        // Drops callbacks queued through the shared handler before the adapter receives the new
        // list.
        this.handler.removeCallbacksAndMessages(null);
        this.adapter.setItems(list);
        // scroll only on the first load
        if (this.dataLoaded.compareAndSet(true, false)) {
            // For example, a restored position of 5 goes straight to messagesList, while -1 defers
            // to scrollToInitialPosition and the adapter's last selected position.
            int i = this.scrollPosition;
            if (i == -1) {
                scrollToInitialPosition();
            } else {
                this.messagesList.n1(i);
            }
            // The restored select-all state reaches the new adapter once its items are here.
            if (this.allSelected) {
                this.allSelected = false;
                this.adapter.selectAll();
                updateToolbar();
            }
        }
    }

    @Override
    public void onMessageAdded(PushMessage pushMessage) {
        // The view only forwards the new message; the presenter decides how it reaches the list.
        this.presenter.addMessage(pushMessage);
    }

    @Override
    public void onBackPressed() {
        // With no adapter, back is swallowed. While the adapter's item list is non-empty, back
        // clears the selection and refreshes the toolbar instead of leaving. Only an empty list
        // reaches super.onBackPressed.
        NotificationsAdapter notificationsAdapter = this.adapter;
        if (notificationsAdapter == null) {
            return;
        }
        if (notificationsAdapter.getItems().size() > 0) {
            this.adapter.clearSelection();
            updateToolbar();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When setContentLayout reports failure, restoring, list setup and loading are all
        // skipped.
        if (!setContentLayout(R.layout.notifications_list)) {
            return;
        }
        // The order matters. scrollPosition and allSelected must be set, and the adapter must
        // exist, before loadMessages can lead to onMessagesLoaded.
        restoreState(bundle);
        setupRecycler();
        this.presenter.loadMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        setupToolbar();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.adapter == null) {
            return;
        }
        // Stored under the same keys restoreState reads. The select-all flag is saved as true if
        // the restored flag has not been consumed yet or the adapter currently has everything
        // selected. This way a recreation before the first load keeps the selection.
        bundle.putInt("SCROLL_POSITION", this.layoutManager.f2());
        bundle.putBoolean("IS_ALL_SELECTED", this.allSelected || this.adapter.isAllSelected());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attaches the NotificationsListIgnore entry each time the activity starts.
        MessageIgnoreController.attach(this, NotificationsListIgnore.INSTANCE);
    }

    /**
     * allSelected is a one-shot flag from restored state. Until the first load selects all in the
     * adapter and clears it, calls show the select-all icon and delete; later calls follow the
     * adapter. A count of 0 resets the title and hides both actions. Otherwise the subtitle is
     * SelectedFmt formatted with the count, e.g. 3 gives "3".
     */
    @Override
    public void updateToolbar() {
        ToolbarController toolbarController = this.toolbarHelper;
        if (toolbarController == null) {
            return;
        }
        NotificationsAdapter notificationsAdapter = this.adapter;
        if (notificationsAdapter == null) {
            toolbarController.setTitle(titleRes);
        } else if (this.allSelected) {
            toolbarController.setMenuItemVisible(R.id.action_select_unselect, true);
            toolbarController.setMenuItemIcon(R.id.action_select_unselect, R.drawable.ic_check_box_white_24dp);
            toolbarController.setMenuItemVisible(R.id.action_delete, true);
        } else {
            int size = notificationsAdapter.getItems().size();
            if (size == 0) {
                toolbarController.setTitle(titleRes);
                toolbarController.setMenuItemVisible(R.id.action_select_unselect, false);
                toolbarController.setMenuItemVisible(R.id.action_delete, false);
                return;
            }
            toolbarController.setSubtitle(getString(R.string.SelectedFmt, String.valueOf(size)));
            toolbarController.setMenuItemVisible(R.id.action_select_unselect, true);
            toolbarController.setMenuItemVisible(R.id.action_delete, true);
            toolbarController.setMenuItemIcon(R.id.action_select_unselect, this.adapter.isAllSelected() ? R.drawable.ic_check_box_white_24dp : R.drawable.ic_check_box_outline_blank_white_24dp);
        }
    }

    @Override
    public void onMessagesDeleted() {
        // Empties the adapter's own list in place. The following updateToolbar therefore sees a
        // count of 0, resets the title and hides both actions.
        this.adapter.getItems().clear();
        MessageHelper.show(this, R.string.MessagesAreDeleted, false);
        updateToolbar();
    }

    /**
     * Select/unselect toggles on the adapter's isAllSelected state and refreshes the toolbar.
     * Delete hands getSelectedMessages to the presenter. Any other id returns false, so the click
     * is left to other handlers.
     */
    private class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.action_select_unselect) {
                if (NotificationsListActivity.this.adapter == null) {
                    return true;
                }
                if (NotificationsListActivity.this.adapter.isAllSelected()) {
                    NotificationsListActivity.this.adapter.clearSelection();
                } else {
                    NotificationsListActivity.this.adapter.selectAll();
                }
                NotificationsListActivity.this.updateToolbar();
                return true;
            } else if (itemId != R.id.action_delete) {
                return false;
            } else {
                // getSelectedMessages can be null here if the list was never set up.
                NotificationsListActivity.this.presenter.deleteMessages(NotificationsListActivity.this.getSelectedMessages());
                return true;
            }
        }
    }
}
