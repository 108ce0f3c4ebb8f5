/*
 * Builds and shows centered AlertDialogs from inflated layouts, and records each shown dialog in a
 * shared list so callers can ask whether one is on screen or close them all. Most public helpers
 * fill in fixed title, message and button text and hand off to baseDialogShow. That method
 * inflates a common layout, toggles the second button, close icon and flag image, and routes
 * clicks to the caller's listen callback. The auth, refund and bulletin dialogs inflate their own
 * layouts and wire their buttons directly. Every show path adds the dialog to the list after
 * show() and removes it in a dismiss listener.
 */
package com.prirevio.core.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.prirevio.core.R
import com.prirevio.core.bean.VersionBean

/**
 * @name CustomDialog
 * @description  ALERT DIALOG
 */
object CustomDialog {

    /**
     * Registry of shown dialogs; it stays accurate only while every show path both adds the dialog
     * after show() and removes it on dismiss.
     */
    private val dialogList = mutableListOf<AlertDialog>()

    /**
     * Default button labels used by baseDialogShow and by the labelled showTipTwoDialog overload.
     */
    private const val CONFIRM = "确认"
    private const val CANCEL = "取消"

    /**
     * 判断是否有对话框正在显示
     */
    fun hasDialog(): Boolean {
        // Becomes true once any tracked dialog reports isShowing; with an empty list the loop does
        // nothing and false is returned.
        var canBeShow = false
        dialogList.forEach {
            if (it.isShowing) {
                canBeShow = true
                return@forEach
            }
        }
        return canBeShow
    }

    /**
     * 取消所有对话框
     */
    fun dismissDialog() {
        // Does nothing unless at least one tracked dialog is showing; afterwards clear() empties
        // the registry whether or not the dismiss listeners already removed the entries.
        if (hasDialog()) {
            dialogList.forEach {
                it.dismiss()
            }
            dialogList.clear()
        }
    }

    /**
     * Single-button failure dialog with the flag image shown; its only button just dismisses.
     */
    fun showPermissionFail(context: Context, message: String, textPos: String) {
        baseDialogShow(context,
                "授权失败", message, textPos,
                isSingle = true,
                flagResId = R.drawable.ic_fail,
                showFlag = true,
                listen = { dialog, _ -> dialog.dismiss() })
    }

    /**
     * is_force drives cancelAble: 0 shows the close icon and allows back-cancel, while any other
     * value hides the icon and blocks cancel, leaving only the update button, handled by listen.
     */
    fun showVersionDialog(context: Context, version: VersionBean, listen: ((AlertDialog, View) -> Unit)) {
        baseDialogShow(context, version.data.name,
                "最新版本: ${version.data.number}\n更新日志：\n${version.data.description}",
                "立即更新", isSingle = true, cancelAble = (version.data.is_force == 0),
                listen = listen)
    }

    /**
     * Single button, and the click only dismisses.
     */
    fun showVersionNew(context: Context, name: String) {
        baseDialogShow(
            context, name, "你的版本已经是最新版本",
            isSingle = true, listen = { dialog, _ -> dialog.dismiss() })
    }

    /**
     * Same single-button dismiss-only shape, with the caller's text as the message.
     */
    fun showSimpleTip(context: Context, name: String) {
        baseDialogShow(
            context, "温馨提示", name,
            isSingle = true, listen = { dialog, _ -> dialog.dismiss() })
    }


    /**
     * Two buttons with the default labels; listen decides what the confirm click does.
     */
    fun showLogoutTip(context: Context, listen: ((AlertDialog, View) -> Unit)) {
        baseDialogShow(context, "登出", "是否确认退出登录", listen = listen)
    }

    fun showTipTwoDialog(context: Context, title: String, message: String, listen: ((AlertDialog, View) -> Unit)) {
        baseDialogShow(context, title, message, listen = listen)
    }

    /**
     * Labels default to CONFIRM and CANCEL, and any label passed must be non-null because it is
     * forced with !!.
     */
    fun showTipTwoDialog(context: Context, title: String, message: String, listen: ((AlertDialog, View) -> Unit),
                         textPosLeft: String? = CONFIRM, textNegRight: String? = CANCEL) {
        baseDialogShow(context, title, message, textPosLeft!!, textNegRight!!, listen = listen)
    }

    /**
     * Custom labels on both buttons; the confirm action is left to listen.
     */
    fun showCallOff(context: Context, listen: ((AlertDialog, View) -> Unit)) {
        baseDialogShow(context, "是否确认挂断？", "群主挂断后该群聊语音通话将被结束",
                "确认挂断", "取消", listen = listen)
    }

    /**
     * Default labels; the caller's listen handles the permission request.
     */
    fun showPermissionTip(context: Context, listen: ((AlertDialog, View) -> Unit)) {
        baseDialogShow(context, "获取相关权限", "是否允许平台获取手机存储,短信等手机相关权限？使用本APP前必须开通此权限。",
                listen = listen)
    }

    /**
     * Custom labels; listen receives the clicked view to tell accept from decline.
     */
    fun showNotifyDialog(context: Context, listen: ((AlertDialog, View) -> Unit)) {
        baseDialogShow(context, "开启消息通知", "开启消息通知后可第一时间接受\n好友通知",
                "去开启", "暂不开启", listen = listen)
    }

    /**
     * 基础对话框展示
     * @param context Context
     * @param title String
     * @param message String
     * @param textPos String
     * @param textNeg String
     * @param isSingle Boolean 是否单选
     * @param cancelAble Boolean
     * @param listen Function2<AlertDialog, View, Unit>
     * @param showFlag Boolean
     * @param flagResId Int
     * @return Unit
     */
    private fun baseDialogShow(context: Context, title: String, message: String,
                               textPos: String = CONFIRM, textNeg: String = CANCEL,
                               isSingle: Boolean = false, cancelAble: Boolean = true,
                               flagResId: Int = R.drawable.ic_fail, showFlag: Boolean = false,
                               listen: ((AlertDialog, View) -> Unit)) {
        // Null parent, because the dialog supplies the container through setView.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null)
        val dialog = AlertDialog.Builder(context).setView(view).create()
        view.findViewById<TextView>(R.id.tv_dialog_title).text = title
        // The message is parsed as HTML, so markup in message is rendered and a plain newline is
        // not kept as a line break.
        view.findViewById<TextView>(R.id.tv_dialog_message).text = Html.fromHtml(message)
        view.findViewById<TextView>(R.id.tv_dialog_pos).text = textPos
        view.findViewById<TextView>(R.id.tv_dialog_neg).text = textNeg
        // isSingle hides both the negative button and the v_ver divider, so only the positive
        // button remains.
        view.findViewById<TextView>(R.id.tv_dialog_neg).visibility = if (isSingle) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.v_ver).visibility = if (isSingle) View.GONE else View.VISIBLE
        // The close icon is only visible when the dialog is cancelable.
        view.findViewById<ImageView>(R.id.iv_dialog_dismiss).visibility = if (cancelAble) View.VISIBLE else View.GONE
        view.findViewById<ImageView>(R.id.iv_dialog_flag).setImageResource(flagResId)
        view.findViewById<ImageView>(R.id.iv_dialog_flag).visibility = if (showFlag) View.VISIBLE else View.GONE

        // A transparent background lets the layout's own shape show, and WRAP_CONTENT height sizes
        // the window to its content.
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.setGravity(Gravity.CENTER)
        if (window != null) {
            window.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        // With false, back press and outside touches no longer close the dialog.
        dialog?.setCancelable(cancelAble)
        dialog?.show()
        // Registered after show(); the dismiss listener removes it again so dialogList tracks only
        // undismissed dialogs.
        dialogList.add(dialog)
        dialog.setOnDismissListener {
            dialogList.remove(dialog)
        }
        // The close icon and negative button dismiss before calling listen. The positive button
        // does not dismiss, so listen must close the dialog itself. Comparing the view id is how
        // listen tells which control was clicked.
        view.findViewById<ImageView>(R.id.iv_dialog_dismiss).setOnClickListener { dialog?.dismiss();listen(dialog, it) }
        view.findViewById<TextView>(R.id.tv_dialog_pos).setOnClickListener { listen(dialog, it) }
        view.findViewById<TextView>(R.id.tv_dialog_neg).setOnClickListener { dialog?.dismiss();listen(dialog, it) }
    }

    /**
     * 实名认证弹窗
     * @param context Activity
     */
    fun authDialogShow(context: Activity) {
        // Own layout, not cancelable; the close icon and tvLater only dismiss, and btnAuth
        // dismisses and then opens another screen.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_auth, null)
        val dialog = AlertDialog.Builder(context).setView(view).create()


        view.findViewById<ImageView>(R.id.iv_dialog_dismiss).setOnClickListener {
            dialog?.dismiss()
        }

        view.findViewById<Button>(R.id.btnAuth).setOnClickListener {
            dialog?.dismiss()
            var intent = Intent()
            // setClassName with a Context uses that context's package name, and the class is only
            // resolved at runtime when the activity starts.
            intent.setClassName(context,"com.prirevio.chat.person.AddBankActivity")
            context.startActivity(intent)
        }

        view.findViewById<TextView>(R.id.tvLater).setOnClickListener {
            dialog?.dismiss()
        }

        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.setGravity(Gravity.CENTER)
        if (window != null) {
            window.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        dialog?.setCancelable(false)
        dialog?.show()
        dialogList.add(dialog)
        dialog.setOnDismissListener {
            dialogList.remove(dialog)
        }
    }

    /**
     * 无密码弹框
     * @param mContext Context
     * @param handler Function0<Unit>
     * @return Unit
     */
    fun showNoPayword(mContext: Context, handler: (() -> Unit)) {
        // The dialog is not cancelable, and handler runs after every click. For example, a tap on
        // the negative button is first dismissed by baseDialogShow and then calls handler. A tap
        // on the positive button starts the settings screen, dismisses, and then calls handler.
        baseDialogShow(mContext, "温馨提示", "当前未检测到支付密码,是否前往个人中心设置", "前往",
                "不了", cancelAble = false, listen = { dialog, view ->
            if (view.id == R.id.tv_dialog_pos) {
                ActivityCompat.startActivity(mContext,
                        Intent().setClassName(mContext, "com.prirevio.chat.person.SetPayActivity"), null)
                dialog.dismiss()
            }
            handler.invoke()
        })
    }

    /**
     * 转账退款弹窗
     * @param context Activity
     */
    fun refundDialogShow(context: Activity, over_at: Int) {
        // Same wiring as authDialogShow, but btnAuth opens a bill list and the body text includes
        // a time.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_refund, null)
        val dialog = AlertDialog.Builder(context).setView(view).create()


        view.findViewById<ImageView>(R.id.iv_dialog_dismiss).setOnClickListener {
            dialog?.dismiss()
        }

        view.findViewById<Button>(R.id.btnAuth).setOnClickListener {
            dialog?.dismiss()
            var intent = Intent()
            intent.setClassName(context,"com.prirevio.chat.person.BillListActivity")
            context.startActivity(intent)
        }

        view.findViewById<TextView>(R.id.tvLater).setOnClickListener {
            dialog?.dismiss()
        }

        val tv_content = view.findViewById<TextView>(R.id.tv_content)
        // over_at is formatted by ActivityUtils.showFormatTime and appended to the fixed message
        // text.
        tv_content.setText("你的账号收到一笔转账退款，退还时间" + ActivityUtils.showFormatTime(over_at))

        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.setGravity(Gravity.CENTER)
        if (window != null) {
            window.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        dialog?.setCancelable(false)
        dialog?.show()
        dialogList.add(dialog)
        dialog.setOnDismissListener {
            dialogList.remove(dialog)
        }
    }

    /**
     * 显示公告
     * @param context Activity
     * @param bbs String
     */
    fun showBBS(context: Activity, bbs: String) {
        // Its own layout with a single dismiss button. setCancelable is never called, so back
        // press can also close it.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_bbs, null)
        val dialog=  AlertDialog.Builder(context).setView(view).create()
        view.findViewById<TextView>(R.id.tv_dialog_pos).setOnClickListener {
            dialog.dismiss()
        }
        val messageView = view.findViewById<TextView>(R.id.tv_dialog_message)
        // Set as plain text, unlike baseDialogShow, so any markup in bbs is shown literally.
        messageView.text = bbs
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.setGravity(Gravity.CENTER)
        if (window != null) {
            window.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        dialog.show()
        dialogList.add(dialog)
        dialog.setOnDismissListener {
            dialogList.remove(dialog)
        }
    }

    /**
     * 语音通话
     */
    fun showCall(mContext: Activity, call:((dialog: AlertDialog, view: View) -> Unit)) {
        // A single button whose click goes only to call, which must dismiss the dialog and request
        // the permissions itself.
        baseDialogShow(mContext, "语音通话", "有一条语音通话,LookTalk暂未检测到相关权限,是否允许应用获取权限", "打开",
                isSingle = true, listen = call)
    }

    /**
     * 联系客服
     * @param mContext FragmentActivity
     */
    fun showService(mContext: FragmentActivity) {
        // listen dismisses on every click first, and only the positive button goes on to dial.
        baseDialogShow(mContext, "联系客服", "是否拨打 123 4567 8900 ?", "拨打",
                isSingle = true, listen = { dialog, view ->
            dialog.dismiss()
            if (view.id == R.id.tv_dialog_pos) {
                var number = "12345678900"
                // Spaces and hyphens are removed before building the tel: URI.
                number = number.replace(" ", "")
                number = number.replace("-", "")
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                ActivityCompat.startActivity(mContext, Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:$number")), null)
            }
        })
    }
}
