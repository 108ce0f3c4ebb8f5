/*
 * Drives a group chat screen on top of BaseChatActivity: it fills the chat adapter from the local
 * CommonSQL store page by page, refreshes group info and the member map through HttpRetro, and
 * writes both back to the local store. Message rows get sender avatars and names through the
 * OnAvatarHandle callback, which reads the members map that doBusiness fills. An RxBus
 * subscription and the picture preview listener share recallPicMessageList and currentPreviewUrl,
 * so a picture recalled while it is being previewed closes the preview; onResume resets both. A
 * voice room banner (tv_room) and panel (rl_room) are toggled by showRoom and showRoomApply, and
 * their visibility also decides whether a new room may be added.
 */
package com.prirevio.chat.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.prirevio.chat.R
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.bean.EventBean
import com.prirevio.core.bean.GroupInfoBean
import com.prirevio.core.bean.ListBean
import com.prirevio.core.bean.RoomMemberBean
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.glide.OnPicturePreviewListener
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.GroupMember
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.sql.MessageType
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.CustomDialog
import org.json.JSONObject

class GroupChatActivity : BaseChatActivity() {

    /**
     * URL of the picture currently shown in preview; "-1" means none and is restored in onResume.
     */
    private var currentPreviewUrl = "-1"
    /**
     * Image URIs recalled in this group while the screen is live; cleared on resume and destroy,
     * so it only covers the current visit.
     */
    private val recallPicMessageList = mutableListOf<String>()
    /**
     * Display title built as newName(group_count) from the group request; also passed to
     * goPageByRelation on avatar clicks.
     */
    var name: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy ties recallPicMessage delivery to this
        // activity's lifetime.
        RxBus.get().register(this)
        mAdapter.setPicturePreviewListener(object : OnPicturePreviewListener {
            override fun currentPosition(url: String) {
                currentPreviewUrl = url
                // Covers a picture that was recalled before the preview paged to it: the recorded
                // URI closes the preview as soon as it becomes current.
                if (recallPicMessageList.contains(url)) {
                    MyApplication.toast("图片已被撤回")
                    MyApplication.currentActivity.finish()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
        recallPicMessageList.clear()
    }


    /**
     * Receives posted MessageModel events. Only cmd 8 image messages of this group whose content
     * JSON carries a non-empty imageUri are recorded, and the foreground activity is finished when
     * that URI is the one in preview.
     */
    @Subscribe
    fun recallPicMessage(recallMessage: MessageModel?) {
        if (recallMessage == null) {
            return
        }
        val chat_group_id = recallMessage.groupModel.chat_group_id
        if (chat_group_id == mAdapter.target) {
            val cmd = recallMessage.cmd
            if (cmd == 8) {
                val dataType = recallMessage.type
                if (dataType == MessageType.ImgMsg) {
                    // getString throws if the content JSON has no imageUri key, so such an event
                    // stops here.
                    val imageUri = JSONObject(recallMessage.content).getString("imageUri")
                    if (imageUri.isNotEmpty()) {
                        recallPicMessageList.add(imageUri)
                        if (currentPreviewUrl == imageUri) {
                            MyApplication.toast("图片已被撤回")
                            MyApplication.currentActivity?.finish()
                        }
                    }
                }
            }
        }
    }

    override fun initAdapter(): ChatAdapter {
        // Binds sender info for each row: the sender is looked up in the members map first and,
        // failing that, in the local member table for this group.
        return ChatAdapter(mContext!!, findViewById(R.id.rvChat), object : OnAvatarHandle {
            override fun handleAvatar(item: MessageModel, holder: RecyclerView.ViewHolder) {
                val ivAvatar = holder.itemView.findViewById<ImageView>(R.id.iv_avatar)
                val tvTime = holder.itemView.findViewById<TextView>(R.id.tv_name)
                val member = members[item.senderId]
                        ?: CommonSQL.getInstance(mContext!!)
                                .findMemberByGroupAndSenderId(mAdapter.target, item.senderId)
                if (member != null) {
                    GlideLoader.loadRound(mContext, member.avatar, ivAvatar)
                    ivAvatar.setOnClickListener {
                        // Reads the holder's current item at click time rather than the captured
                        // item, since the holder may since have been rebound to another message.
                        val event = mAdapter.getItemWithHolder(holder)
                        ActivityUtils.goPageByRelation(mContext!!, members[event.senderId]
                                ?: member, "3", name)
                    }
                    val myChatId = MyApplication.getSelf()?.chat_id ?: 0L
                    // The name prefix is only added when getDist(myChatId) is false and status is
                    // 1 or 200.
                    if (!item.getDist(myChatId) && item.status in arrayOf(
                                    1,
                                    200)) {
                        // Names over 8 characters are cut: a 10-character name becomes its first 8
                        // characters plus "...".
                        val showName = if (member.newName.length > 8) {
                            member.newName.substring(0, 8) + "..."
                        } else member.newName
                        tvTime.text = "$showName ${tvTime.text}"
                    }
                }
            }

            override fun onTextBack(item: MessageModel, view: View?) {
                // Appends the message's content field to the input box, keeping the current draft.
                findViewById<EditText>(R.id.etChat).append(JSONObject(item.content).getString("content"))
            }

        })
    }

    /**
     * Routes clicks for the group toolbar and function buttons; each branch that opens a screen
     * passes the group id as activity_intent_single_data.
     */
    override fun initClick(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.tvGroup -> {
                        val bundle = Bundle()
                        bundle.putString("activity_intent_single_data", mAdapter.target.toString())
                        startActivityForResult(Intent(mContext, GroupAtActivity::class.java).putExtras(bundle), ActivityUtils.REQUEST_FOR_CHAT_GROUP_AT)
                    }
                    R.id.tvMore -> {
                        val intent = Intent()
                        intent.setClass(mContext!!, GroupSettingActivity::class.java)
                        intent.putExtra("activity_intent_single_data", mAdapter.target.toString())
                        startActivityForResult(intent, 233)
                    }
                    R.id.tvAdd -> {
                        val layout = findViewById<RelativeLayout>(R.id.rl_room)
                        // A new room is only requested when neither the room panel nor the room
                        // banner is visible; otherwise the dialog reports that the group already
                        // has a room.
                        if (layout.visibility != View.VISIBLE) {
                            val view = findViewById<TextView>(R.id.tv_room)
                            if (view.visibility != View.VISIBLE) {
                                val intent = Intent()
                                intent.setClass(mContext!!, RoomMemberActivity::class.java)
                                intent.putExtra("activity_intent_single_data", mAdapter.target.toString())
                                startActivityForResult(intent, ActivityUtils.REQUEST_FOR_CHAT_ROOM)
                                return
                            }
                        }
                        CustomDialog.showSimpleTip(mContext!!, "该群已存在聊天室,请勿重复添加")
                    }

                    R.id.rb5 -> {
                        Toast.makeText(mContext, "群聊暂不支持‘阅后即焚’", Toast.LENGTH_SHORT).show()
                        // The button is set back to its fire icon after the toast.
                        findViewById<RadioButton>(R.id.rb5).setButtonDrawable(R.drawable.ic_icon_chat_fire)
                    }

                    R.id.rb2 -> {
                        Toast.makeText(mContext, "群聊暂不支持‘转账’", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Command value for messages sent from this screen; recallPicMessage filters on the same 8.
     */
    override fun initCmd(): Int {
        return 8
    }

    /**
     * Loads the first local page before any network reply, so the list shows at once; the member
     * and group requests update it when they answer.
     */
    override fun doBusiness() {
        super.doBusiness()
        loadMore(0)
        HttpRetro.req(HttpRetro.api.groupMember(mAdapter.target.toString(), "")) { res: ListBean<GroupMember> ->
            val d = res.data
            d?.forEach {
                // Caches each member by chat_id for handleAvatar and persists it, so the SQL
                // fallback works on later visits.
                members[it.chat_id] = it
                CommonSQL.getInstance(mContext!!).insertMember(mAdapter.target, it)
            }
            // Rebinding all rows lets rows drawn before the members arrived pick up their avatars
            // and names.
            mAdapter.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(mAdapter.itemCount - 1)

        }
        // The unread banner only shows at 15 or more unread messages in this group's history row.
        val model = CommonSQL.getInstance(mContext!!).loadHistory(mAdapter.target, 8)
        if (model?.unReadCount ?: 0 >= 15) {
            findViewById<TextView>(R.id.tvNew).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNew).text = "${model?.unReadCount}条新消息"
            findViewById<TextView>(R.id.tvNew).setOnClickListener {
                findViewById<TextView>(R.id.tvNew).visibility = View.GONE
                // Two slots beyond the unread count; for 20 unread, newNo is 22.
                val newNo = (model?.unReadCount?:0) + 2
                if (mAdapter.itemCount < newNo) {
                    // With 12 items loaded and newNo 22, this fetches 10 more rows starting at
                    // sqlCount and inserts the info marker once the item count reaches 22.
                    val listMore = CommonSQL.getInstance(mContext!!).findListWithPageByGroupId(mAdapter.target, mAdapter.sqlCount, newNo - mAdapter.itemCount)
                    if (listMore?.isNotEmpty() == true) {
                        for (i in listMore.indices) {
                            mAdapter.insertOrReplaceItem(listMore[i], false)
                            if (mAdapter.itemCount == newNo ) {
                                val info = mAdapter.createInfoItem("以下为最新消息", listMore[i].timeStamp)
                                mAdapter.insertOrReplaceItem(info, false)
                            }
                        }
                    }
                } else {
                    // Otherwise enough is already loaded; it scrolls to newNo minus the unread
                    // count, which is always 2.
                    findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(newNo - (model?.unReadCount?:0))
                }
                findViewById<RecyclerView>(R.id.rvChat).scrollToPosition(0)
            }
        } else if (model != null) {
            findViewById<TextView>(R.id.tvNew).visibility = View.GONE
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                kotlin.run {
                    // Pulling down loads the next older page from the sqlCount offset; the refresh
                    // indicator closes after 200 ms whatever the result.
                    loadMore(mAdapter.sqlCount)
                }
                refreshLayout.finishRefresh(200)
            }
        })

        HttpRetro.req(HttpRetro.api.group(mAdapter.target.toString(), "")) { res: GroupInfoBean ->
            val d = res.data
            if (d != null) {
                name = d.newName + "(" + d.group_count + ")"
                findViewById<TextView>(R.id.tvTitle).text = name
                CommonSQL.getInstance(mContext!!).insertGroup(d)
                val intent = getIntent()
                // Tips from the launch intent become info items that are stored with the history
                // and then passed to handleSendNormal, only once the group info has arrived.
                val tips = intent.getStringArrayExtra("tips")
                if (tips != null) {
                    tips.forEach { tip ->
                        val infoItem = mAdapter.createInfoItem(tip)
                        CommonSQL.getInstance(mContext!!).updateMessageAndHistory(infoItem) {
                            mAdapter.handleSendNormal(infoItem) {}
                        }
                    }

                }
            }
        }
    }


    /**
     * Reads one page of this group's messages starting at offsetId; offset 0 is the first page,
     * and later calls pass sqlCount.
     */
    private fun loadMore(offsetId: Int) {
        val list = CommonSQL.getInstance(mContext!!).findListWithPageByGroupId(mAdapter.target, offsetId)
        // On an empty or null result the toast only shows when more than 10 items are already
        // listed, and on the first page the adapter is cleared.
        if (list?.isEmpty() != false) {
            if (mAdapter.itemCount > 10) {
                Toast.makeText(mContext, "没有更早的消息了", Toast.LENGTH_SHORT).show()
            }
            if (offsetId == 0) {
                mAdapter.clear()
            }
        } else {
            list?.forEach {
                // Rows still at status 0 are rewritten to 504 and saved before display.
                if (it.status == 0) {
                    it.status = 504
                    CommonSQL.getInstance(mContext!!).updateMessage(it)
                }
                mAdapter.insertOrReplaceItem(it, false)
            }
        }
    }

    /**
     * Handles tips delivered to an already running instance the same way doBusiness handles launch
     * tips.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val tips = intent.getStringArrayExtra("tips")
            if (tips != null) {
                tips.forEach { tip ->
                    val infoItem = mAdapter.createInfoItem(tip)
                    CommonSQL.getInstance(mContext!!).updateMessageAndHistory(infoItem) {
                        mAdapter.handleSendNormal(infoItem) {}
                    }
                }

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // After this reset, a preview that was closed earlier can no longer be matched by later
        // recall events.
        currentPreviewUrl = "-1"
        recallPicMessageList.clear()
        HttpRetro.req(HttpRetro.api.group(mAdapter.target.toString(), "")) { res: GroupInfoBean ->
            val d = res.data
            if (d != null) {
                name = d.newName + "(" + d.group_count + ")"
                findViewById<TextView>(R.id.tvTitle).text = name
                CommonSQL.getInstance(mContext!!).insertGroup(d)
                // After the group info is saved, its gid is used to query the voice room and
                // refresh the banner.
                HttpRetro.req(HttpRetro.api.room(d.gid.toString())) { r: ListBean<RoomMemberBean> ->
                    showRoom(d.gid.toString(), r.data)
                }
            }
        }

        // When the screen comes back into view, passes the timestamp of the last adapter item, or
        // -1 when the adapter is empty, along with 0 and 10, to findListWithPageByGroupId, and
        // merges the result through refreshOldNew.
        if (visibleAgain) {
            var firstId = -1
            if (mAdapter.getData()?.isNotEmpty() == true) {
                firstId = mAdapter.getData()[mAdapter.getData().size - 1].timeStamp
            }
            val list = CommonSQL.getInstance(mContext!!).findListWithPageByGroupId(mAdapter.target, 0, firstId, 10)
            if (list != null) {
                mAdapter.refreshOldNew(list)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful room member pick that returns data starts a group call message.
        if (requestCode == ActivityUtils.REQUEST_FOR_CHAT_ROOM && resultCode == Activity.RESULT_OK && data != null) {
            val sql = CommonSQL.getInstance(mContext!!)
            val myChatId = MyApplication.getSelf()?.chat_id ?: 0L
            // Keeps members whose friend_id appears in the JSON Int list under "member"; the extra
            // is parsed once per member, and with no extra no member matches.
            val l = members.values.filter { it ->
                val  stringExtra = data.getStringExtra("member")
                val arr = stringExtra?.run {
                    val type = BaseActivity.ParameterizedTypeImpl(Int::class.javaObjectType)
                    Gson().fromJson<MutableList<Int>>(stringExtra, type)
                }
                arr?.contains(it.friend_id) == true
            }
            // The call message carries an EventBean of the caller's chat id, "call" and the
            // selected members, sent with the adapter's command value.
            val model = sql.createSendMessage(MessageType.RTCGroup,
                    EventBean(myChatId, "call", l).toJson(), mAdapter.target, mAdapter.modelCmd)
            if (model != null) {
                mAdapter.insertOrReplaceItem(model)
                // In the send callback, status 504 shows the warn frame and any other status hides
                // it if it is shown.
                mAdapter.handleSendNormal(model) { re ->
                    if (re.status == 504) {
                        findViewById<FrameLayout>(R.id.f_warn).visibility = View.VISIBLE
                    } else if (findViewById<FrameLayout>(R.id.f_warn).visibility == View.VISIBLE) {
                        findViewById<FrameLayout>(R.id.f_warn).visibility = View.GONE
                    }
                }
            }
            // Clears the function button selection so the chosen option does not stay checked.
            findViewById<RadioGroup>(R.id.rgFun).clearCheck()
        }
    }

    /**
     * A null or empty member list hides the banner. Otherwise the banner shows the count, and
     * tapping it animates the banner out and the panel in, then fills the panel.
     */
    internal fun showRoom(gid: String, list: List<RoomMemberBean>?) {
        if (list == null || list.isEmpty()) {
            findViewById<TextView>(R.id.tv_room).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_room).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_room).text = "${list.size} 人正在语音通话"
            findViewById<TextView>(R.id.tv_room).setOnClickListener {
                findViewById<TextView>(R.id.tv_room).anim(R.anim.down_hide2) {
                    findViewById<TextView>(R.id.tv_room).visibility = View.GONE
                }
                findViewById<RelativeLayout>(R.id.rl_room).anim(R.anim.down_show2) {
                    findViewById<RelativeLayout>(R.id.rl_room).visibility = View.VISIBLE
                    showRoomApply(gid, list)
                }
            }
        }
    }

    internal fun showRoomApply(gid: String, list: List<RoomMemberBean>) {
        // The grid has one column per member up to 5: 3 members give 3 columns and 7 give 5.
        val span = if (list.size < 5) list.size else 5
        findViewById<RelativeLayout>(R.id.rl_room).findViewById<RecyclerView>(R.id.rv_member).layoutManager = GridLayoutManager(mContext, span, RecyclerView.VERTICAL, false)
        findViewById<RelativeLayout>(R.id.rl_room).findViewById<RecyclerView>(R.id.rv_member).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomMemberHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_single_image, parent, false)
                return RoomMemberHolder(parent, view)
            }

            override fun getItemCount(): Int {
                // 用于RecycleView获取列表项的个数
                return list.size
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // 用于绑定界面控件和显示数据
                GlideLoader.loadRound(mContext, list[position].detail.user_info.avatar, holder.itemView.findViewById<ImageView>(R.id.ivImg))
            }
        }
        // Reverses the banner-to-panel animation; both cancel and join use it.
        val hideRun = {
            findViewById<RelativeLayout>(R.id.rl_room).anim(R.anim.up_hide2) {
                findViewById<RelativeLayout>(R.id.rl_room).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_room).anim(R.anim.up_show2) {
                findViewById<TextView>(R.id.tv_room).visibility = View.VISIBLE
            }
        }
        findViewById<RelativeLayout>(R.id.rl_room).findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            hideRun()
        }
        findViewById<RelativeLayout>(R.id.rl_room).findViewById<Button>(R.id.btn_join).setOnClickListener {
            // Joining collapses the panel first, then opens RoomActivity with the group gid.
            hideRun()
            val intent = Intent()
            intent.setClass(mContext!!, RoomActivity::class.java)
            intent.putExtra("activity_intent_single_data", gid)
            ActivityCompat.startActivity(mContext!!, intent, null)
        }

    }
}
