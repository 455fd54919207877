/*
 * Scales dp by a cached system density and falls back to the context's density until init runs.
 */
package com.application.common;

import android.content.Context;
import android.content.res.Resources;

/**
 * Display helpers: converts dp to pixels with the display density read at init().
 */
public final class DisplayUtils
{
	private static float density = 0.0f;

	public static void init()
	{
		density = Resources.getSystem().getDisplayMetrics().density;
	}

	public static int dpToPx(int dp, Context context)
	{
		// Before init() the density of the given context is used.
		float scale = density > 0.0f ? density : context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, 3 dp gives 4.5, which
		// rounds to 5.
		return Math.round(dp * scale);
	}
}
