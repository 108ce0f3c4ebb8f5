/*
 * Security settings screen with three actions: toggle the check_add_me setting, clear chat
 * records, or delete the account together with all local data. The selected state of ivOn mirrors
 * MyApplication.self's check_add_me and is selected when that value is 0. doOpen sends the
 * opposite value and flips the state only inside HttpEngine.update's callback. Both clearing
 * actions go through a two-button dialog and act only when the positive button is clicked. Account
 * deletion calls the server first, then wipes the database, preferences, caches and Glide caches,
 * and launches StartActivity.
 */
package com.prirevio.chat.person

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.prirevio.chat.R
import com.prirevio.chat.launch.StartActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpEngine
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.Preference

import java.io.File

class SafeActivity : BaseActivity() {
    override fun bindLayout(): Int = R.layout.activity_safe

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        findViewById<ImageView>(R.id.ivOn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                doOpen()//check_add_me
            }

        })
        findViewById<TextView>(R.id.tvChat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clearSQL()
            }

        })
        findViewById<TextView>(R.id.tvAll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clearAll()
            }

        })
        MyApplication.self?.let {
            // Selected means check_add_me is 0; if self is null, the view keeps its layout
            // default.
            findViewById<ImageView>(R.id.ivOn).isSelected = it.check_add_me == 0
        }
    }

    private fun clearAll() {
        CustomDialog.showTipTwoDialog(
            getMContext()!!,
            "是否确认删除",
            "此操作将清空所有帐号记录,应用缓存及所有聊天记录,并且注销账号"
        ) { alertDialog: AlertDialog, view: View ->
            if (view.id == R.id.tv_dialog_pos) {
                // All local wiping sits in the request's trailing block, so nothing local is
                // deleted until that block runs.
                HttpRetro.req(HttpRetro.api.delAccount(), null, view, null) {
                    CommonSQL.getInstance(getMContext()!!).deleteAll()
                    Preference.clear()
                    deleteDir(getMContext()!!.cacheDir)
                    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                        deleteDir(getMContext()!!.externalCacheDir)
                    }
                    // The memory cache is cleared on the current thread, while disk cache clearing
                    // runs on a new thread because Glide requires clearDiskCache to be called off
                    // the main thread.
                    Glide.get(this).clearMemory()
                    Thread {
                        Glide.get(this).clearDiskCache()
                    }.start()
                    // This screen finishes before StartActivity is launched, and the dialog is
                    // dismissed afterwards.
                    finish()
                    startActivity(Intent(getMContext(), StartActivity::class.java))
                    alertDialog.dismiss()
                    Toast.makeText(getMContext(),"已注销",Toast.LENGTH_SHORT).show()
                    ""
                }
            }
        }
    }

    /**
     * Deletes a file or directory tree depth first: each child, recursing into subdirectories, is
     * removed before the directory itself. The first failed child deletion stops the walk and
     * returns false, leaving the remaining entries in place. A plain file skips the loop and is
     * deleted directly. For a dir holding a.txt and sub/b.txt, the order is a.txt, then b.txt,
     * then sub, then dir (children in list order), and dir's own delete result is returned.
     */
    fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            if (children != null) {
                for (i in children.indices) {
                    val success = deleteDir(File(dir, children[i]))
                    if (!success) {
                        return false
                    }
                }
            }
        }
        return dir!!.delete()
    }

    private fun clearSQL() {
        CustomDialog.showTipTwoDialog(
            getMContext()!!,
            "是否确认删除",
            "此操作将清空所有聊天记录"
        ) { alertDialog: AlertDialog, view: View ->
            if (view.id == R.id.tv_dialog_pos) {
                // Only deleteAllBySelf is called here; unlike clearAll, there is no server call,
                // preference reset or cache cleanup.
                CommonSQL.getInstance(getMContext()!!).deleteAllBySelf()
                alertDialog.dismiss()
                Toast.makeText(getMContext(),"已清除",Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun doOpen() {
        // Sends the value opposite to the current view: selected (check_add_me 0) sends "1" and
        // unselected sends "0". The view is flipped only when the update callback runs.
        val check_add_me = if (findViewById<ImageView>(R.id.ivOn).isSelected) "1" else "0"
        HttpEngine.update(getMContext(), "check_add_me", check_add_me) {
            findViewById<ImageView>(R.id.ivOn).isSelected = !findViewById<ImageView>(R.id.ivOn).isSelected
        }
    }

    override fun doBusiness() {

    }
}
