/*
 * Files a report against a friend from the friend's settings and checks what the server received.
 * Two texts are written into the local database as sent to the friend, so the chat-history picker
 * has rows to choose from. The report screen's picture grid is filled through two picker results.
 * A first submit without any history must be refused with a toast, and it succeeds once messages
 * are picked. The server's report record is then checked for the reported id, type, text and
 * picture count, and its stored chat content for both texts.
 */
package com.prirevio.contact

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.prirevio.AppTest
import com.prirevio.chat.R
import com.prirevio.chat.contact.FriendDetailActivity
import com.prirevio.chat.contact.FriendSetActivity
import com.prirevio.chat.contact.ReportChatHistoryActivity
import com.prirevio.chat.contact.ReportDetailActivity
import com.prirevio.chat.contact.ReportOptionActivity
import com.prirevio.chat.launch.MainActivity
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class ReportTest : AppTest() {

    /** A friend reported from the settings: a type, text, two pictures and two picked messages reach the server. */
    @Test
    fun reportWithPicturesAndMessagesReachesServer() {
        val app = RuntimeEnvironment.getApplication()
        // Storage reading is granted so the picture picker can be used from the report screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        signIn("15180000061")
        val me = register("15180000061")
        val b = register("15180000062")
        befriend(me, b)
        val main = start(MainActivity::class.java).get()
        val tab = contactTab(main)
        waitFor("friend") { nicks(tab.findViewById(R.id.rv)).isNotEmpty() }
        for (text in listOf("借我钱", "转账吧")) {
            // createSendMessage stores each text locally under the friend's id, and the report's
            // history list is read from these rows.
            CommonSQL.getInstance(app).createSendMessage(MessageType.TxtMsg, "{\"content\":\"$text\"}", b["id"].asInt, 4)
        }
        rows(tab.findViewById(R.id.rv))[0].performClick()
        val detail = next(main, FriendDetailActivity::class.java)
        detail.findViewById<View>(R.id.tvNext).performClick()
        val set = next(detail, FriendSetActivity::class.java)
        // The report button works only once a click listener is set, so the test waits for the
        // listener and not just for the view.
        waitFor("settings") { set.findViewById<View>(R.id.tvReport).hasOnClickListeners() }
        set.findViewById<View>(R.id.tvReport).performClick()
        val option = next(set, ReportOptionActivity::class.java)
        val types = option.findViewById<RecyclerView>(R.id.rv_report)
        // Six report types must be listed. The second one, index 1, is chosen, and the server
        // records it as type id 2.
        waitFor("types") { rows(types).size == 6 }
        rows(types)[1].performClick()
        val report = next(option, ReportDetailActivity::class.java)
        report.findViewById<EditText>(R.id.et_report_detail).setText("骗钱")
        val pictures = report.findViewById<RecyclerView>(R.id.rv_report_picList)
        for (name in listOf("a.jpg", "b.jpg")) {
            // Each pass clicks the last cell of the picture grid and answers the picker it starts.
            rows(pictures).last().performClick()
            val pick = shadowOf(report).nextStartedActivityForResult.intent
            // The picked file holds just three bytes.
            val file = File(app.cacheDir, name).apply { writeBytes(byteArrayOf(1, 2, 3)) }
            shadowOf(report).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            Thread.sleep(1000) // a screen starts no second screen within a second
        }
        // This shows two of the eight picture slots in use.
        assertEquals("2/8", report.findViewById<android.widget.TextView>(R.id.tv_pic_number).text)
        report.findViewById<View>(R.id.tvNext).performClick()
        // Submitting before any history is picked is refused with this toast, and the screen stays
        // open.
        assertEquals("请选择聊天历史记录", ShadowToast.getTextOfLatestToast())
        report.findViewById<View>(R.id.ll_report_chat_history).performClick()
        // The intent is peeked at, not taken, so next() can still take the same start, and it is
        // kept to deliver the history screen's result to the right request.
        val pickIntent = shadowOf(report).peekNextStartedActivityForResult().intent
        val history = next(report, ReportChatHistoryActivity::class.java)
        val messages = history.findViewById<RecyclerView>(R.id.rvChatHistory)
        // Rows without an rl_root view are skipped, and the first two of the remaining rows are
        // selected.
        for (i in 0..1) rows(messages).mapNotNull { it.findViewById<View>(R.id.rl_root) }[i].performClick()
        history.findViewById<View>(R.id.tv_submit).performClick()
        // The history screen's result is delivered to the report screen by hand.
        shadowOf(report).receiveResult(pickIntent, shadowOf(history).resultCode, shadowOf(history).resultIntent)
        report.findViewById<View>(R.id.tvNext).performClick()
        waitFor("report sent") { report.isFinishing }
        // The server keeps every report, and the last one from this user is the one just sent.
        val sent = JsonParser.parseString(get("/stub/reports")).asJsonArray.map { it.asJsonObject }
            .last { it["user_id"].asString == me["id"].asString }
        // Expected values: the friend's id, type 2 from the second option, the text 骗钱, and
        // img_arr, a JSON string that parses to an array of 2.
        assertEquals("${b["id"]} 2 骗钱 2", sent.let {
            "${it["reported_user_id"].asString} ${it["reported_type_id"].asString} ${it["content_detail"].asString} ${JsonParser.parseString(it["img_arr"].asString).asJsonArray.size()}"
        })
        // content_url is an absolute address, so removing base leaves the path get() expects. The
        // page must hold both texts.
        val content = get(sent["content_url"].asString.removePrefix(base))
        assertEquals(true, content.contains("借我钱") && content.contains("转账吧"))
    }
}
