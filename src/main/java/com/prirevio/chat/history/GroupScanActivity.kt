/*
 * Shows a group found by a scanned QR value and lets the user join it. doBusiness looks up the
 * group by agentStr, then fills in the avatars and the name with the member count. The join button
 * is only wired up once that response arrives. doJoin posts the join request and, on success,
 * opens GroupChatActivity and closes this screen.
 */
package com.prirevio.chat.history

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import com.prirevio.chat.R
import com.prirevio.chat.chat.GroupChatActivity
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import kotlinx.android.synthetic.main.activity_group_scan.*

class GroupScanActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_group_scan
    }
    private var from:String="0"
    override fun initData(bundle: Bundle?) {
        // Falls back to "0" when the caller passes no "from" extra, and this value is sent with
        // the join request.
        from = bundle?.getString("from") ?: "0"
    }
    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener { onBackPressed() }
    }
    override fun doBusiness() {
        HttpRetro.req(HttpRetro.api.groupQr(agentStr?:"", "")) {
           // The listener is set inside the response callback, so taps before the lookup returns
           // do nothing. A missing group id becomes 0.
           tvAdd.setOnClickListener { _ ->
               doJoin(it.data?.chat_group_id ?: 0)
           }
            it.data?.showAvatarByList(ll3, iv1, iv2, iv3, iv4)
            val it2=it.data?.newName?:""
            var nameSomeStr=it2
            // A 15-character name becomes its first 12 characters plus "..."; names of 12
            // characters or fewer stay unchanged.
            if (it2.length>12){nameSomeStr=it2.substring(0,12)+"..."}
            tvName.text=Html.fromHtml( "${nameSomeStr}<font color='#B1B1B1'>(${it.data!!.group_count}人)</font>")
            null
        }

    }
    fun doJoin(id:Int){
        val map = linkedMapOf<String, Any>()
        // The request sends the scanned agentStr as chat_group_id; the id parameter is only passed
        // on to the chat screen.
        map["chat_group_id"] = agentStr ?: ""
        map["from"]=from
        HttpRetro.api.joinGroup(map).let {
            HttpRetro.req(it,null,tvAdd){
                val intent=Intent(mContext, GroupChatActivity::class.java)
                intent.putExtra("tips",it.data?.toTypedArray())
                intent.putExtra("activity_intent_single_data",id.toString())
                startActivity(intent)
                // Finishing here means that pressing back from the chat skips this scan screen.
                finish()
                ""
            }
        }
    }
}
