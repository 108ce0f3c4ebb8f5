package com.prirevio.group

import org.junit.Test

class GroupListTest : GroupBase() {
    @Test
    fun theGroupListOpensAChatThatCarriesMessagesBothWays() {
        three("15290000031", "15290000032", "15290000033")
        val group = makeGroup(friend["token"].asString, me.id, third["id"].asInt)
        say(openGroup(group), "大家好")
        heard(third["id"].asInt, "大家好")

        switchToFriend("15290000032")
        val chat = openGroup(group)
        waitFor("the text in the friend's chat") { chat.mAdapter.getData().any { it.content.contains("大家好") } }
        say(chat, "收到")
        heard(third["id"].asInt, "收到")
    }
}
