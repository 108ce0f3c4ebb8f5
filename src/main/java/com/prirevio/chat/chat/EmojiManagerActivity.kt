/*
 * Shows the user's emoji list, adds emoji from an album image and deletes a selected set in a
 * toggleable manager mode. Adding goes from the adapter's add callback through a permission check
 * and the album to the PictureUtils listener. uploadEmoji then uploads the file, registers the
 * result with emojiAdd and reloads through doBusiness. Deletion reads the adapter's selectList and
 * posts it as JSON. The manager button's own label text serves as the mode state, and tv_cancel's
 * label mirrors the selection count.
 */
package com.prirevio.chat.chat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.view.View

import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.gson.Gson
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.bean.EmojiManagerBean
import com.prirevio.core.net.HttpEngine
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.PictureUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_emoji_manager.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class EmojiManagerActivity : BaseActivity(){
    val data = mutableListOf<EmojiManagerBean>()
    private lateinit var adapter: EmojiManagerAdapter
    private lateinit var pictureUtils: PictureUtils

    override fun initData(savedInstanceState: Bundle?) {
        // pictureUtils is lateinit; the add-emoji callback and onActivityResult both use it, so it
        // must be built here before either runs.
        pictureUtils = PictureUtils(mContext as Activity, object : PictureUtils.PictureSelectListener {
            override fun onPictureSelect(path: String?) {
                // A null or empty path counts as no selection and is dropped without a message.
                if (path.isNullOrEmpty()) return
                uploadEmoji(path)
            }
        })
    }

    /**
     * The upload has two steps: HttpEngine.uploadNew sends the file with type "1" and passes its
     * result to emojiAdd. Only after both succeed does doBusiness reload the list; either failure
     * stops the loader on the UI thread and shows a toast.
     */
    private fun uploadEmoji(path: String?) {
        if (path != null) {
            // Every branch below sends exactly one STOP_LOADING to balance this START_LOADING.
            handler?.sendMessage(Message().apply { what = BaseActivity.START_LOADING })
            val file = File(path)
            HttpEngine.uploadNew(file, {
                mContext?.runOnUiThread {
                    handler?.sendMessage(Message().apply { what = BaseActivity.STOP_LOADING })
                    MyApplication.toast("上传失败")
                }
            }, "1", {
                HttpRetro.req(HttpRetro.api.emojiAdd(it), error = {
                    mContext?.runOnUiThread {
                        handler?.sendMessage(Message().apply { what = BaseActivity.STOP_LOADING })
                        MyApplication.toast("上传失败")
                    }
                }) {
                    handler?.sendMessage(Message().apply { what = BaseActivity.STOP_LOADING })
                    doBusiness()
                    MyApplication.toast("上传成功")
                }
            })
        }
    }

    override fun initView(savedInstanceState: Bundle?, mContentView: View?) {

        setStatusBarColor()

        ivBack.setOnClickListener {
            finish()
        }

        // The guard keeps a repeated initView from replacing the adapter and losing its selection.
        if (!::adapter.isInitialized) {
            adapter = EmojiManagerAdapter(mContext as Context)
            rv_emoji_manager.setAdapter(adapter)
            (rv_emoji_manager.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        tv_manager.setOnClickListener {
            // The label shows the idle text only outside manager mode, so matching it means the
            // tap should enter manager mode.
            if ("管理" == tv_manager.text){
                setEmojiManager(true)
            }else{
                setEmojiManager(false)
            }
        }

        tv_cancel.setOnClickListener {
            deleteEmoji()
        }

        adapter.setEmojiListener(object : EmojiManagerAdapter.OnEmojiListener {
            override fun addEmoji() {
                // The album opens through the lambda given to the permission helper with request
                // code 102.
                ActivityUtils.permission(mContext!!, Manifest.permission.READ_EXTERNAL_STORAGE, 102) {
                    pictureUtils.album()
                }
            }

            override fun clickEmoji(size: Int) {
                // size is the adapter's current selection count, shown on the delete button.
                tv_cancel.text = "删除($size)"
            }
        })
    }

    private fun deleteEmoji() {
        // The confirm dialog only appears when at least one emoji is selected; otherwise the user
        // is told to pick one.
        if (adapter.selectList?.size!! > 0){
            CustomDialog.showTipTwoDialog(mContext!!, "是否确认删除表情", "删除后的表情无法恢复", { alertDialog, view ->
                if (view.id == R.id.tv_dialog_pos) {
                    // Gson uses the property name as the key, so selected ids 3 and 7 become
                    // {"emoji_id":[3,7]}. toList copies the selection as it stands when the user
                    // confirms.
                    val requestBody = RequestBody.create("application/json;charset=UTF-8".toMediaTypeOrNull(), Gson().toJson(
                            DeleteBean(adapter.selectList.toList())
                    ))
                    HttpRetro.req(HttpRetro.api.emojiDel(requestBody), error = {
                        mContext?.runOnUiThread {
                            MyApplication.toast("删除失败")
                        }
                    }) {
                        MyApplication.toast("删除成功")
                        doBusiness()
                    }
                    // The dialog closes as soon as the request starts, without waiting for the
                    // reply.
                    alertDialog.dismiss()
                }
            }, "删除")
        }else{
            MyApplication.toast("请至少选择一张表情图")
        }
    }

    fun setEmojiManager(isManager: Boolean){
        if (isManager) {
            tv_manager.text = "完成"
            tv_manager.setTextColor(Color.parseColor("#FF9600"))
            adapter.setChangeStatus(true)
            ll_cancel.visibility = View.VISIBLE
            // Entering manager mode resets the delete label to a count of zero.
            tv_cancel.text = "删除(0)"
        }else{
            tv_manager.text = "管理"
            tv_manager.setTextColor(Color.parseColor("#5A5A5A"))
            adapter.setChangeStatus(false)
            ll_cancel.visibility = View.GONE
        }
    }

    override fun bindLayout(): Int = R.layout.activity_emoji_manager

    /**
     * The list is fetched with the same "1" value used for uploads and handed to the adapter with
     * true. Fetch errors are ignored, and the delete label goes back to zero after a reload.
     */
    override fun doBusiness() {
        HttpRetro.req(HttpRetro.api.emojiList("1"), error = {

        }) {
            adapter.refreshData(it.data, true)
            tv_cancel.text = "删除(0)"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // request codes of the picture selection handled by PictureUtils
        if (requestCode == 1000 || requestCode == 2000 || requestCode == 3000) {
            // Results with any other request code are left to the superclass call above.
            pictureUtils.onActivityResult(requestCode, resultCode, data, mContext!!)
        }
    }

    /**
     * The property name emoji_id is the JSON key the delete request sends.
     */
    data class DeleteBean(
            val emoji_id: List<Int>
    )
}
