/*
 * Application subclass that installs MultiDex as soon as its base context is attached, before
 * onCreate runs.
 */
package com.velbelia.livon.missnepal

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex

class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
