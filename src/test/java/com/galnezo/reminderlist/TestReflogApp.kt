package com.galnezo.reminderlist

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric

/**
 * ReflogApp as a device starts it. A device creates the manifest's content providers before the
 * application's onCreate (FirebaseInitProvider sets up Firebase, androidx.startup's provider
 * WorkManager); Robolectric creates none, so this does it first, highest init order first.
 */
class TestReflogApp : ReflogApp() {

    override fun onCreate() {
        val providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        providers.sortedByDescending { it.initOrder }.forEach { info ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(info.name) as Class<ContentProvider>, info.authority)
        }
        super.onCreate()
    }
}
