/*
 * Stand-in for Crashlytics, the crash reporting kit: it reports nothing anywhere.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
