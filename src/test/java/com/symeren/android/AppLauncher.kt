package com.symeren.android

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (see the README): starts the app on the stand-in server, follows the screens
 * SplashActivity starts and prints the one it lands on. -DsignedIn=true starts with a stored token.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        AppRun.server(this)
        if (System.getProperty("signedIn") == "true") AppRun.signIn()
        AppRun.onFollow = { from, to -> println("${from.javaClass.simpleName} -> ${to.simpleName}") }
        val screen = AppRun.launch()
        println("Screen: ${screen.javaClass.name}")
        AppRun.texts(screen).forEach { println("  $it") }
    }
}
