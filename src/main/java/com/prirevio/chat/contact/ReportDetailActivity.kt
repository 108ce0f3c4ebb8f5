/*
 * Collects a user report against a friend: a detail text of at most 160 characters, picked
 * pictures and a set of selected chat messages, then submits it. Pictures come from PictureUtils
 * into reportPicUploadAdapter. Chat messages come back from ReportChatHistoryActivity as JSON in
 * onActivityResult and are kept in reportChatHistoryList. On submit, submitReport uploads each
 * picture in turn through loadUploadPic. submitNext then builds the request map and, when messages
 * are selected, writes them to a file and uploads it, and reportSubmit sends the map. A loading
 * dialog is shown at the start of this chain and dismissed on any failure or on success.
 */
package com.prirevio.chat.contact

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpEngine
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.CustomTextWatch
import com.prirevio.core.util.FileUtils
import com.prirevio.core.util.PictureUtils
import kotlinx.android.synthetic.main.activity_report_detail.*
import java.io.File

class ReportDetailActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_report_detail
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        // Leaves without asking only when no picture, no detail text and no chat message has been
        // added. Otherwise a two-button dialog asks first, and only the positive button finishes
        // the activity.
        ivBack.setOnClickListener {
            if (reportPicUploadAdapter.itemCount <= 1 && (et_report_detail.text == null || et_report_detail.text.toString()
                    .isEmpty()) && reportChatHistoryList.isEmpty()
            ) {
                finish()
                return@setOnClickListener
            }
            CustomDialog.showTipTwoDialog(mContext!!, "是否确认返回", "确认后当前页面所编辑的内容将不会被保留", { alertDialog, view ->
                if (view.id == R.id.tv_dialog_pos) {
                    finish()
                    alertDialog.dismiss()
                }
            }, "确定")
        }
        tv_user_report_rule.paint.run {
            flags = Paint.UNDERLINE_TEXT_FLAG
            isAntiAlias = true
        }
        // Only flags the 160-character limit in the input layout; the submit handler is what
        // actually blocks longer text.
        et_report_detail.addTextChangedListener(object : CustomTextWatch() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty() && s.length > 160) {
                    textinput_report.error = "输入最大字数为160"
                } else {
                    textinput_report.error = ""
                    textinput_report.isErrorEnabled = false
                }
            }
        })
        // Builds the adapter once per instance. Its list is seeded with one entry whose path is
        // empty, so the back and submit checks treat an itemCount of at most 1 as no pictures
        // added. The callback writes the count it receives into tv_pic_number as "n/8".
        if (!this::reportPicUploadAdapter.isInitialized) {
            val dataList = mutableListOf<File>()
            dataList.add(File(""))
            reportPicUploadAdapter =
                ReportPicUploadAdapter(dataList, { tv_pic_number.text = "$it/8" })
            rv_report_picList.adapter = reportPicUploadAdapter
            // Taps on entries with a non-empty path are ignored. Only the empty-path entry opens
            // the album, through ActivityUtils.permission for READ_EXTERNAL_STORAGE with request
            // code 102.
            reportPicUploadAdapter.setClick { _, pos ->
                val file = reportPicUploadAdapter.list[pos]
                if (file.path != null && file.path.isNotEmpty()) {
                    return@setClick
                }
                ActivityUtils.permission(
                    mContext!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    102
                ) {
                    pictureUtils.album()
                }
            }
        }

        // Checks run in order, and the first failure shows a toast and stops. They are: a non-null
        // empty reportId, a chat-history label still reading zero selected, no pictures together
        // with empty text and no messages, and finally text over 160 characters.
        tvNext.setOnClickListener(View.OnClickListener {
            if (reportId != null && reportId!!.isEmpty()) {
                MyApplication.toast("提交失败")
                return@OnClickListener
            }
            // Compares against the exact label that onActivityResult writes when nothing is
            // selected.
            if (tv_select_chat_histroty_number.text == "已选0条") {
                MyApplication.toast("请选择聊天历史记录")
                return@OnClickListener
            }
            if (reportPicUploadAdapter.itemCount <= 1) {
                if (et_report_detail.text == null || et_report_detail.text.toString()
                        .isEmpty()
                ) {
                    if (reportChatHistoryList.isEmpty()) {
                        MyApplication.toast("请填写上传的内容")
                        return@OnClickListener
                    }
                }
            }
            if ((et_report_detail.text?.toString()?.length
                    ?: 0) > 160
            ) {
                MyApplication.toast("举报详情字数最多160个字")
                return@OnClickListener
            }
            submitReport()
        })
        // Opens the chat history picker with the friend id, the nickname passed to this activity
        // and the current selection as JSON. The reply arrives in onActivityResult under
        // REQUESTCODE_CHAT_HISTORY.
        ll_report_chat_history.setOnClickListener {
            startActivityForResult(Intent(mContext, ReportChatHistoryActivity::class.java).apply {
                putExtra("friendId", this@ReportDetailActivity.friendId)
                putExtra(
                    "nickName",
                    this@ReportDetailActivity.intent.getStringExtra("nickName")
                )
                putExtra(
                    "report_chat_history",
                    Gson().toJson(this@ReportDetailActivity.reportChatHistoryList)
                )
            }, REQUESTCODE_CHAT_HISTORY)
        }

    }

    override fun initData(bundle: Bundle?) {
        // reportId may be null when the extra is missing; friendId falls back to an empty string.
        reportId = this@ReportDetailActivity.intent.getStringExtra("reportId")
        friendId =
            (this@ReportDetailActivity.intent.getStringExtra("friendId") ?: "")

        // Each picked image path that is non-empty is appended to the adapter; null or empty paths
        // are dropped.
        pictureUtils = PictureUtils(mContext as Activity?, object : PictureUtils.PictureSelectListener {
            override fun onPictureSelect(imagePath: String?) {
                if (imagePath == null || imagePath.isEmpty()) {
                    return
                }
                reportPicUploadAdapter.addData(File(imagePath))
            }
        })
        pictureUtils.closeCrop()
    }

    override fun doBusiness() {

    }

    private lateinit var reportPicUploadAdapter: ReportPicUploadAdapter

    private lateinit var pictureUtils: PictureUtils


    /**
     * Snapshot of the pictures to upload; size counts down through it while the uploads run.
     */
    private var uploadPicList: MutableList<File>? = null
    private var size = 0
    private var reportId: String? = ""//举报类型ID
    private var friendId: String = ""
    private var reportMessageBean: ReportMessageBean? = null//上传资源
    /**
     * reportMessageModel and reportMessageBean only hold the current item while submitNext
     * converts the messages.
     */
    private var reportMessageModel: MessageModel? = null
    private val REQUESTCODE_CHAT_HISTORY = 100
    /**
     * Current chat message selection, replaced wholesale by each chat-history result.
     */
    private val reportChatHistoryList = mutableListOf<MessageModel>()
    /**
     * Collects the string returned by each picture upload; it is reset at the start of every
     * submit.
     */
    private var urlList: MutableList<String> = mutableListOf()


    private fun submitReport() {
        // Keeps only entries with a non-empty path, which drops the seeded entry. If none are
        // left, the chain goes straight to submitNext.
        var fileList = mutableListOf<File>()
        reportPicUploadAdapter.list.forEach {
            if (it.path != null && it.path.isNotEmpty()) {
                fileList.add(it)
            }
        }
        uploadPicList = fileList.toMutableList()
        urlList = mutableListOf()
        showLoadingDialog()
        if (uploadPicList == null || uploadPicList!!.isEmpty()) {
            submitNext()
        } else {
            // Starts the countdown at the picture count, so for 3 pictures loadUploadPic uploads
            // indexes 2, 1 and 0.
            size = uploadPicList!!.size
            loadUploadPic(size)
        }
    }

    // Uploads the pictures one at a time, from the last one down, then submits
    private fun loadUploadPic(position: Int) {
        // position is 1-based, hence position - 1, so urlList fills in the reverse of the adapter
        // order. A failed upload dismisses the loading dialog on the UI thread and ends the chain
        // without submitting.
        HttpEngine.uploadNew(
            uploadPicList!![position - 1],
            {
                mContext?.runOnUiThread {
                    dismissLoadingDialog()
                    MyApplication.toast("提交失败")
                }
            }
        ) { message ->
            urlList.add(message)
            size -= 1
            // When size reaches 0, every picture has been uploaded and submission continues.
            if (size >= 1) {
                loadUploadPic(size)
            } else {
                submitNext()
            }
        }
    }

    private fun submitNext() {
        // Every value is a string; optional keys are added only when there is something to send.
        val report: MutableMap<String, String> = HashMap()
        report["reported_user_id"] = friendId
        report["reported_type_id"] = reportId!!
        report["content_detail"] = "${et_report_detail.text}"
        if (urlList.size > 0) {
            // Sends all picture URLs as one JSON array string.
            val imgUrl = Gson().toJson(urlList)
            report["img_arr"] = imgUrl
        }
        if (reportChatHistoryList.isNotEmpty()) {
            val reportMessageList = mutableListOf<ReportMessageBean>()
            if (reportChatHistoryList.size > 1) {
                // Sorts the stored selection in place by timeStamp, oldest first, so the uploaded
                // messages are in time order.
                reportChatHistoryList.sortBy { it.timeStamp }
            }
            for (index in reportChatHistoryList.indices) {
                reportMessageModel = reportChatHistoryList[index]
                if (reportMessageModel != null) {
                    // Flattens each message into string fields, using the type's rcName.
                    reportMessageBean = ReportMessageBean(
                        reportMessageModel!!.cmd.toString(),
                        reportMessageModel!!.content,
                        reportMessageModel!!.messageId.toString(),
                        reportMessageModel!!.type.rcName,
                        reportMessageModel!!.receiverId.toString(),
                        reportMessageModel!!.senderId.toString(),
                        reportMessageModel!!.timeStamp.toString()
                    )
                    reportMessageList.add(reportMessageBean!!)
                }
            }
            // The serialized messages go into content_url.txt in the app's external files
            // directory, overwritten each time, and are uploaded as a file. The returned string
            // becomes content_url.
            val file = File(MyApplication.context.getExternalFilesDir(null)!!, "content_url.txt")
            if (FileUtils.writeFileFromString(file, Gson().toJson(reportMessageList), false)) {
                HttpEngine.uploadNew(
                    file,
                    {
                        mContext?.runOnUiThread {
                            dismissLoadingDialog()
                            MyApplication.toast("提交失败")
                        }
                    }
                ) { message ->
                    report["content_url"] = message
                    reportSubmit(report)
                }
            } else {
                // Writing the file failed, so the chain stops here.
                dismissLoadingDialog()
                MyApplication.toast("提交失败")
            }
        } else {
            reportSubmit(report)
        }
    }

    private fun reportSubmit(report: Map<String, String>) {
        // Both failure and success are handled on the UI thread. Only success finishes the
        // activity, after a toast saying the report awaits review.
        HttpRetro.req(
            HttpRetro.api.reportAdd(report),
            null,
            null,
            { msg ->
                mContext?.runOnUiThread {
                    dismissLoadingDialog()
                    MyApplication.toast("提交失败")
                }
            },
            {
                mContext?.runOnUiThread {
                    MyApplication.toast("举报成功，等待审核")
                    dismissLoadingDialog()
                    mContext?.finish()
                }
            })
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes 1000, 2000 and 3000 are passed straight to PictureUtils.
        if (requestCode == 1000 || requestCode == 2000 || requestCode == 3000) {
            pictureUtils.onActivityResult(requestCode, resultCode, data, mContext!!)
        } else if (requestCode == REQUESTCODE_CHAT_HISTORY && resultCode == RESULT_OK && data != null) {
            // A result without this extra leaves the current selection untouched.
            val report_chat_histroty = data.getStringExtra("report_chat_history") ?: return
            val report_chat_histroty_list = report_chat_histroty?.let {
                // Empty text, a null or empty parsed list and any parse exception all collapse to
                // null.
                try {
                    if (!it.isNullOrEmpty()) {
                        Gson().fromJson<MutableList<MessageModel>>(
                            it,
                            ReportChatHistoryTypeToken().type
                        )?.run {
                            if (isEmpty()) {
                                null
                            } else {
                                this
                            }
                        }
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    null
                }
            }
            // A non-empty list replaces the selection, shows its count (3 messages gives "已选3条")
            // and enables tvNext. Anything else clears the selection, shows zero and disables
            // tvNext.
            if (report_chat_histroty_list != null && report_chat_histroty_list.isNotEmpty()) {
                reportChatHistoryList.clear()
                reportChatHistoryList.addAll(report_chat_histroty_list)
                tv_select_chat_histroty_number.text = "已选" + report_chat_histroty_list.size + "条"
                tvNext.isEnabled = true
            } else {
                reportChatHistoryList.clear()
                tv_select_chat_histroty_number.text = "已选0条"
                tvNext.isEnabled = false
            }

        }
    }
}
