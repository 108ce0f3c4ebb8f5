/*
 * Scans QR codes, either live through the camera screen this class extends or from an image picked
 * from the album. The result goes back to the caller as the "SCAN_RESULT" extra with RESULT_OK.
 * onCreate sets up the scanner helper and the back, flash and album buttons. Opening the album
 * needs storage permission, so it can start from the click handler or from
 * onRequestPermissionsResult after the user grants it. The picked image reaches the PictureUtils
 * listener through onActivityResult, and the listener decodes it on a worker thread.
 */
package com.prirevio.chat.history

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.jaeger.library.StatusBarUtil
import com.king.zxing.CaptureActivity
import com.king.zxing.DecodeFormatManager
import com.king.zxing.camera.CameraConfigurationUtils
import com.king.zxing.util.CodeUtils
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.PictureUtils

class ScanActivity : CaptureActivity() {
    /**
     * 是否连续扫码
     */
    private var isContinuousScan = false
    /**
     * The click handlers only read this field when tapped, after onCreate has returned, so
     * assigning it later in onCreate is early enough.
     */
    private lateinit var pictureUtils: PictureUtils
    /**
     * Both parameters are nullable but force-unwrapped, so passing an explicit null throws a
     * NullPointerException; leaving them out uses the defaults.
     */
    fun setStatusBarColor(
        color: Int? = Color.parseColor("#f7f7f7"),
        isDark: Boolean? = true
    ) {
        StatusBarUtil.setColor(this, color!!, 1)
        if (isDark!!) {
            StatusBarUtil.setLightMode(this)
        } else {
            StatusBarUtil.setDarkMode(this)
        }
    }
    /**
     * The base class inflates this layout, so it must contain the ivBack, ivFlash and tvNext views
     * that onCreate looks up.
     */
    override fun getLayoutId() = R.layout.activity_scan

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor()
        // Scanner options are applied right after the base setup in super.onCreate.
        start()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        val ivFlash = findViewById<ImageView>(R.id.ivFlash)
        ivFlash.visibility=View.VISIBLE
        findViewById<ImageView>(R.id.ivFlash).setOnClickListener {
            light()
        }
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            // If the permission has to be requested, the answer arrives in
            // onRequestPermissionsResult, which opens the album itself.
            ActivityUtils.permission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) {
                pictureUtils.album()
            }
        }
        pictureUtils = PictureUtils(
            this,
            object : PictureUtils.PictureSelectListener {
                override fun onPictureSelect(imagePath: String?) {
                    // Declared outside the try so that if building the dialog throws, decoding
                    // still runs and the later dismiss is simply skipped.
                    var mLoadingDialog: AlertDialog?=null
                    try {
                        val view = LayoutInflater.from(MyApplication.context)
                            .inflate(R.layout.dialog_loading, null)
                        mLoadingDialog =
                            AlertDialog.Builder(MyApplication.context)
                                .setView(view).create()
                        mLoadingDialog.setCancelable(false)
                        if (mLoadingDialog.getWindow() != null) {
                            mLoadingDialog.getWindow()?.setBackgroundDrawable(
                                ColorDrawable(
                                    Color.TRANSPARENT
                                )
                            )
                        }
                        if (mLoadingDialog.getWindow() != null) {
                            mLoadingDialog.getWindow()?.setGravity(Gravity.CENTER)
                        }
                        if (mLoadingDialog.getWindow() != null) {
                            val layoutParams: ViewGroup.LayoutParams? =
                                mLoadingDialog.getWindow()?.getAttributes()
                            if (layoutParams != null) layoutParams.height =
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                        mLoadingDialog.show()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    // Decoding an image can be slow, so it runs off the main thread. The dialog,
                    // toasts, setResult and finish are posted back with runOnUiThread.
                    Thread(
                        Runnable {
                            val result: String? = CodeUtils.parseCode(imagePath)
                            runOnUiThread(Runnable {
                                mLoadingDialog?.let {
                                    it.dismiss()
                                }
                                // A null result means no code was found; the screen stays open so
                                // the user can try again.
                                if (null == result) {
                                    Toast.makeText(
                                        this@ScanActivity,
                                        "未识别到二维码",
                                        Toast.LENGTH_SHORT
                                   ).show()
                                 } else {

                                    Toast.makeText(
                                        this@ScanActivity,
                                        "识别成功",
                                        Toast.LENGTH_SHORT
                                   ).show()
                                    val intent = Intent()
                                    // The caller reads the decoded text from the "SCAN_RESULT"
                                    // extra when this activity finishes.
                                    intent.putExtra(
                                        "SCAN_RESULT",
                                        result
                                   )
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                }
                            })
                        }).start()

                }
            })
        pictureUtils.closeCrop()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only one permission is requested, so only the first grant is checked. An empty array, as
        // from a cancelled request, opens nothing.
        if(requestCode==ActivityUtils.REQUEST_PERMISSION_FOR_STORAGE&&grantResults.isNotEmpty()&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
            pictureUtils.album()
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 2000 is passed to PictureUtils; any other code is left to the base
        // class.
        if (requestCode == 2000) {
            pictureUtils.onActivityResult(requestCode, resultCode, data, this)
        }
    }

    /**
     * 初始化参数
     */
    private fun start() {
        // 是否播放提示音
        getCaptureHelper().playBeep(false)?.vibrate(true)?.supportVerticalCode(true)
            ?.decodeFormats(DecodeFormatManager.QR_CODE_FORMATS)
            ?.framingRectRatio(0.9f)?.framingRectVerticalOffset(0)
            ?.framingRectHorizontalOffset(0)?.continuousScan(isContinuousScan)
    }

    /**
     * 闪光灯
     */
    private fun light() {
        // Without a flash, the icon's selected state is left unchanged, so it still matches the
        // torch.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            Toast.makeText(this, "暂不支持闪光灯", Toast.LENGTH_SHORT).show()
            return
        }
        val ivFlash = findViewById<ImageView>(R.id.ivFlash)
        // The icon's selected state is the only record of whether the torch is on. For example,
        // unselected leads to setTorch(true) and then selected = true.
        val isSelected = ivFlash.isSelected
        setTorch(!isSelected)
        ivFlash.isSelected = !isSelected
    }

    private fun setTorch(on: Boolean) {
        val cameraManager = cameraManager
        val openCamera = cameraManager.openCamera
        val camera = openCamera.camera
        // Changes to the Parameters object only take effect once it is assigned back to the
        // camera, as the last line does.
        val parameters = camera!!.parameters
        CameraConfigurationUtils.setTorch(parameters, on)
        camera.parameters = parameters

    }

    /**
     * 返回扫码结果
     *
     * @param result 扫码结果
     */
    override fun onResultCallback(result: String?):Boolean {
        // The decoded text is shown as a toast only in continuous mode; the base class's return
        // value is passed through unchanged either way.
        if (isContinuousScan) {
            Toast.makeText(
                this,
                result,
                Toast.LENGTH_SHORT,
           ).show()
        }
        return super.onResultCallback(result)
    }
}
