/*
 * Signs in to two accounts, switches to the first and then back to the second from the settings'
 * account list, then logs out. It checks that the stored token is cleared and that the server now
 * rejects the second account's token.
 */
package com.prirevio.person

import android.view.View
import com.prirevio.chat.R
import com.prirevio.chat.launch.MainActivity
import com.prirevio.chat.launch.StartActivity
import com.prirevio.chat.person.AccountActivity
import com.prirevio.chat.person.SettingActivity
import com.prirevio.core.sql.UserModel
import com.prirevio.core.util.Preference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class AccountTest : PersonBase() {
    private fun settings(main: MainActivity) = go(main, R.id.llSet, SettingActivity::class.java)

    /** Settings -> 切换账号 -> the saved account's row: the app comes back signed in as it. */
    private fun switchTo(main: MainActivity, user: UserModel): MainActivity {
        val accounts = go(settings(main), R.id.tvAccount, AccountActivity::class.java)
        // Waits for both saved rows and clicks the one whose tvId shows the user's display id.
        listRows(accounts, 2).first { text(it, R.id.tvId) == "ID: ${user.display_id}" }.performClick()
        // The stored token has to be the switched account's. Clicking tab4 puts the new main
        // screen on the me tab, ready for the next switch.
        return await(accounts, MainActivity::class.java).also { assertEquals(user.token, Preference.token); it.findViewById<View>(R.id.tab4).performClick() }
    }

    @Test
    fun switchBetweenSavedAccountsThenLogOut() {
        val first = signIn("15403100001")
        val second = signIn("15403100002")
        // Switches to the first account, then to the second from the screen that switch returned,
        // so both directions are covered.
        val back = switchTo(switchTo(meTab(), first), second)
        waitFor("profile") { com.prirevio.core.MyApplication.self?.user_id == second.user_id }

        val setting = settings(back)
        setting.findViewById<View>(R.id.tvLogout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_pos).performClick()
        await(setting, StartActivity::class.java)
        assertEquals("", Preference.token)
        // A 401 from the profile API shows the server dropped the logged-out token.
        assertEquals(401, code(second.token, "/api/User/profile"))
    }
}
