/*
 * Covers custom emoji from both ends: the chat's emoji panel and the emoji manager screen. The
 * first test adds an emoji through the album and the system crop step, answering the manager's
 * started activities by hand. It checks the emoji on the server with emojis(), sends it from the
 * panel and finds it in the friend's chat. The second test seeds an emoji through the REST side,
 * picks it in the manager and confirms its deletion. Panel cell counts include the leading add
 * cell, so one emoji means two cells.
 */
package com.prirevio.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.chat.EmojiManagerActivity
import com.prirevio.chat.chat.SingleChatActivity
import com.prirevio.core.sql.MessageType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class EmojiTest : ChatBase() {
    /**
     * Answers the URLs of the user's saved emoji, read only from the first page of the server's
     * list.
     */
    private fun emojis(token: String = me.token) =
        post("/api/UserEmoji/emoji_list", "token" to token, "page" to 1)["data"].asJsonArray.map { it.asJsonObject["emoji_url"].asString }

    /** The chat's emoji panel on its custom tab, with the emoji cells once listed (the first cell adds). */
    private fun SingleChatActivity.customPanel(cells: Int): RecyclerView {
        // rb6 opens the emoji panel; the custom tab fills its list asynchronously, hence the wait.
        bar(R.id.rb6)
        findViewById<View>(R.id.iv_custom_emoji).performClick()
        val rv = findViewById<RecyclerView>(R.id.rv_custom_emoji)
        waitFor("custom emoji") { rv.adapter?.itemCount == cells }
        return rv
    }

    /** An emoji added from the album in the manager shows in the chat's panel and is sent from there. */
    @Test
    fun emojiAddedFromAlbumShowsInPanelAndIsSent() {
        friends("15060000111", "15060000112")
        allow()
        val chat = openChat()
        // With no emoji yet, the only cell is the add cell, which opens the manager.
        laid(chat.customPanel(1))[0].performClick()
        val manager = next(chat, EmojiManagerActivity::class.java)
        // Waits until the manager's list holds its single row.
        waitFor("manager list") { manager.findViewById<RecyclerView>(R.id.rv_emoji_manager).adapter?.itemCount == 1 }
        laid(manager.findViewById(R.id.rv_emoji_manager))[0].performClick()
        Thread.sleep(1000) // picking takes the user a moment; the screen ignores a second start within a second
        // Answers the album pick with a small PNG written to the cache dir.
        shadowOf(manager).receiveResult(shadowOf(manager).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(File(manager.cacheDir, "e.png").apply { writeBytes(png()) })))
        // The picture goes through the system's crop step, which writes the cropped picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val crop = shadowOf(manager).nextStartedActivityForResult.intent
        // The crop result is read from the output file the crop intent names, so the picture is
        // written there before the result is sent.
        File(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).writeBytes(png())
        shadowOf(manager).receiveResult(crop, Activity.RESULT_OK, Intent())
        // The list shows two rows once the new emoji is listed.
        waitFor("added") { manager.findViewById<RecyclerView>(R.id.rv_emoji_manager).adapter?.itemCount == 2 }
        // single() also checks that the server holds exactly one emoji.
        val url = emojis().single()
        manager.finish()
        chat.bar(R.id.rb7)
        // Cell 0 is the add cell, so cell 1 is the new emoji.
        laid(chat.customPanel(2))[1].performClick()
        assertEquals(url, delivered(MessageType.Emoji).getString("content"))
        val theirs = friendOpensChat("15060000112")
        // Waits until the friend's chat shows the emoji row.
        row(theirs, MessageType.Emoji)
    }

    /** In the manager, picked emoji are deleted on the server and leave the list. */
    @Test
    fun pickedEmojiIsDeleted() {
        friends("15060000113", "15060000114")
        // Seeds one emoji straight through the REST side, so the panel shows it plus the add cell.
        post("/api/UserEmoji/emoji_add", "token" to me.token, "url" to "$base/e.png")
        val chat = openChat()
        laid(chat.customPanel(2))[0].performClick()
        val manager = next(chat, EmojiManagerActivity::class.java)
        val rv = manager.findViewById<RecyclerView>(R.id.rv_emoji_manager)
        waitFor("manager list") { rv.adapter?.itemCount == 2 }
        // tv_manager switches the list to picking. Row 0 is then picked, tv_cancel asks for the
        // deletion, and the dialog's positive button confirms it.
        manager.findViewById<View>(R.id.tv_manager).performClick()
        laid(rv)[0].performClick()
        manager.findViewById<View>(R.id.tv_cancel).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.tv_dialog_pos)!!.performClick()
        // Deletion is checked on both sides: the server's list must be empty and the manager must
        // show no rows.
        waitFor("deleted") { emojis().isEmpty() && rv.adapter?.itemCount == 0 }
    }

    /**
     * An 8 by 8 ARGB bitmap compressed to PNG at quality 100: small, but a decodable picture.
     */
    private fun png() = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
}
