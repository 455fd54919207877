/*
 * Animator compares against REVERSE and YOYO; any other value runs forward.
 */
package com.application.common;

/**
 * Loop modes of the animation; the mode less one is the native loop type.
 */
public final class LoopConstants
{
	public static final int FORWARD = 1;
	public static final int YOYO = 2;
	public static final int REVERSE = 3;
	public static final int DEFAULT = FORWARD;
}
