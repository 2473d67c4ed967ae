/*
 * Callback contract for reporting results with detail, errors, plain messages, a dialog to show on
 * an activity, and a notice that was shown.
 */
package com.galnezo.reminderlist.analytics;

import android.app.Activity;

public interface NoticeListener {
    void onResult(String result, String detail);

    void onError(Exception exception);

    void onMessage(String message);

    void showDialog(Activity activity, String message, String action);

    void onNoticeShown(AnalyticsEvent analyticsEvent);
}
