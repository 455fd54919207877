/*
 * Stand-in for the Crashlytics NDK kit: a kit object handed to Fabric.with, doing nothing itself.
 */
package com.crashlytics.android.ndk;

/**
 * Extends nothing here, unlike the real kit, which is a Fabric Kit.
 */
public class CrashlyticsNdk
{
}
