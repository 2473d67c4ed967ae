/*
 * Subclass activities get their base context passed through LocaleHelper.wrapWithSavedLanguage
 * before it is attached, and a null context is passed on as null.
 */
package com.galnezo.reminderlist;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.galnezo.reminderlist.features.settings.language.LocaleHelper;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase != null ? LocaleHelper.INSTANCE.wrapWithSavedLanguage(newBase) : null);
    }
}
