/*
 * Checks which screen SplashActivity opens: StartActivity when the stored token is empty, and
 * MainActivity once signIn has stored one.
 */
package com.prirevio.launch

import com.prirevio.AppTest
import com.prirevio.chat.launch.MainActivity
import com.prirevio.chat.launch.SplashActivity
import com.prirevio.chat.launch.StartActivity
import com.prirevio.core.util.Preference
import org.junit.Test

class LaunchTest : AppTest() {
    @Test
    fun withoutTokenTheLauncherOpensTheStartScreen() {
        Preference.putToken("")
        next(start(SplashActivity::class.java).get(), StartActivity::class.java)
    }

    @Test
    fun withTokenTheLauncherOpensTheMainScreen() {
        signIn("15370000001")
        next(start(SplashActivity::class.java).get(), MainActivity::class.java)
    }
}
