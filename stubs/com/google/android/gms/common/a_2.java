/*
 * Stand-in for the Play services account picker under the name the code calls: it hands on to the
 * platform's account chooser.
 */
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.content.Intent;

public class a_2
{
	public static Intent a(String[] allowableAccountTypes)
	{
		return AccountManager.newChooseAccountIntent(null, null, allowableAccountTypes, null, null, null, null);
	}
}
