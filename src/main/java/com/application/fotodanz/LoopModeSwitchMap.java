package com.application.fotodanz;

/**
 * Maps a loop mode less one to the case shown on the loop button: 1 forward, 2 yo-yo, 3 reverse.
 */
final class LoopModeSwitchMap
{
	static int[] cases = { 1, 2, 3 };
}
