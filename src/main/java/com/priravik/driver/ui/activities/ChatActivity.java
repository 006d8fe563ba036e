/*
 * Hosts one ChatFragment, tagged "chat_fragment", for a single chat channel. onCreate reads the
 * channel id, name, message limit and location-sending flag from the launch intent on first
 * creation, or from saved state after recreation. onSaveInstanceState writes the four values back
 * under the same keys. onStart shows the fragment, reusing one already present under the tag.
 * updateChannel stores new channel values and builds a fresh fragment only when the channel id
 * differs.
 */
package com.priravik.driver.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.priravik.R;
import com.priravik.driver.ui.fragments.ChatFragment;

public class ChatActivity extends BaseActivity{
    /**
     * These four fields are the current channel; they feed new fragment arguments and the saved
     * state, with -1 as the default message limit.
     */
    private String channelId;
    private String channelName;
    private int channelLimitMessages;
    private boolean allowedSendLocation;


    /**
     * Reuses the fragment found under the tag unless recreate is set. A reused fragment keeps the
     * arguments it was created with, so only a new fragment receives the current field values.
     */
    private Fragment createChatFragment(FragmentManager fragmentManager, boolean recreate) {
        Fragment fragment = fragmentManager.findFragmentByTag("chat_fragment");

        if (fragment == null || recreate) {
            fragment = new ChatFragment();
            Bundle bundle = new Bundle();
            bundle.putString("channel_id", channelId);
            bundle.putString("channel_name", channelName);
            bundle.putInt("channel_limit_messages", channelLimitMessages);
            bundle.putBoolean("allowed_send_location_in_channel", allowedSendLocation);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    private void readChannelState(Bundle savedInstanceState) {
        // A null bundle means the activity is starting fresh, so the values come from the launch
        // intent.
        if (savedInstanceState == null) {
            Intent data = getIntent();
            this.channelId = data.getStringExtra("channel_id");
            this.channelName = data.getStringExtra("channel_name");
            this.channelLimitMessages = data.getIntExtra("channel_limit_messages", -1);
            this.allowedSendLocation = data.getBooleanExtra("allowed_send_location_in_channel", false);
        } else {
            this.channelId = savedInstanceState.getString("channel_id");
            this.channelName = savedInstanceState.getString("channel_name");
            this.channelLimitMessages = savedInstanceState.getInt("channel_limit_messages", -1);
            this.allowedSendLocation = savedInstanceState.getBoolean("allowed_send_location_in_channel", false);
        }
    }

    private void showChatFragment(boolean recreate) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Committing a transaction after the state is saved throws IllegalStateException, so in
        // that case the fragment is simply not shown.
        if (fragmentManager.isStateSaved())
            return;
        Fragment fragment = createChatFragment(fragmentManager, recreate);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replacing under the same tag lets the next findFragmentByTag call find this fragment
        // again.
        transaction.replace(R.id.content, fragment, "chat_fragment");
        transaction.commit();
    }


    public static void start(Context who, String channelId, String channelName) {
        // CLEAR_TOP brings back an existing ChatActivity in the task instead of stacking another.
        // Launches from here always pass a limit of -1 and disallow sending locations.
        who.startActivity(
                new Intent(who, ChatActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("channel_id", channelId)
                        .putExtra("channel_name", channelName)
                        .putExtra("channel_limit_messages", -1)
                        .putExtra("allowed_send_location_in_channel", false));

    }

    @Override
    public void updateChannel(String id, String name, int limitMessages, boolean allowedSendLocation) {
        // id must not be null. For example, moving from channel "a" to "b" sets recreate to true,
        // while an update with the same id reuses the existing fragment.
        boolean recreate = !id.equals(this.channelId);
        this.channelId = id;
        this.channelName = name;
        this.channelLimitMessages = limitMessages;
        this.allowedSendLocation = allowedSendLocation;

        showChatFragment(recreate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.chat_activity_layout);

        // State is read here so that onPostCreate's caption and onStart's fragment both see the
        // channel values.
        readChannelState(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (toolbar != null) {
            toolbar.setBackEnabled(true);
            toolbar.setCaption(channelName);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("channel_id", this.channelId);
        outState.putString("channel_name", this.channelName);
        outState.putInt("channel_limit_messages", this.channelLimitMessages);
        outState.putBoolean("allowed_send_location_in_channel", allowedSendLocation);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible; passing false keeps the existing
        // fragment rather than rebuilding it.
        showChatFragment(false);
    }
}
