/*
 * Logs in by password through the login screen. It first checks that the forgot link needs a valid
 * phone number. It then tries a wrong password, answering the permission dialog and request by
 * hand, and finally the right one, after which the app has to hold the account's mobile and
 * matching tokens.
 */
package com.prirevio.launch

import android.content.pm.PackageManager
import android.view.View
import com.prirevio.AppTest
import com.prirevio.chat.R
import com.prirevio.chat.launch.LoginActivity
import com.prirevio.chat.launch.MainActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.util.Preference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView.clickOn

class PasswordLoginTest : AppTest() {
    @Test
    fun wrongPasswordIsToldThenTheRightOneOpensTheMainScreen() {
        val mobile = "15380000001"
        val token = register(mobile)["token"].asString
        // Gives the new account the password secret1 through the API before the UI is used.
        post("/api/User/set_password", "token" to token, "new_password" to "secret1", "re_password" to "secret1")
        val login = fromStart(R.id.tvLogin, LoginActivity::class.java)

        login.click(R.id.tvForget)
        // The phone field is still empty, so the forgot link is refused with a toast.
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast())

        login.type(R.id.etPhone, mobile)
        login.type(R.id.etPassword, "wrong12")
        login.click(R.id.btnPhone)
        // The permission dialog asks first; its request comes back granted
        clickOn(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_neg))
        // Robolectric records the permission request but does not answer it, so the test checks
        // the request code 9999 and delivers the result by hand with every permission granted.
        val asked = shadowOf(login).lastRequestedPermission
        assertEquals(9999, asked.requestCode)
        shadowOf(login.application).grantPermissions(*asked.requestedPermissions)
        login.onRequestPermissionsResult(9999, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        waitFor("wrong password message") { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }

        login.type(R.id.etPassword, "secret1")
        login.click(R.id.btnPhone)
        // Drains the started-activity queue until it is empty, so MainActivity is found whatever
        // was started ahead of it.
        waitFor("main screen") { generateSequence { shadowOf(login).nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name } }
        assertEquals(mobile, MyApplication.self!!.mobile)
        // The token in memory and the one in preferences have to be the same.
        assertEquals(MyApplication.self!!.token, Preference.token)
    }
}
