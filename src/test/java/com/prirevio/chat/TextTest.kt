package com.prirevio.chat

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test

class TextTest : ChatBase() {
    @Test
    fun textReachesTheFriend() {
        friends("13910000001", "13910000002")
        val chat = openChat()
        val et = chat.findViewById<EditText>(R.id.etChat)
        et.setText("你好")
        et.onEditorAction(EditorInfo.IME_ACTION_SEND)
        waitFor("stored for the friend") { inbox(friend["id"].asInt)["messages"].asJsonArray.size() == 1 }
        assertEquals("你好", org.json.JSONObject(inbox(friend["id"].asInt)["messages"].asJsonArray[0].asJsonObject["content"].asString).getString("content"))
    }
}
