package com.galnezo.reminderlist

import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.startup.InitializationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.robolectric.Robolectric

/**
 * ReflogApp as a device starts it. A device creates the manifest's content providers before the
 * application's onCreate (FirebaseInitProvider sets up Firebase); Robolectric creates none, so
 * this does it first, highest init order first. WorkManager, which androidx.startup's provider
 * would set up once per process, gets the test WorkManager instead, set up anew for every
 * application: the work is enqueued as on a device and runs only when a test drives it.
 */
class TestReflogApp : ReflogApp() {

    override fun onCreate() {
        val providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        providers.filter { it.name != InitializationProvider::class.java.name }
            .sortedByDescending { it.initOrder }
            .forEach { info ->
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
            }
        WorkManagerTestInitHelper.initializeTestWorkManager(
            this,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        super.onCreate()
    }
}
