// Stand-in for the "supads" library's AboutActivity (the library is not served by the registry):
// a plain page with the app's name and version, opened by the workspace's upgrade row.
package com.dorderix.supads.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class AboutActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val info = packageManager.getPackageInfo(packageName, 0)
        setContentView(TextView(this).apply {
            setPadding(48, 48, 48, 48)
            text = "${applicationInfo.loadLabel(packageManager)} ${info.versionName ?: ""}"
        })
    }
}
