/*
 * Dialog button handler holding a SettingsFragment with an empty onClick, so the press only
 * triggers the AlertDialog's own dismissal.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class DismissDialogListener3 implements DialogInterface.OnClickListener
{
	final SettingsFragment fragment ;

	DismissDialogListener3( SettingsFragment fragment )
	{
		super( ) ;
		this.fragment = fragment ;
	}

	@Override
	public void onClick ( DialogInterface dialog, int which )
	{
	}
}
