/*
 * Lists stored push notifications and lets the user select messages, select them all, delete them
 * or mark one as read. onPostCreate restores a scroll position and an all-selected flag, builds
 * the list, then loads the store on a background thread and hands the items to the adapter on the
 * UI thread. The first load alone applies the restored selection and scroll; later loads from
 * refresh or deletion only replace the items. The toolbar title and menu items follow the
 * adapter's selection, and back clears a selection before it leaves the screen. markAsRead
 * confirms a message with the server, then saves it as read and redraws its row.
 */
package com.priravik.driver.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApiResponse;
import com.priravik.driver.app.AppInitializer;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.domain.model.StatusResponse;
import com.priravik.driver.push.PushMessage;
import com.priravik.driver.ui.adapters.NotificationsAdapter;
import com.priravik.driver.ui.interfaces.ToolbarCallbacks;
import com.priravik.driver.ui.utils.ToastHelper;
import com.priravik.driver.utils.NotificationStore;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NotificationsActivity extends BaseActivity implements ToolbarCallbacks {

    public static void start(Context context) {
        // A null context does nothing.
        if (context != null) {
            context.startActivity(new Intent(context, NotificationsActivity.class));
        }
    }

    private RecyclerView messagesRecycler;
    private LinearLayoutManager layoutManager;
    private NotificationsAdapter adapter;

    /**
     * Stays true until the first load reaches the adapter, so the restored selection and scroll
     * are applied once and later reloads keep the user's scroll.
     */
    private AtomicBoolean initialLoad = new AtomicBoolean(true);
    /**
     * -1 means no restored position, in which case the first load scrolls to the first unread
     * message.
     */
    private int scrollPosition = -1;
    /**
     * The restored flag stays pending until the first load calls selectAll and resets it to false.
     */
    private boolean allSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppInitializer.init((Context) this);
        super.onCreate(savedInstanceState, false);
        setToolbarCallbacks(this);
        setContentLayout(R.layout.notifications_list);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // When the base setup did not complete, the screen is closed; the adapter is still null
        // here, so onBackPressed goes straight to the default back behaviour.
        if (!created) {
            onBackPressed();
        } else {
            restoreState(savedInstanceState);
            setupRecycler();
            setupToolbar();
        }
    }

    @Override
    public void onBackPressed() {
        // Without an adapter, back simply leaves the screen.
        if (adapter == null) {
            super.onBackPressed();
            return;
        }
        // With a selection, the first back press only clears it and a second press leaves.
        if (adapter.getSelectedIds().size() > 0) {
            adapter.clearSelection();
            updateToolbarState();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before the list is built nothing is saved, and restoring then yields the defaults -1 and
        // false.
        if (layoutManager == null || adapter == null) {
            return;
        }
        // The position is -1 for an empty list, which restoreState reads as no position, so the
        // screen scrolls to unread instead.
        outState.putInt("SCROLL_POSITION", layoutManager.findFirstVisibleItemPosition());
        outState.putBoolean("IS_ALL_SELECTED", adapter.isAllSelected());
    }

    @Override
    public void refresh() {
        super.refresh();
        loadNotifications();
    }

    @Override
    public void updateToolbarState() {
        if (toolbar == null) {
            return;
        }
        if (adapter == null) {
            toolbar.setTitle(R.string.Messages);
            return;
        }
        // Until the first load applies it to the adapter, the restored "all selected" flag shows
        // the delete and select items with the checked icon; afterwards the selection count is
        // used. The title is not changed in this branch.
        if (allSelected) {
            toolbar.setMenuItemVisible(R.id.action_select_unselect, true);
            toolbar.setMenuItemIcon(R.id.action_select_unselect, R.drawable.ic_check_box_white_24dp);
            toolbar.setMenuItemVisible(R.id.action_delete, true);
        } else {
            int selectedCount = adapter.getSelectedIds().size();
            if (selectedCount == 0) {
                toolbar.setTitle(R.string.Messages);
                toolbar.setMenuItemVisible(R.id.action_select_unselect, false);
                toolbar.setMenuItemVisible(R.id.action_delete, false);
            } else {
                // With 3 selected, SelectedFmt is formatted with "3".
                toolbar.setTitle(getString(R.string.SelectedFmt, String.valueOf(selectedCount)));
                toolbar.setMenuItemVisible(R.id.action_select_unselect, true);
                toolbar.setMenuItemVisible(R.id.action_delete, true);
                // The checked icon appears only when every item is selected, so the same menu item
                // switches between select all and clear.
                toolbar.setMenuItemIcon(R.id.action_select_unselect, adapter.isAllSelected() ? R.drawable.ic_check_box_white_24dp : R.drawable.ic_check_box_outline_blank_white_24dp);
            }
        }
    }

    @Override
    public void markAsRead(final PushMessage pushMessage, final int position) {
        if (pushMessage == null) {
            return;
        }
        String pushId = pushMessage.getId();
        String pushTitle = pushMessage.getTitle();
        String pushText = pushMessage.getText();
        String pushDate = pushMessage.getDate();
        // The instance initializer registers the helper with the activity as soon as it is built;
        // onResult unregisters it first, even when the result is then dropped.
        new DriverHelper<StatusResponse>(this, StatusResponse.class) {
            {
                NotificationsActivity.this.registerHelper(this);
            }

            @Override
            protected void onResult(StatusResponse data, ApiResponse response) {
                NotificationsActivity.this.unregisterHelper(this);
                // A result arriving after the activity is destroyed skips base handling and the
                // store update.
                if (NotificationsActivity.this.destroyed) {
                    return;
                }

                super.onResult(data, response);

                // The row index is the one passed when the call was made.
                if (response.success) {
                    pushMessage.setRead(true);
                    NotificationStore.getInstance(NotificationsActivity.this.getApplicationContext()).save(pushMessage);
                    if (NotificationsActivity.this.adapter != null) {
                        NotificationsActivity.this.adapter.notifyItemChanged(position);
                    }
                }
            }
        }.confirmPush(pushId, pushTitle, pushText, pushDate, null, null);
    }

    private void restoreState(Bundle savedInstanceState) {
        // A fresh start reads the same keys from the launching intent, so a caller can open the
        // list at a position or with everything selected.
        if (savedInstanceState == null) {
            scrollPosition = getIntent().getIntExtra("SCROLL_POSITION", -1);
            allSelected = getIntent().getBooleanExtra("IS_ALL_SELECTED", false);
        } else {
            scrollPosition = savedInstanceState.getInt("SCROLL_POSITION", -1);
            allSelected = savedInstanceState.getBoolean("IS_ALL_SELECTED", false);
        }
    }

    private void setupToolbar() {
        if (toolbar == null) {
            return;
        }
        toolbar.setTitle(R.string.Messages);
        // The menu must be inflated before updateToolbarState can show or hide its items.
        toolbar.inflateMenu(R.menu.notifications_activity_menu);
        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener());
        updateToolbarState();
    }

    private void setupRecycler() {
        // Setup recycler
        messagesRecycler = (RecyclerView) findViewById(R.id.messagesList);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        messagesRecycler.setLayoutManager(layoutManager);
        adapter = new NotificationsAdapter(this);
        messagesRecycler.setAdapter(adapter);

        // Load data
        loadNotifications();
    }

    private void loadNotifications() {
        // Reading the store off the main thread keeps the UI responsive; as a daemon the thread
        // does not keep the process alive.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List notifications = NotificationStore.getInstance(NotificationsActivity.this).getAll();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter == null) {
                            return;
                        }
                        adapter.setItems(notifications);
                        if (initialLoad.get()) {
                            initialLoad.set(false);
                            // selectAll needs the items to be in the adapter, so the restored flag
                            // is applied only after setItems.
                            if (allSelected) {
                                allSelected = false;
                                adapter.selectAll();
                                updateToolbarState();
                            }
                            if (scrollPosition == -1) {
                                scrollToUnread();
                            } else {
                                messagesRecycler.scrollToPosition(scrollPosition);
                            }
                        }
                    }
                });
            }
        }, "notification");
        thread.setDaemon(true);
        thread.start();
    }

    private void scrollToUnread() {
        if (messagesRecycler == null || adapter == null) {
            return;
        }
        int unreadPosition = adapter.getFirstUnreadPosition();
        messagesRecycler.scrollToPosition(unreadPosition);
    }

    private class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_select_unselect: {
                    // Every branch returns true, so the click counts as handled even when nothing
                    // changes.
                    if (adapter == null) {
                        return true;
                    }
                    if (adapter.isAllSelected()) {
                        adapter.clearSelection();
                    } else {
                        adapter.selectAll();
                    }
                    updateToolbarState();
                    return true;
                }

                case R.id.action_delete: {
                    if (messagesRecycler == null || adapter == null) {
                        return true;
                    }
                    List<String> selectedItems = adapter.getSelectedIds();
                    if (selectedItems.size() == 0) {
                        return true;
                    }
                    // The ids are removed from the store and the selection list is emptied; the
                    // reload then shows the remaining messages.
                    NotificationStore.getInstance(NotificationsActivity.this).delete(selectedItems);
                    selectedItems.clear();
                    ToastHelper.show(NotificationsActivity.this, R.string.MessagesAreDeleted, false);
                    updateToolbarState();
                    loadNotifications();
                    return true;
                }
            }
            // Other menu items are left to other handlers.
            return false;
        }
    }
}
