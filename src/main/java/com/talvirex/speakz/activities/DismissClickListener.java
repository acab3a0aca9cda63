/*
 * View click handler that closes the Dialog passed in at construction, for a dialog shown by a
 * SettingsFragment.
 */
package com.talvirex.speakz.activities;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener
{
	final Dialog dialog ;

	final SettingsFragment fragment ;

	DismissClickListener( SettingsFragment fragment, Dialog dialog )
	{
		super( ) ;
		this.fragment = fragment ;
		this.dialog = dialog ;
	}

	@Override
	public void onClick ( View v )
	{
		dialog.dismiss( ) ;
	}
}
