/*
 * System screen. doBusiness asks the server for version info with the argument "0", and everything
 * else happens in the response block. That block shows the installed versionName and the returned
 * link, and only then wires llVersion and llDownload, so those rows do nothing until the response
 * arrives. llVersion compares the returned version_code with ActivityUtils.getLocalVersion and
 * offers either an update dialog or a dialog showing the current version. Store launches open the
 * market page for this package and fall back to browsing the returned link if launching throws.
 */
package com.prirevio.chat.person

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.CustomDialog
import kotlinx.android.synthetic.main.activity_system.*

/**
 * 系统
 */
class SystemActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_system
    }

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener {
            onBackPressed()
        }
    }

    override fun doBusiness() {
        HttpRetro.req(HttpRetro.api.version("0")) {
            // This stays empty if the package lookup throws, and the label then shows only its
            // prefix.
            var localVersion: String = ""
            try {
                val packageManager = applicationContext.packageManager
                val packInfo =
                    packageManager.getPackageInfo(mContext!!.packageName, 0)
                localVersion = packInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            tvVersion.text = "当前版本:" + localVersion
            tvDownload.text = it.data.link

            // Naming the click parameter `_` keeps `it` bound to the version response inside this
            // listener.
            llVersion.setOnClickListener { _ ->
                if (it.data.version_code > ActivityUtils.getLocalVersion(mContext!!)) {
                    CustomDialog.showVersionDialog(
                        mContext!!,
                        it
                    ) { dialog, view ->
                        when (view.id) {
                            R.id.tv_dialog_pos -> {
                                dialog.dismiss()
                                try {
                                    val uri = Uri.parse("market://details?id=" + getPackageName())
                                    val intent = Intent(Intent.ACTION_VIEW, uri)
                                    // NEW_TASK lets the store screen start in its own task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                } catch (e: Exception) { // 打开应用商店失败 可能是没有手机没有安装应用市场
                                    e.printStackTrace()
                                    // The fallback uses the link from the same response that was
                                    // shown in tvDownload.
                                    ActivityUtils.browse(
                                        it.data.link,
                                        mContext!!
                                    )
                                }
                            }
                        }
                    }
                } else {
                    CustomDialog.showVersionNew(mContext!!, localVersion)
                }
            }
            // This row goes straight to the store, with the same browser fallback and no version
            // check.
            llDownload.setOnClickListener { _ ->
                try {
                    val uri = Uri.parse("market://details?id=" + getPackageName())
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (e: Exception) { // 打开应用商店失败 可能是没有手机没有安装应用市场
                    e.printStackTrace()
                    ActivityUtils.browse(
                        it.data.link,
                        mContext!!
                    )
                }
            }
        }
    }
}
