/*
 * Ties each kind of chat message to its wire name, its preview text and the two chat row layouts
 * used to show it as sent or received. The constants only carry data; the choice of kind happens
 * in MessageModel.getType, which scans them in declaration order.
 */
package com.prirevio.core.sql

import com.prirevio.core.R

/**
 * Message kinds carried in the wire objName. MessageModel.getType picks the first constant whose
 * name is contained in objName, so every rcName holds its constant's name. display is the preview
 * text for lists and banners; sendResId/recvResId are the chat row layouts, and 0 marks a kind
 * that is never shown as a row.
 */
enum class MessageType(val rcName: String, val display: String, val sendResId: Int, val recvResId: Int) {
    /**
     * Declaration order is the match order, so a new constant whose name contains an earlier
     * constant's name must come before it, or that earlier constant would match first.
     */
    TxtMsg("RC:TxtMsg", "[文本]", R.layout.item_chat_text_send, R.layout.item_chat_text_recv),
    VcMsg("RC:VcMsg", "[语音]", R.layout.item_chat_voice_send, R.layout.item_chat_voice_recv),
    ImgMsg("RC:ImgMsg", "[图片]", R.layout.item_chat_img_send, R.layout.item_chat_img_recv),
    FileMsg("RC:FileMsg", "[文件]", R.layout.item_chat_file_send, R.layout.item_chat_file_recv),
    SightMsg("RC:SightMsg", "[视频]", R.layout.item_chat_sight_send, R.layout.item_chat_sight_recv),
    LBSMsg("RC:LBSMsg", "[位置]", R.layout.item_chat_map_send, R.layout.item_chat_map_recv),
    CardMsg("RC:CardMsg", "[名片]", R.layout.item_chat_card_send, R.layout.item_chat_card_recv),
    Emoji("RC:Emoji", "[表情]", R.layout.item_chat_emoji_send, R.layout.item_chat_emoji_recv),
    Transfer("RC:Transfer", "[转账]", R.layout.item_chat_transfer_send, R.layout.item_chat_transfer_recv),
    RTCMsg("RC:RTCMsg", "[音视频通话]", R.layout.item_chat_rtc_send, R.layout.item_chat_rtc_recv),
    /**
     * RTCGroup and InfoNtf use the same plain text row on both sides, so a sent one looks like a
     * received one.
     */
    RTCGroup("RC:RTCGroup", "[群通话]", R.layout.item_chat_text, R.layout.item_chat_text),
    RTCState("RC:RTCState", "[通话状态]", 0, 0),
    InfoNtf("RC:InfoNtf", "[通知]", R.layout.item_chat_text, R.layout.item_chat_text),
    CmdNtf("RC:CmdNtf", "[命令]", 0, 0),
    ProfileNtf("RC:ProfileNtf", "[消息]", 0, 0)
}
