/*
 * Stands in for Toast.makeText in tests: the toast comes from ShadowToast, then gets the
 * framework's text toast view, so code that reads the toast's view finds its text there.
 */
package com.application.fotodanz;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Test host: a text toast carries the framework's text view, as on a device for apps that target
 * SDK 29 (Robolectric's own toast has none). Registered in robolectric.properties.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast
{
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration)
	{
		Toast toast = ShadowToast.makeText(context, text, duration);
		// getTextToastView builds the standard text toast layout with the given text.
		toast.setView(ToastPresenter.getTextToastView(context, text));
		return toast;
	}
}
