package com.talvirex.speakz.activities;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusCallback implements Session.StatusCallback
{
    final LoginActivity loginActivity;

    SessionStatusCallback(LoginActivity activity)
    {
        loginActivity = activity;
    }

    @Override
    public void call(Session session, SessionState sessionstate, Exception exception)
    {
        loginActivity.onSessionStateChanged(session, sessionstate, exception);
    }
}
