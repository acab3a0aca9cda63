/*
 * OK-button handler for ProfileSelectionFragment.showRevokeIdentificationDialog; the click runs no
 * code, so pressing it only lets the AlertDialog close.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ActivityNeutralListener implements DialogInterface.OnClickListener
{
	final ProfileSelectionFragment fragment ;

	ActivityNeutralListener( ProfileSelectionFragment fragment )
	{
		super( ) ;
		this.fragment = fragment ;
	}

	@Override
	public void onClick ( DialogInterface dialog, int which )
	{
	}
}
