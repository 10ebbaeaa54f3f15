// Stand-in for the Crashlytics kit handed to Fabric.with: does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
