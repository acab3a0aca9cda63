/*
 * Positive-button handler for ProfileSelectionFragment.showDeclineIdentificationDialog; it runs no
 * code itself, and the AlertDialog closes on the click.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ActivityCancelListener implements DialogInterface.OnClickListener
{
	final ProfileSelectionFragment fragment ;

	ActivityCancelListener( ProfileSelectionFragment fragment )
	{
		super( ) ;
		this.fragment = fragment ;
	}

	@Override
	public void onClick ( DialogInterface dialog, int which )
	{
	}
}
