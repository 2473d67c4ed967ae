/*
 * Builds plain-text diagnostic lines about the device and the app version, for use in reports.
 */
package com.galnezo.reminderlist.util;

import android.os.Build;

public final class DiagnosticInfo {
    /**
     * Collects basic Android device details.
     */
    public static final String deviceInfo() {
        // Joins five "label: value" lines with newlines and adds no trailing newline, unlike
        // appVersion.
        return "android version: " + Build.VERSION.SDK_INT + "\n" +
                "device: " + Build.DEVICE + "\n" +
                "model: " + Build.MODEL + "\n" +
                "product: " + Build.PRODUCT + "\n" +
                "manufacturer: " + Build.MANUFACTURER;
    }

    /**
     * Returns the app version line.
     */
    public static final String appVersion() {
        return "app version: 0.8.7\n";
    }
}
