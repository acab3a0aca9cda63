/*
 * Reports typing to the chat page: each text change in the watched field calls startTyping on its
 * ChatFragment, while the before and after hooks do nothing.
 */
package com.talvirex.speakz.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Each change in the message field tells the chat that the user is typing.
 */
class MessageTextWatcher implements TextWatcher {
    final ChatFragment fragment;

    MessageTextWatcher(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called for every change, whether a typed character, a deletion or a paste.
        this.fragment.startTyping();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
