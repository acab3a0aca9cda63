/*
 * Dialog button handler that holds a SettingsFragment but does nothing on click; an AlertDialog
 * button still dismisses the dialog afterwards.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener
{
	final SettingsFragment fragment ;

	CancelDialogListener2( SettingsFragment fragment )
	{
		super( ) ;
		this.fragment = fragment ;
	}

	@Override
	public void onClick ( DialogInterface dialog, int which )
	{
	}
}
