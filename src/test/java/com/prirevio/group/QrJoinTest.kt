/*
 * Checks joining a group by its QR code. The app's user opens the group's code screen, and the
 * test decodes the shown bitmap with ZXing. Third, not yet a member, feeds the decoded text to the
 * scan screen. The scan result goes back to MainActivity, which opens the join screen. Joining
 * lands in the group chat, and the server then lists third as a member.
 */
package com.prirevio.group

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.DecodeHintType
import com.google.zxing.qrcode.QRCodeReader
import com.prirevio.chat.R
import com.prirevio.chat.chat.GroupChatActivity
import com.prirevio.chat.chat.GroupSettingActivity
import com.prirevio.chat.history.GroupScanActivity
import com.prirevio.chat.history.HistoryFragment
import com.prirevio.chat.history.ScanActivity
import com.prirevio.chat.person.MyQrActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class QrJoinTest : GroupBase() {
    @Test
    fun aFriendScansTheGroupCodeAndJoins() {
        three("15300000021", "15300000022", "15300000023")
        // Only the friend is added, so third starts outside the group.
        val group = makeGroup(me.token, friend["id"].asInt)
        val setting = go(openGroup(group), R.id.tvMore, GroupSettingActivity::class.java)
        val iv = go(setting, R.id.llQr, MyQrActivity::class.java).findViewById<ImageView>(R.id.ivQR)
        waitFor("the code") { iv.drawable is BitmapDrawable }
        val bmp = (iv.drawable as BitmapDrawable).bitmap
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource expects.
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // decode throws when no code is found. TRY_HARDER trades speed for a better chance of
        // finding it.
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px))), mapOf(DecodeHintType.TRY_HARDER to true)).text

        // This is the third number given to three(), so the scan runs as third.
        switchToFriend("15300000023")
        // Granted before the scan entry is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val main = main()
        val history = main.tab(HistoryFragment::class.java)
        history.findViewById<View>(R.id.ivAdd).performClick()
        history.findViewById<View>(R.id.tvScan).performClick()
        val scan = next(main, ScanActivity::class.java)
        // The scan result means a second jump from MainActivity, so it must come at least a second
        // after the scan screen opened.
        later()
        scan.onResultCallback(code)
        // Without handing the result back, it never reaches MainActivity and the join screen never
        // starts.
        result(main, scan)
        val join = await(main, GroupScanActivity::class.java)
        waitFor("the group") { join.findViewById<TextView>(R.id.tvName).text.isNotEmpty() }
        join.findViewById<View>(R.id.tvAdd).performClick()
        await(join, GroupChatActivity::class.java)
        assertTrue(third["id"].asInt in members(group))
    }
}
