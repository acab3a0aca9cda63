/*
 * Starts a chat with a random mate from ContactListFragment when one exists, by replacing the main
 * frame with ChatFragment. With no mate, the user is sent to the add-number screen if no number is
 * stored or the status is not 1; otherwise a toast is shown.
 */
package com.talvirex.speakz.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.model.Batch;

class RandomChatClickListener implements View.OnClickListener {
    final ContactListFragment fragment;

    RandomChatClickListener(ContactListFragment contactListFragment) {
        this.fragment = contactListFragment;
    }

    @Override
    public void onClick(View v) {
        int status = PreferenceStore.getInt("status");
        PreferenceStore.getString("fbId");
        String phoneNumber = PreferenceStore.getString("pnone_number");

        // Null when the fragment's last mate list is null or empty.
        final Batch mate = fragment.randomMate();
        if (mate != null) {
            final Bundle args = new Bundle();
            // The chat room id is the mate's chat id, and the profile is passed as the mate
            // details; with no chat yet (0 or -1) the mate is passed on and the chat is created.
            if (mate.getChatId() > 0)
                args.putInt("chatRoomId", mate.getChatId());
            else
                args.putSerializable("chatInfo", mate);
            // The profile is always passed, whichever chat key was set above.
            args.putSerializable("mateDetails", mate.getProfile());
            // handleBack runs before the chat fragment is placed in frameLayoutMain under the tag
            // 'chatActivity'.
            fragment.homeActivity.handleBack();
            fragment.homeActivity.replaceFragment(
                    R.id.frameLayoutMain, ChatFragment.class.getName(), "chatActivity", args);
        } else {
            // A null number does not trigger this branch: status 1 with '' goes to add-number,
            // while status 1 with a null or non-empty number shows the toast; any other status
            // always goes to add-number.
            if ((phoneNumber != null && phoneNumber.isEmpty()) || status != 1){
                fragment.homeActivity.currentTab = "FragmentAddNumber";
                fragment.homeActivity.navigator.showFragment(
                        "FragmentAddNumber", AddNumberFragment.class, null);
            } else {
                Toast.makeText(fragment.getActivity(), "No friend on SpeakZ", Toast.LENGTH_SHORT).show();
            }
        }


    }
}
