/*
 * Dialog button handler tied to a BlockUserFragment; its click has no effect of its own, and an
 * AlertDialog button press still dismisses the dialog.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ActivityDialogListener implements DialogInterface.OnClickListener
{
	final BlockUserFragment fragment ;

	ActivityDialogListener( BlockUserFragment fragment )
	{
		super( ) ;
		this.fragment = fragment ;
	}

	@Override
	public void onClick ( DialogInterface dialog, int which )
	{
	}
}
