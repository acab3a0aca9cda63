/*
 * Shows one progress dialog at a time, tracked in the static currentDialog. show first dismisses
 * any visible HUD, then builds a new one from progress_hud. It hides the message view when the
 * message is null or empty, applies cancelability and the listener, and displays the dialog.
 */
package com.talvirex.speakz.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirex.speakz.R;

public class ProgressHud extends Dialog
{

	public static ProgressHud currentDialog;

	public ProgressHud(Context context)
	{
		super(context, R.style.ProgressHUD);

	}

	public static ProgressHud show(Context context, CharSequence title, CharSequence message)
	{
		return show(context, title, message, false);

	}

	public static ProgressHud show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate)
	{
		return show(context, title, message, indeterminate, false, null);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{

		// The spinner's background must be an AnimationDrawable. It is started here on each focus
		// change because the animation does not run before the window is attached.
		ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
		AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
		spinner.start();

	}

	public static ProgressHud show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, OnCancelListener cancelListener)
	{
		dismissHud();
		currentDialog = new ProgressHud(context);

		currentDialog.setTitle(title);
		currentDialog.setContentView(R.layout.progress_hud);

		if (message == null || message.length() == 0)
		{
			currentDialog.findViewById(R.id.message).setVisibility(View.GONE);
		} else
		{
			TextView txt = (TextView) currentDialog.findViewById(R.id.message);
			txt.setText(message);
		}

		currentDialog.setCancelable(cancelable);
		currentDialog.setOnCancelListener(cancelListener);
		currentDialog.show();

		return currentDialog;

	}

	/**
	 * Dismiss the progress dialog
	 */
	public static void dismissHud()
	{
		// Exceptions from dismiss are swallowed, so calling this after the owning screen has gone
		// does not crash; currentDialog still points at the old dialog.
		if (currentDialog != null && currentDialog.isShowing())
			try
			{
				currentDialog.dismiss();
			} catch (Exception e)
			{
			}

	}

	/**
	 * Is progress dialog showing ?
	 */
	public static boolean isHudShowing()
	{
		if (currentDialog != null)
			return currentDialog.isShowing();

		return false;

	}

}
