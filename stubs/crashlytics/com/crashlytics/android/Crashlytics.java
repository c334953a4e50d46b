// A plain stand-in for Crashlytics, the crash reporter (not served here): App only creates it
// and hands it to Fabric.with; it collects and sends nothing.
package com.crashlytics.android;

/**
 * Unlike the real Crashlytics, which extends Fabric's Kit, this class extends nothing.
 */
public class Crashlytics {
}
