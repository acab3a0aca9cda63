/*
 * Turns an uncaught exception into a restart of the home screen carrying the stack trace, then
 * lets the earlier default handler run. Construction only records the handler to pass on;
 * installing it as the default is up to the caller.
 */
package com.talvirex.speakz.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.talvirex.speakz.activities.HomeActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The uncaught-exception handler the activities install. It logs the stack trace and opens
 * HomeActivity with it in the "error" extra (the chat list then offers to mail it as a crash
 * report), then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Activity activity;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public CrashHandler(Activity activity) {
		this.activity = activity;
		// Example: a first handler keeps whatever was default before it; a second, built while the
		// first is default, takes that same earlier handler, so it runs once and the home screen
		// opens once.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// An activity opened again installs a new handler; the one handed on stays the first.
		this.previousHandler = previous instanceof CrashHandler ? ((CrashHandler) previous).previousHandler : previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		Log.e("CrashHandler", stackTrace.toString());
		Intent intent = new Intent(activity, HomeActivity.class);
		intent.putExtra("error", stackTrace.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, exception);
		}
	}
}
