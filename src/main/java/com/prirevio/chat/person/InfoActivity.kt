/*
 * Shows and edits the signed-in user's profile. The profile is fetched from the server, cached
 * locally and rendered, and it is rendered again from the in-memory user on every resume. For a
 * new avatar, a bottom sheet offers camera or album behind a runtime-permission check.
 * PictureUtils returns the chosen image path, which is uploaded and then saved as the user's
 * avatar. Activity and permission results must be forwarded to PictureUtils or the restarted
 * camera/album call, or the picture flow never completes.
 */
package com.prirevio.chat.person

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpEngine
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.UserModel
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.PictureUtils
import kotlinx.android.synthetic.main.activity_info.*
import java.io.File

class InfoActivity : BaseActivity() {

    /**
     * Created in initData. Every avatar path (the sheet, activity results, permission results)
     * uses this one instance.
     */
    private lateinit var pictureUtils: PictureUtils

    override fun initData(bundle: Bundle?) {

        pictureUtils = PictureUtils(mContext, object : PictureUtils.PictureSelectListener {
            override fun onPictureSelect(imagePath: String?) {
                // The loading indicator starts before the null check, so a null path starts it
                // without any upload.
                mContext!!.handler?.sendEmptyMessage(BaseActivity.START_LOADING)
                if (imagePath != null) {
                    val image = File(imagePath)
                    // The first lambda handles upload failure and the trailing lambda handles
                    // success. Both may run off the main thread, so each hops to runOnUiThread
                    // before touching views.
                    HttpEngine.uploadNew(
                        image,
                        {
                            runOnUiThread {
                                Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show()
                                handler?.sendEmptyMessage(BaseActivity.STOP_LOADING)
                            }
                        },
                        "1"
                    ) {
                        runOnUiThread {
                            // The uploaded value is stored as the profile's "avatar" field, and
                            // the view reloads from that same value only after the update call
                            // succeeds.
                            HttpEngine.update(mContext, "avatar", it) {
                                GlideLoader.loadRound(mContext, it, ivAvatar)
                            }
                        }
                    }
                }
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener { onBackPressed() }
        llAvatar.setOnClickListener { changeAvatar() }
        llPhone.setOnClickListener { startActivity(Intent(mContext, MobileActivity::class.java)) }
        llMail.setOnClickListener { Toast.makeText(mContext!!, "暂未开通", Toast.LENGTH_SHORT).show() }
        llQr.setOnClickListener { startActivity(Intent(mContext, MyQrActivity::class.java)) }
    }

    private fun changeAvatar() {
        val mBottomSheetDialog = BottomSheetDialog(mContext!!)
        mBottomSheetDialog.setContentView(R.layout.dialog_bottom_pic)
        mBottomSheetDialog.show()
        // The sheet is shown before the lookups, and the safe calls skip any button the layout
        // lacks.
        mBottomSheetDialog.delegate.findViewById<View>(R.id.tvCancel)?.setOnClickListener { mBottomSheetDialog.dismiss() }
        mBottomSheetDialog.delegate.findViewById<View>(R.id.tvCamera)?.setOnClickListener {
            // If the permission is already held, the camera opens here. Otherwise the grant
            // arrives in onRequestPermissionsResult, which opens it there. The sheet is dismissed
            // in either case.
            ActivityUtils.permission(
                mContext!!,
                Manifest.permission.CAMERA
            ) { pictureUtils.camera(mContext!!) }
            mBottomSheetDialog.dismiss()
        }
        mBottomSheetDialog.delegate.findViewById<View>(R.id.tvAlbum)?.setOnClickListener {
            ActivityUtils.permission(
                mContext!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) { pictureUtils.album() }
            mBottomSheetDialog.dismiss()
        }
        // Clearing the sheet container's background lets the custom layout's own shape show
        // through.
        mBottomSheetDialog.window?.findViewById<View>(R.id.design_bottom_sheet)
            ?.setBackgroundResource(android.R.color.transparent)
    }

    override fun doBusiness() {
        // The response is written to the local user table before rendering, so the cache holds the
        // latest server copy.
        HttpRetro.req(HttpRetro.api.profile()) {
            CommonSQL.getInstance(mContext!!).insertUser(it.data)
            updateView(it.data)
        }
    }

    override fun onResume() {
        super.onResume()
        // Covers returning from the edit screens, re-rendering from the shared user object without
        // a network call.
        if (MyApplication.self != null) {
            updateView(MyApplication.self!!)
        }
    }

    private fun updateView(user: UserModel) {
        GlideLoader.loadRound(mContext, user.avatar, ivAvatar)
        // Mask the middle digits, keeping the first three and last four
        tvPhone.text = user.mobile.replace(Regex("(\\d{3})(\\d+)(\\d{4})"), "$1****$3")
        // The same mask is applied to any run of eight or more digits in the mail text. Any
        // exception is swallowed, leaving tvMail with its previous text.
        try {
            tvMail.text = user.mail.replace(Regex("(\\d{3})(\\d+)(\\d{4})"), "$1****$3")
        } catch (e: Exception) {
        }
        tvNick.text = user.nickname
        // Listeners are replaced on each render, so each edit screen receives the value shown at
        // that moment.
        llNick.setOnClickListener {
            startActivity(Intent(mContext, NickActivity::class.java).putExtra("activity_intent_single_data", user.nickname))
        }
        // sex must be 0, 1 or 2 as an index into this list. Any other value throws.
        tvSex.text = listOf("未设置", "男", "女")[user.sex]
        llSex.setOnClickListener {
            startActivity(
                Intent(mContext, SexActivity::class.java).putExtra(
                    "activity_intent_single_data",
                    user.sex.toString()
                )
            )
        }
        tvSign.text = user.sign
        llSign.setOnClickListener {
            startActivity(
                Intent(mContext, SignActivity::class.java).putExtra(
                    "activity_intent_single_data",
                    user.sign
                )
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and album results only reach the PictureSelectListener through this forwarding.
        pictureUtils.onActivityResult(requestCode, resultCode, data, mContext!!)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 30002 is the camera permission request; anything else is storage
        if (requestCode == ActivityUtils.REQUEST_PERMISSION_FOR_CAMERA) {
            // An empty result array, as when the request is cancelled, is treated as a denial.
            // Only the first result is checked because each request asks for a single permission.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pictureUtils.camera(mContext!!)
            } else {
                CustomDialog.showPermissionFail(mContext!!, "未授权拍照权限", "重试")
            }
        } else {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pictureUtils.album()
            } else {
                CustomDialog.showPermissionFail(mContext!!, "未授权存储权限", "重试")
            }
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_info
    }
}
