/*
 * Shows a scannable QR code for either the signed-in user or a group, depending on whether
 * agentStr is empty. doBusiness fills the header from the local user or from a group request, then
 * passes the code string to handleQrStr. handleQrStr draws the bitmap on a background thread and
 * posts it to ivQR through handler. The save button writes the llQR layout to the gallery, asking
 * for storage permission first on API 23 and later; onRequestPermissionsResult finishes the save
 * once permission is granted.
 */
package com.prirevio.chat.person

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View

import com.king.zxing.util.CodeUtils
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.ActivityUtils
import kotlinx.android.synthetic.main.activity_myqr.*

class MyQrActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_myqr
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener { onBackPressed() }
    }

    override fun initData(bundle: Bundle?) {

    }

    override fun doBusiness() {
        // An empty agentStr selects the personal code; any other value is sent to the group
        // request as its first argument.
        if (agentStr.isNullOrEmpty()) {
            tvTitle.text = "我的二维码"
            tvTip.text = "扫一扫加我为好友"
            val self = MyApplication.self
            // Without a locally held user the avatar and name stay as laid out, but the QR request
            // still runs.
            if (self != null) {
                rlAvatar.visibility = View.GONE
                GlideLoader.loadRound(mContext as Activity?, self.avatar, ivAvatar)
                tvName.text = self.nickname
                ivSex?.let {
                    // sex 1 and 2 pick the two gendered icons; any other value, such as 0, shows
                    // the neutral icon.
                    it.setImageResource(when (self.sex) {
                        1 -> R.drawable.ic_icon_boy
                        2 -> R.drawable.ic_icon_girl
                        else -> R.drawable.ic_icon_sex_none
                    })
                }

            }
            HttpRetro.req(HttpRetro.api.qr()) {
                // A missing url becomes an empty string, so handleQrStr still runs and the save
                // button is still wired.
                handleQrStr(it.data?.url ?: "")
            }
        } else {
            tvTitle.text = "群二维码"
            tvTip.text = "扫一扫进群"
            HttpRetro.req(HttpRetro.api.group(agentStr
                    ?: "", "")) {
                // With no group data there is nothing to show, so the screen closes.
                if (it.data == null) {
                    finish()
                    return@req
                }
                ivAvatar.visibility = View.GONE
                it.data!!.showAvatarByList(ll3, iv1, iv2, iv3, iv4)
                tvName.text = Html.fromHtml("${it.data!!.newName}<font color='#B1B1B1'>(${it.data!!.group_count}人)</font>")
                // When is_invite is 1 no code is generated: tvQR takes its place and the tip and
                // save button are hidden, so tvSave never gets a click listener.
                if (it.data!!.is_invite == 1) {
                    tvQR.visibility = View.VISIBLE
                    tvTip.visibility = View.GONE
                    tvSave.visibility = View.GONE
                    return@req
                }
                handleQrStr(it.data?.share_code ?: "")
            }
        }
    }

    /**
     * 生成二维码
     */
    private fun handleQrStr(str: String) {
        Thread(Runnable {
            val logoBm = BitmapFactory.decodeResource(resources, R.drawable.ic_default)
            // 600 is the pixel size passed to createQRCode, with the default drawable as the
            // centre logo.
            val bmp = CodeUtils.createQRCode(str, 600, logoBm)
            handler?.post { ivQR.setImageBitmap(bmp) }
        }).start()
        // Wiring the listener here means saving only becomes possible once a code string has
        // arrived.
        tvSave.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), ActivityUtils.REQUEST_PERMISSION_FOR_STORAGE)
            } else {
                ActivityUtils.saveImageToGallery(mContext!!, llQR)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this request code with a granted first result triggers the save; a denial does
        // nothing.
        if (requestCode == ActivityUtils.REQUEST_PERMISSION_FOR_STORAGE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ActivityUtils.saveImageToGallery(mContext!!, llQR)
        }
    }

}
