/*
 * Relays every Facebook session state change, with any exception, to
 * LoginActivity.onSessionStateChanged.
 */
package com.talvirex.speakz.activities;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusCallback implements Session.StatusCallback
{
    final LoginActivity activity;

    SessionStatusCallback(LoginActivity loginActivity)
    {
        activity = loginActivity;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception)
    {
        activity.onSessionStateChanged(session, state, exception);
    }
}
