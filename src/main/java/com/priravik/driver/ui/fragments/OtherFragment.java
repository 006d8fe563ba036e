/*
 * Hosts either the channel list or one chat in a single container, swapping them through the child
 * fragment manager with each child tagged by its TabType name. The open channel's id, name,
 * message limit and location flag live in fields; they are saved to the instance state, restored
 * in onCreate, and onStart reopens the chat when an id is set or shows the channel list otherwise.
 * Back closes an open chat, and refresh, channel reload and tab tracking are forwarded to the
 * child for the current tab.
 */
package com.priravik.driver.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.priravik.R;
import com.priravik.driver.presentation.contract.ChannelHost;
import com.priravik.driver.presentation.contract.ChatHost;
import com.priravik.driver.presentation.contract.Refreshable;
import com.priravik.driver.presentation.contract.TabFragment;
import com.priravik.driver.ui.activities.MainActivity;

public class OtherFragment extends Fragment implements ChannelHost, ChatHost, Refreshable, TabFragment {

    private String channelName;
    private String channelId;
    private int channelLimit;
    private boolean allowLocationSend;

    private Fragment getTabFragment(TabType type) {
        // Returns the tagged child for the tab, or a new unattached one if none is tagged; returns
        // null before any tab is shown.
        return getOrCreateFragment(type, null, false);
    }

    private Fragment getOrCreateFragment(TabType type, Bundle args, boolean force) {
        if (type == null) {
            return null;
        }

        FragmentManager m = getChildFragmentManager();

        // An existing child is reused unless force is set, so arguments reach only a newly created
        // fragment.
        Fragment f = m.findFragmentByTag(type.toString());
        if (f != null) {
            if (!force) {
                return f;
            }
        }

        if (type == TabType.CHANNELS) {
            f = new ChannelsFragment();
        } else if (type == TabType.CHAT) {
            f = new ChatFragment();
        }

        attachArguments(f, args);

        return f;
    }

    private void restoreChannelArgs(Bundle args) {
        if (args != null) {
            // Reads the keys written by onSaveInstanceState; a null bundle leaves the defaults.
            channelId = args.getString("channel_id");
            channelName = args.getString("channel_name");
            channelLimit = args.getInt("channel_limit_messages");
            allowLocationSend = args.getBoolean("allowed_send_location_in_channel");
        }
    }

    private void attachArguments(Fragment f, Bundle args) {
        if (f != null && args != null) {
            f.setArguments(args);
        }
    }

    private TabType currentTab;

    private void showTab(TabType type, Bundle args, boolean force) {
        // Showing the current tab again does nothing unless forced, which openChat uses to replace
        // a chat for a different channel.
        if (currentTab == type && !force) {
            return;
        }

        FragmentManager m = getChildFragmentManager();
        // Committing after the state is saved would throw; currentTab stays unchanged then, so a
        // later call retries.
        if (m.isStateSaved()) {
            return;
        }
        currentTab = type;

        Fragment f = getOrCreateFragment(type, args, force);

        FragmentTransaction t = m.beginTransaction();
        // Tagging by type lets getOrCreateFragment and openChat find this child later.
        t.replace(R.id.other_fragment_container, f, type.toString());
        t.commit();

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).updateActionBar();
        }
    }

    private String getTitleFor(String id) {
        // Ids starting with "-" get the Client title, all others Operator.
        return getString(id.startsWith("-") ? R.string.Client : R.string.Operator);
    }

    @Override
    public void onChannelSelected(String channelUid) {
        // Opens with a message limit of -1 and location sending off.
        openChat(channelUid, getTitleFor(channelUid), -1, false);
    }

    @Override
    public void trackOrderTabOpen() {
        Fragment tab = getTabFragment(currentTab);
        if (tab instanceof TabFragment) {
            ((TabFragment) tab).trackOrderTabOpen();
        }
    }

    public void refreshChannels() {
        Fragment tab = getTabFragment(currentTab);
        if (tab instanceof ChannelsFragment) {
            ((ChannelsFragment) tab).reload();
        }
    }

    @Override
    public void resetChannel() {
        // Clears all channel state so onStart and handleBack see no open chat.
        channelId = null;
        channelName = null;
        channelLimit = 0;
        allowLocationSend = false;
        showTab(TabType.CHANNELS, null, false);
    }

    @Override
    public void openChat(String channelUid, String channelName, int channelLimit, boolean allowLocationSend) {
        Fragment shownChat = getChildFragmentManager().findFragmentByTag(TabType.CHAT.toString());
        Bundle shownArgs = shownChat != null ? shownChat.getArguments() : null;
        // A new ChatFragment is forced when the channel differs from the stored id or from the
        // shown chat's own arguments; reopening the same channel keeps the existing chat.
        // channelUid must not be null.
        boolean channelChanged = !channelUid.equals(this.channelId)
                || (shownArgs != null && !channelUid.equals(shownArgs.getString("channel_id")));

        channelId = channelUid;
        this.channelName = channelName;
        this.channelLimit = channelLimit;
        this.allowLocationSend = allowLocationSend;

        Bundle args = new Bundle();
        args.putString("channel_id", channelUid);
        args.putString("channel_name", channelName);
        args.putInt("channel_limit_messages", channelLimit);
        args.putBoolean("allowed_send_location_in_channel", allowLocationSend);

        showTab(TabType.CHAT, args, channelChanged);
    }

    @Override
    public boolean handleBack() {
        // Returns true when back was consumed by leaving the chat for the channel list.
        if (channelId != null) {
            resetChannel();
            return true;
        }
        return false;
    }

    @Override
    public void refreshData() {
        Fragment tab = getTabFragment(currentTab);
        if (tab instanceof Refreshable) {
            ((Refreshable) tab).refreshData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreChannelArgs(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_others, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("channel_id", channelId);
        outState.putString("channel_name", channelName);
        outState.putInt("channel_limit_messages", channelLimit);
        outState.putBoolean("allowed_send_location_in_channel", allowLocationSend);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recreates the tab from the restored fields; for the same channel, openChat keeps a chat
        // that is already shown.
        if (channelId == null) {
            resetChannel();
        } else {
            openChat(channelId, channelName, channelLimit, allowLocationSend);
        }
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    public enum TabType {
        CHANNELS, CHAT
    }

}
