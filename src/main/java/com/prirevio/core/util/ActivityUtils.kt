/*
 * Holds app-wide helpers that activities call: runtime permission prompts, routing of scanned QR
 * payloads and contact profiles to detail screens, a dialer launch, chat timestamp formatting,
 * saving a drawn view or a downloaded video to the gallery, a throttled notification vibration and
 * a check for running components. The permission helpers share one pattern. Below Android M, or
 * when nothing is missing, they call grant at once; otherwise they show a tip dialog and request
 * the missing permissions with a request code declared here. The outcome then arrives in the
 * caller's onRequestPermissionsResult, not in grant. handleScanResult reaches goPageByRelation
 * only after a network lookup finishes. The only mutable state is the cached vibrator and the last
 * vibration time, which the singleton keeps for the whole process.
 */
package com.prirevio.core.util

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity

import com.prirevio.core.MyApplication
import com.prirevio.core.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.base.WebActivity
import com.prirevio.core.bean.FriendBean
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.FriendModel
import com.prirevio.core.sql.GroupMember

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object ActivityUtils {
    /**
     * Labels for the source of a friend request. Callers pass source values such as the "2" used
     * in handleScanResult, so keep the array order stable.
     */
    val TYPE_FRIEND_FROM = arrayOf("搜索", "通讯录", "扫一扫", "群聊", "名片", "重新添加")
    /**
     * Request codes in the 2xxxx range go to startActivityForResult, and callers match them in
     * onActivityResult. The values must stay distinct from each other and from the 3xxxx
     * permission codes below.
     */
    const val REQUEST_FOR_RESET_PASSWORD = 20001    // 修改密码
    const val REQUEST_FOR_PASSWORD_STATE = 20002    // 密码状态
    const val REQUEST_FOR_SCAN_PICTURE = 20009
    const val REQUEST_FOR_NOTIFY_SET = 20010      // 通知设置页面
    const val REQUEST_FOR_SCAN_PC_LOGIN = 20011     // PC端扫码登录


    // 聊天类别，转发/文件/@
    const val REQUEST_FOR_CHAT_TRANSFORM = 20021
    const val REQUEST_FOR_CHAT_BROWSE_FILE = 20022
    const val REQUEST_FOR_CHAT_GROUP_AT = 20023

    const val REQUEST_FOR_ADD_BANK = 20024          // 添加银行卡
    const val REQUEST_FOR_CHAT_OUT_TRADE = 20025

    const val REQUEST_FOR_CHAT_ROOM = 20026
    const val REQUEST_FOR_CHAT_LOCATION = 20027     // 位置
    const val REQUEST_FOR_CHAT_MAP = 20028     // 我的位置，地图
    const val REQUEST_FOR_CHAT_SIGHT = 20029   // 拍摄视频


    /* -------- 权限 -------- */
    const val REQUEST_PERMISSION_FOR_STORAGE = 30001
    /**
     * Permission request codes that the permission helpers use when the caller passes requestCode
     * 0. A caller's onRequestPermissionsResult must compare against these same constants.
     */
    const val REQUEST_PERMISSION_FOR_CAMERA = 30002
    const val REQUEST_PERMISSION_FOR_CONTACTS = 30003
    const val REQUEST_PERMISSION_FOR_CALL = 30004
    const val REQUEST_PERMISSION_FOR_RECORD_AUDIO = 30005
    const val REQUEST_PERMISSION_FOR_READ_STATE = 30006

    // 通知震动
    private var vibrator: Vibrator? = null
    /**
     * Time in epoch milliseconds of the last vibration from showMsgVoice. 0 means it has not
     * vibrated yet in this process.
     */
    private var showMsgVoiceDuration: Long = 0

    fun getLocalVersion(context: Context): Int {
        // Falls back to 1 when the package lookup throws, so callers always get a number.
        var localVersion = 1
        try {
            val packageInfo = context.applicationContext.packageManager
                .getPackageInfo(context.packageName, 1)
            // longVersionCode exists from API 28. toInt keeps only the low 32 bits, which matches
            // versionCode for any version code below 2^31.
            localVersion = if (Build.VERSION.SDK_INT >= 28) {
                packageInfo.longVersionCode.toInt()
            } else {
                packageInfo.versionCode
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return localVersion
    }

    fun browse(url: String, context: Context) {
        val intent = Intent()
        // The literal string is the value of Intent.ACTION_VIEW. The system picks the handler,
        // usually a browser for http links.
        intent.action = "android.intent.action.VIEW"
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }


    /**
     * Runs grant synchronously only when the permission is already held. Otherwise the user's
     * answer has to be handled in the activity's onRequestPermissionsResult under the code chosen
     * below.
     */
    fun permission(mContext: Activity, permission: String, requestCode: Int = 0, grant: () -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            grant()
            return
        }

        if (mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            grant()
            return
        }
        // Example: CAMERA with requestCode 0 becomes 30002. A permission missing from this table,
        // such as CALL_PHONE, gets code 0 unless the caller passes one.
        val code = if (requestCode == 0)
            when (permission) {
                Manifest.permission.CAMERA -> REQUEST_PERMISSION_FOR_CAMERA
                Manifest.permission.READ_EXTERNAL_STORAGE -> REQUEST_PERMISSION_FOR_STORAGE
                Manifest.permission.READ_CONTACTS -> REQUEST_PERMISSION_FOR_CONTACTS
                Manifest.permission.READ_PHONE_STATE -> REQUEST_PERMISSION_FOR_READ_STATE
                Manifest.permission.RECORD_AUDIO -> REQUEST_PERMISSION_FOR_RECORD_AUDIO
                else -> 0
            }
        else
            requestCode

        CustomDialog.showPermissionTip(mContext) { dialog, v ->
            when (v.id) {
                // Only the positive button sends the system request. Any other click in the tip
                // dialog leaves it open and requests nothing.
                R.id.tv_dialog_pos -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mContext.requestPermissions(arrayOf(permission), code)
                    }
                    dialog.dismiss()
                }
            }
        }
    }

    fun permissionMost(mContext: Activity, grant: () -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            grant()
            return
        }

        // Removing granted entries first means the system request asks only for what is still
        // missing. If all three are already granted, grant runs and no dialog appears.
        val permissionList = arrayListOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        // 过滤已经允许的权限
        val iterator = permissionList.iterator()
        while (iterator.hasNext()) {
            if (mContext.checkSelfPermission(iterator.next()) == PackageManager.PERMISSION_GRANTED) {
                iterator.remove()
            }
        }


        if (permissionList.isEmpty()) {
            grant()
            return
        }


        // The dialog is built from a layout. Its views exist only after show(), which is why the
        // findViewById calls come after it, and the safe calls skip any view the layout lacks.
        val dialog = AlertDialog.Builder(mContext, R.style.Theme_MaterialComponents_Dialog_Alert)
            .setView(R.layout.dialog_permission).create()
        dialog.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // As wired, tv_dialog_pos only closes the dialog, and the permission request is sent from
        // tv_dialog_neg.
        dialog.findViewById<View>(R.id.tv_dialog_pos)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.tv_dialog_neg)?.setOnClickListener {
            dialog.dismiss()
            mContext.run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Uses the fixed code 9999 rather than one of the constants above, so the
                    // caller's result handler must check for 9999.
                    mContext.requestPermissions(permissionList.toTypedArray(), 9999)
                }
            }
        }
        dialog.findViewById<View>(R.id.tvPrivacy)?.setOnClickListener {
            // Opens the "privacy" page in the app's web screen and leaves the permission dialog
            // showing underneath.
            WebActivity.goWeb(mContext, "privacy")
        }
    }


    /**
     * Same flow as permissionMost but limited to camera and microphone. If the caller passes no
     * code, the request uses REQUEST_PERMISSION_FOR_CALL.
     */
    fun permissionCall(mContext: FragmentActivity, requestCode: Int = 0, grant: () -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            grant()
            return
        }

        val permissionList = arrayListOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )

        // 过滤已经允许的权限
        val iterator = permissionList.iterator()
        while (iterator.hasNext()) {
            if (mContext.checkSelfPermission(iterator.next()) == PackageManager.PERMISSION_GRANTED) {
                iterator.remove()
            }
        }
        if (permissionList.isEmpty()) {
            grant()
            return
        }

        val code = if (requestCode == 0) REQUEST_PERMISSION_FOR_CALL else requestCode
        CustomDialog.showPermissionTip(mContext) { dialog, v ->
            when (v.id) {
                R.id.tv_dialog_pos -> {
                    mContext.run {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mContext.requestPermissions(permissionList.toTypedArray(), code)
                        }
                    }
                    dialog.dismiss()
                }
                // Cancel and the close icon both dismiss without requesting, so grant is not
                // called and no result comes back.
                R.id.tv_dialog_neg, R.id.iv_dialog_dismiss -> {
                    dialog.dismiss()
                }
            }
        }
    }

    // 呼叫请求权限
    fun callHome(code: Int, mContext: Activity, grant: () -> Unit) {
        // Like permissionCall, but it shows the call-specific dialog and always uses the caller's
        // code. The dialog closes on any click before the positive check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            grant()
            return
        }

        val permissionList = arrayListOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )

        // 过滤已经允许的权限
        val iterator = permissionList.iterator()
        while (iterator.hasNext()) {
            if (mContext.checkSelfPermission(iterator.next()) == PackageManager.PERMISSION_GRANTED) {
                iterator.remove()
            }
        }
        if (permissionList.isEmpty()) {
            grant()
            return
        }

        CustomDialog.showCall(mContext) { dialog, v ->
            dialog.dismiss()

            if (v.id == R.id.tv_dialog_pos) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mContext.requestPermissions(permissionList.toTypedArray(), code)
                }
            }
        }
    }

    // 处理扫描结果
    fun handleScanResult(extra: String?, c: BaseActivity) {
        // DataUtils.getParam reads one named parameter out of the scanned text. A null extra skips
        // everything.
        val utils = DataUtils
        extra?.apply {
            // Routes on the "type" parameter. Example: a payload whose type is join_group and that
            // carries chat_group_id and from opens the group scan screen. If either value is
            // missing, nothing opens.
            when (utils.getParam(this, "type")) {
                "join_group" -> {
                    // Activities are named by string, so they can live in a module this core
                    // package does not depend on. A renamed class fails only at runtime with
                    // ActivityNotFoundException.
                    val gg = utils.getParam(this, "chat_group_id")
                    val ggFrom = utils.getParam(this, "from")
                    if (gg != null && ggFrom != null) {
                        Intent().apply {
                            setClassName(
                                c, "com.prirevio.chat.history.GroupScanActivity"
                            )
                            putExtra("activity_intent_single_data", gg)
                            putExtra("from", ggFrom)
                        }.let { intent ->
                            c.startActivity(intent)
                        }
                    }
                }
                "use_qr_login" -> {
                    val pl = utils.getParam(this, "machine")
                    if (pl != null) {
                        val intent = Intent()
                        intent.setClassName(c, "com.prirevio.chat.history.PCScanLoginActivity")
                        intent.putExtra("activity_intent_single_data", pl)
                        // This is started for a result, so the scanning activity gets
                        // REQUEST_FOR_SCAN_PC_LOGIN back in onActivityResult.
                        c.startActivityForResult(intent, ActivityUtils.REQUEST_FOR_SCAN_PC_LOGIN)
                    }
                }
                "add_friend" -> {
                    val wangId = utils.getParam(this, "user_id")
                    wangId?.run {
                        // The profile screen opens only after the friend lookup returns. The
                        // relation flags in the response pick which screen that is, and "2" is
                        // passed on as the source.
                        HttpRetro.req(HttpRetro.api.friend(this)) { data: FriendBean ->
                            goPageByRelation(c, data.data, "2")
                        }
                    }
                }
                else -> {
                    // Any other or missing type hands the whole raw string to the web screen.
                    WebActivity.goStr(c, this)
                }

            }


        }

    }

    // 根据关系跳转好友页面，搜索
    fun goPageByRelation(mContext: Context, master: FriendModel, from: String, display: String = "") {
        master.run {
            // Checks run in order, and the first match wins. Example: friend_id 7 opens the
            // service screen whatever the other flags say, and is_me 1 with is_friend 1 opens the
            // user's own screen. is_pass alone is enough to count as a friend here.
            val activityName = when {
                friend_id == 7 -> "com.prirevio.chat.contact.ServiceDetailActivity"
                is_me == 1 -> "com.prirevio.chat.contact.UserDetailActivity"
                is_friend == 1 || is_pass == 1 -> "com.prirevio.chat.contact.FriendDetailActivity"
                else -> "com.prirevio.chat.contact.ClientDetailActivity"
            }

            val intent1 = Intent().apply {
                setClassName(mContext, activityName)
                // Both overloads send the same extras, so the detail screens read the id as a
                // String whichever list started the navigation.
                putExtra("activity_intent_single_data", friend_id.toString())
                putExtra("type", "add")
                putExtra("from", from)
                putExtra("display_phone", display)
            }
            ActivityCompat.startActivity(mContext, intent1, null)
        }
    }

    // 根据关系跳转好友页面，群成员
    fun goPageByRelation(mContext: Context, master: GroupMember, from: String, display: String = "") {
        master.run {
            // friend_id 7 and is_me are tested first below, so isFriend changes the outcome only
            // through is_friend. Unlike the FriendModel overload, is_pass is not considered.
            val isFriend = friend_id == 7 || is_me == 1 || is_friend == 1

            val intent1 = Intent().apply {
                setClassName(
                    mContext, if (friend_id == 7) "com.prirevio.chat.contact.ServiceDetailActivity"
                    else if (is_me == 1) "com.prirevio.chat.contact.UserDetailActivity"
                    else if (isFriend) "com.prirevio.chat.contact.FriendDetailActivity"
                    else "com.prirevio.chat.contact.ClientDetailActivity"
                )
                putExtra("activity_intent_single_data", friend_id.toString())
                putExtra("type", "add")
                putExtra("from", from)
                putExtra("display_phone", display)
            }
            ActivityCompat.startActivity(mContext, intent1, null)
        }

    }

    // 拨打电话
    fun call(tel: String?, context: Context) {
        tel?.run {
            // Example: "138 0013-8000" becomes "13800138000". Other characters such as parentheses
            // or '+' are kept as they are.
            val number = tel.replace(" ", "")
                .replace("-", "")
            // ACTION_DIAL only fills in the dialer, so it needs no CALL_PHONE permission. A null
            // tel opens nothing.
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:$number")
            }
            context.startActivity(intent)
        }
    }

    // 消息时间
    fun showTime(show: Int, system: Long = System.currentTimeMillis()): String {
        // show is in epoch seconds. Multiplying by 1000L widens it to Long before the multiply, so
        // it does not overflow Int. system can be injected to make the output repeatable.
        val showCalendar = Calendar.getInstance()
        showCalendar.timeInMillis = show * 1000L
        val nowCalendar = Calendar.getInstance()
        nowCalendar.timeInMillis = system

        // The checks go from coarse to fine. A different year gives the full date, a different
        // week of the same year gives month-day and time, and only the same week falls through to
        // relative labels.
        if (showCalendar[Calendar.YEAR] != nowCalendar[Calendar.YEAR])
            return SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.CHINA
            ).format(Date(showCalendar.timeInMillis))
        // WEEK_OF_YEAR follows the default locale's first day of the week, so in some locales a
        // message from Sunday can land in the previous week and show a date instead of a weekday.
        if (showCalendar[Calendar.WEEK_OF_YEAR] != nowCalendar[Calendar.WEEK_OF_YEAR])
            return SimpleDateFormat(
                "MM-dd HH:mm",
                Locale.CHINA
            ).format(Date(showCalendar.timeInMillis))

        val dayYear = showCalendar[Calendar.DAY_OF_YEAR]
        val dayNowYear = nowCalendar[Calendar.DAY_OF_YEAR]
        val timeStr = SimpleDateFormat(
            "HH:mm",
            Locale.CHINA
        ).format(Date(showCalendar.timeInMillis))

        // Example: now is Thursday, day 200. A Tuesday message on day 198 gives diff 2 and "星期二
        // HH:mm". Day 199 gives "昨天 HH:mm". Today, or a future timestamp that makes diff negative,
        // gives only the time.
        val diff = dayNowYear - dayYear
        return when {
            diff > 1 -> when (showCalendar[Calendar.DAY_OF_WEEK]) {
                Calendar.SUNDAY -> "星期日"
                Calendar.MONDAY -> "星期一"
                Calendar.TUESDAY -> "星期二"
                Calendar.WEDNESDAY -> "星期三"
                Calendar.THURSDAY -> "星期四"
                Calendar.FRIDAY -> "星期五"
                Calendar.SATURDAY -> "星期六"
                else -> throw IllegalStateException("Unexpected value: ${showCalendar[Calendar.DAY_OF_WEEK]}")
            } + " $timeStr"
            diff == 1 -> "昨天 $timeStr"
            else -> timeStr
        }
    }
    // 消息长时间
    fun showFormatTime(show: Int): String {
        // Gives the absolute local-time string without relative labels. show is in epoch seconds,
        // as in showTime.
        return SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.CHINA
        ).format(Date(show * 1000L))
    }


    /**
     * Follows the same year, week and day rules as showTime, but shows no time for older dates.
     * For today it shows "今天" when showToday is true and HH:mm otherwise.
     */
    fun showTimeSimple(timestamp: Int, showToday: Boolean): String {
        val nowCalendar = Calendar.getInstance()
        val showCalendar = Calendar.getInstance()
        showCalendar.timeInMillis = timestamp * 1000L

        if (showCalendar[Calendar.YEAR] != nowCalendar[Calendar.YEAR])
            return SimpleDateFormat(
                "yyyy年MM月",
                Locale.CHINA
            ).format(Date(showCalendar.timeInMillis))
        if (showCalendar[Calendar.WEEK_OF_YEAR] != nowCalendar[Calendar.WEEK_OF_YEAR])
            return SimpleDateFormat(
                "MM月dd日",
                Locale.CHINA
            ).format(Date(showCalendar.timeInMillis))

        val dayYear = showCalendar[Calendar.DAY_OF_YEAR]
        val dayNowYear = nowCalendar[Calendar.DAY_OF_YEAR]

        val diff = dayNowYear - dayYear
        return when {
            diff > 1 -> when (showCalendar[Calendar.DAY_OF_WEEK]) {
                Calendar.SUNDAY -> "星期日"
                Calendar.MONDAY -> "星期一"
                Calendar.TUESDAY -> "星期二"
                Calendar.WEDNESDAY -> "星期三"
                Calendar.THURSDAY -> "星期四"
                Calendar.FRIDAY -> "星期五"
                Calendar.SATURDAY -> "星期六"
                else -> throw IllegalStateException("Unexpected value: ${showCalendar[Calendar.DAY_OF_WEEK]}")
            }
            diff == 1 -> "昨天"
            else -> if (showToday) "今天" else SimpleDateFormat(
                "HH:mm",
                Locale.CHINA
            ).format(Date(showCalendar.timeInMillis))
        }
    }

    // region 图片
    // 保存图片到相册
    fun saveImageToGallery(c: Context, v: ViewGroup) {
        var totalHeight = 0 // 获取该容器总高度
        // The height is the sum of the children's heights, which matches a vertically stacked
        // container. Margins and padding are not counted, and children laid side by side would
        // give a taller bitmap than the view.
        for (i in 0 until v.childCount) totalHeight += v.getChildAt(i).height
        // 创建一个与容器同宽、高度为子View总高度的bitmap
        val bitmap = Bitmap.createBitmap(
            v.width, totalHeight,
            Bitmap.Config.RGB_565
        )
        // 在canvas内绘制viewGroup  获取图片
        val c2 = Canvas(bitmap)
        // RGB_565 has no alpha, so transparent parts of the view come out black in the JPEG.
        v.draw(c2)

        // The name comes from the first six characters of the token. This throws if the token is
        // null or shorter than six, and every save for the same user targets the same file.
        val filename = "${Preference.token!!.substring(0, 6)}.jpg"
        val appDir = HttpRetro.cacheDir
        val file = File(appDir, filename)
        // If an earlier save left the file in place, this returns with the success toast and does
        // not overwrite it, so the new image is not saved.
        if (file.exists()) {
            Toast.makeText(c, TOAST_SAVE_IMG, Toast.LENGTH_SHORT).show()
            return
        }
        try {
            val fos = FileOutputStream(file)
            // Quality 100 gives the largest JPEG. A FileNotFoundException is only logged, and the
            // scan and toast below still run.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // 通知图库更新
        MediaScannerConnection.scanFile(c, arrayOf(file.absolutePath), null) { path: String?, uri: Uri? -> }
        Toast.makeText(c, TOAST_SAVE_IMG, Toast.LENGTH_SHORT).show()

        try {
            // The one gallery entry for the saved file.
            MediaStore.Images.Media.insertImage(c.contentResolver, file.absolutePath, filename, null)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // The media-scan broadcast is sent through the application context, so it does not depend
        // on c still being alive.
        MyApplication.context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
    }

    /**
     * The declared IOException is for Java callers. Download failures arrive as the string
     * "failure" in the callback rather than as a thrown exception.
     */
    @Throws(IOException::class)
    fun saveVideoToGallery(c: Activity, item: String) {
        FileUtils.downloadFile(item, c) { result ->
            if (result == "failure") {
                Toast.makeText(c, "下载失败", Toast.LENGTH_SHORT).show()
            } else {
                // Any result other than "failure" is used as the local path of the downloaded
                // file.
                val file = File(result)
                MediaScannerConnection.scanFile(c, arrayOf(file.absolutePath), null) { path: String?, uri: Uri? -> }
                Toast.makeText(c, TOAST_SAVE_IMG, Toast.LENGTH_SHORT).show()

                try {
                    MediaStore.Images.Media.insertImage(c.contentResolver, file.absolutePath, file.name, null)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                MyApplication.context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                // On success the user sees two toasts: the generic save message first, then
                // "保存成功".
                Toast.makeText(c, "保存成功", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private const val TOAST_SAVE_IMG = "文件已保存至根目录looktalk文件夹中"
    // endregion 保存图片到相册

    // region 语音通知
    // 当前语音通知
    fun showMsgVoice(context: Context) {
        // Allows at most one vibration per second. Example: calls at t=0, 500 and 1200 ms vibrate
        // at 0 and 1200, and the 500 ms call returns early without changing the timestamp.
        if (showMsgVoiceDuration == 0L) {
            showMsgVoiceDuration = System.currentTimeMillis()
        } else if (System.currentTimeMillis() - showMsgVoiceDuration > 1000) {
            showMsgVoiceDuration = System.currentTimeMillis()
        } else {
            // 减少振动次数
            return
        }
        // The vibrator comes from the first context passed in and is reused after that.
        if (vibrator == null) vibrator = context.getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
        if (vibrator!!.hasVibrator()) {
            // Cancelling first stops any pattern still running, so the new 200 ms pulse starts
            // cleanly.
            vibrator!!.cancel()
        }
        if (Build.VERSION.SDK_INT < 26) {
            vibrator!!.vibrate(200)
        } else {
            // 200 ms at amplitude 128, about the middle of the 1 to 255 range that createOneShot
            // accepts.
            vibrator!!.vibrate(VibrationEffect.createOneShot(200, 128))
        }
    }
    // endregion 语音通知


    fun isNameRunning(context: Context, vararg names: String): Boolean {
        // Returns true if any running service class name, or any task's top activity class name,
        // contains one of the given substrings. With no names it returns false.
        var serviceRunning = false
        // Returns false if the system service is unavailable or is not an ActivityManager.
        val am = (context.getSystemService(Context.ACTIVITY_SERVICE) ?: return false) as? ActivityManager
            ?: return false
        // Int.MAX_VALUE asks for every entry. On newer Android versions the system limits both
        // lists to the caller's own services and tasks.
        val l = am.getRunningServices(Int.MAX_VALUE)
        val i: Iterator<*> = l.iterator()
        while (i.hasNext()) {
            val runningServiceInfo = i.next() as ActivityManager.RunningServiceInfo
            for (s in names) {
                if (runningServiceInfo.service.className.contains(s)) {
                    serviceRunning = true
                    // break leaves only the inner loop, and the outer scan goes on. This changes
                    // no result, because the flag is never reset.
                    break
                }
            }
        }
        // Tasks are checked only when no service matched, so a service match returns true without
        // querying tasks.
        if (!serviceRunning) {
            var running = false
            val info = am.getRunningTasks(Int.MAX_VALUE)
            for (aInfo in info) {
                for (s in names) {
                    if (aInfo.topActivity?.className?.contains(s) == true) {
                        running = true
                        break
                    }

                }
            }
            return running
        }
        return true
    }

    /**
     * A single-method callback that receives the clicked item's position.
     */
    interface OnItemClick {
        fun onClick(pos: Int)
    }

}
