/*
 * Shows the user's chat history list, filtered by the search text in etChat, and keeps the header
 * (nickname, PC-online banner, platform notice) matched to the profile. getData is the one path
 * that rebuilds the list. It runs on pull-to-refresh, on each edit of the search box, from the
 * MyApplication.history callback, and from onResumeView when the fragment becomes visible. Each
 * rebuild moves pinned entries to the front and sends MainActivity the unread total of entries
 * whose message has disturb 0. The account sheet either logs out to StartActivity or switches to
 * another stored account by swapping tokens and starting MainActivity fresh.
 */
package com.prirevio.chat.history

import android.Manifest
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prirevio.chat.R
import com.prirevio.chat.contact.SearchFriendActivity
import com.prirevio.chat.launch.MainActivity
import com.prirevio.chat.launch.StartActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.base.BaseFragment
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.CustomDialog
import com.prirevio.core.util.Preference
import kotlinx.android.synthetic.main.fragment_history.*

class HistoryFragment : BaseFragment() {

    // getData creates this on its first run and then reuses it, so later calls only refill its
    // list.
    private var adapter: HistoryAdapter? = null
    // Built once in showAccountDialog and kept, so later opens reuse the same views and listeners;
    // onResumeView dismisses it when the fragment is hidden.
    var bottomSheetDialog: BottomSheetDialog? = null


    override fun bindView(): Int {
        return R.layout.fragment_history
    }


    override fun onFirstView() {
        super.onFirstView()
        rv.layoutManager = LinearLayoutManager(mContext!!, LinearLayoutManager.VERTICAL, false)


        // Only pull-to-refresh is used, because getData reads the whole list from the local
        // database in one query.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshListener {
            // Fetches the profile and stores it locally before redrawing the header and list;
            // clearing etChat can also fire the text watcher, which calls getData as well.
            HttpRetro.req(HttpRetro.api.profile()) {
                CommonSQL.getInstance(mContext!!).insertUser(it.data)
                f_pc.visibility =
                    if (it.data.is_pc_online == 1) View.VISIBLE else View.GONE
                tv_tip.text =
                    if (it.data.is_pc_online_show == 1) "电脑LookTalk已登录，手机通知已打开" else "电脑LookTalk已登录，手机通知已关闭"
                tvNick.text = it.data.nickname
                etChat.setText("")
                getData()
            }
            // This runs right after the request is sent, not in its callback, so the spinner
            // closes after 200 ms whether or not the profile has arrived.
            refresh.finishRefresh(200)
        }
        ivAdd.setOnClickListener {
            showMoreDialog()
        }
        tvNick.setOnClickListener {
            showAccountDialog()
        }

        etChat.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                // Every edit reruns the database query with the trimmed text, so filtering is
                // live.
                override fun afterTextChanged(p0: Editable) {
                    getData()
                }
            })


        // Reload the history list on the main thread whenever it changes
        MyApplication.history = {
            Handler(Looper.getMainLooper()).post {
                getData()
            }
        }
        f_pc.setOnClickListener {
            startActivity(Intent(mContext, PCInfoActivity::class.java))
        }

        // Only the config entry with this exact name is used, and its status decides whether the
        // m_pc strip shows; a null data list returns from the callback with nothing changed.
        HttpRetro.req(HttpRetro.api.config()) {
            for (bean in it.data ?: return@req) {
                if (bean.name == "平台公告") {
                    val param = bean.param
                    m_pc.visibility = if (bean.status == 1) View.VISIBLE else View.GONE
                    tv_tip2.text = param
                    tv_tip2.isSelected = true

                    tv_tip2.setOnClickListener {
                        CustomDialog.showBBS(
                            mContext!!,
                            param
                        )
                    }
                    // Closing hides the strip only until the next config load in onFirstView.
                    iv_close.setOnClickListener {
                        m_pc.visibility = View.GONE
                    }
                }
            }
        }

    }

    private fun showAccountDialog() {
        if (bottomSheetDialog == null) {
            bottomSheetDialog = BottomSheetDialog(mContext!!)
            bottomSheetDialog?.setContentView(R.layout.dialog_bottom_account)
            bottomSheetDialog?.delegate?.findViewById<View>(R.id.ivClose)?.setOnClickListener {
                bottomSheetDialog?.dismiss()
            }
            bottomSheetDialog?.delegate?.findViewById<View>(R.id.tvClose)?.setOnClickListener {
                bottomSheetDialog?.dismiss()
                MyApplication.socket?.disconnect()
                startActivity(
                    Intent(
                        mContext,
                        StartActivity::class.java
                    ).putExtra("activity_intent_single_data", "show")
                )
            }
            // Clears the sheet container's background so the layout's own background shows
            // through.
            bottomSheetDialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
                ?.setBackgroundResource(android.R.color.transparent)
        }

        // The sheet opens before its list is filled; the adapter is rebuilt from findAllUser on
        // every open, and a null result leaves the previous list in place.
        bottomSheetDialog?.show()

        CommonSQL.getInstance(mContext!!).findAllUser()?.let {

            bottomSheetDialog?.delegate?.findViewById<RecyclerView>(R.id.rvAccount)?.apply {
                layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                // Switching stores the chosen mobile, drops the socket and sends logoff; putToken
                // runs only inside the logoff callback, so logoff goes out before the token
                // changes. The profile is then fetched and saved, and only after that is the
                // activity finished and MainActivity started.
                adapter = HomeAccountAdapter(mContext!!, listener = { model ->
                    MyApplication.start_phone = model.mobile

                    bottomSheetDialog?.dismiss()
                    MyApplication.socket?.disconnect()

                    HttpRetro.req(HttpRetro.api.logoff()) {
                        Preference.putToken(model.token)
                        HttpRetro.req(HttpRetro.api.profile()) {
                            CommonSQL.getInstance(mContext!!).insertUser(it.data)
                            activity?.finish()
                            activity?.startActivity(
                                Intent(
                                    mContext,
                                    MainActivity::class.java
                                )
                            )
                        }
                    }

                }).apply {
                    // Fills the new adapter with every stored account, clearing it first.
                    list.clear()
                    list.addAll(it)
                }
            }
        }


    }

    // flAdd is an overlay inside the layout, not a dialog; tapping it or any of its three options
    // hides it, and the listeners are set again on each open.
    private fun showMoreDialog() {
        flAdd.visibility = View.VISIBLE
        flAdd.setOnClickListener {
            flAdd.visibility = View.GONE
        }
        tvGroup.setOnClickListener {
            ActivityCompat.startActivity(
                mContext!!,
                Intent(mContext, AddGroupActivity::class.java),
                null
            )
            flAdd.visibility = View.GONE
        }
        tvAdd.setOnClickListener {
            ActivityCompat.startActivity(
                mContext!!,
                Intent(mContext, SearchFriendActivity::class.java),
                null
            )
            flAdd.visibility = View.GONE
        }
        tvScan.setOnClickListener {
            // The scan screen opens only through the camera-permission callback, and the overlay
            // hides at once either way. The hosting activity starts it, so
            // REQUEST_FOR_SCAN_PICTURE returns to that activity.
            ActivityUtils.permission(mContext!!, Manifest.permission.CAMERA) {
                activity?.startActivityForResult(
                    Intent(mContext, ScanActivity::class.java),
                    ActivityUtils.REQUEST_FOR_SCAN_PICTURE
                )
            }
            flAdd.visibility = View.GONE
        }
    }

    // On becoming visible, the header is drawn from the cached MyApplication.self without a
    // network call, and nothing refreshes if self is null. On hiding, the overlay and the account
    // sheet are closed.
    override fun onResumeView(isVisible: Boolean) {
        super.onResumeView(isVisible)
        if (isVisible) {
            MyApplication.self?.let {
                f_pc.visibility =
                    if (it.is_pc_online == 1) View.VISIBLE else View.GONE
                tv_tip.text =
                    if (it.is_pc_online_show == 1) "电脑LookTalk已登录，手机通知已打开" else "电脑LookTalk已登录，手机通知已关闭"
                tvNick.text = it.nickname
                etChat.setText("")
                getData()
            }

        } else {
            flAdd.visibility = View.GONE
            bottomSheetDialog?.dismiss()
        }
    }


    fun getData() {
        // Skips the whole rebuild when the fragment's views are absent, for example when the
        // history callback fires while no view exists.
        if (etChat != null) {

            if (adapter == null) {
                adapter =
                    HistoryAdapter(mContext!!)
                rv.adapter = adapter
            }
            // Cleared before the query so results never pile onto old entries.
            adapter!!.list.clear()
            var unReadCount = 0
            CommonSQL.getInstance(mContext!!).findHistoryByKey(etChat.text.trim().toString())
                ?.let {
                    for (historyModel in it) {
                        // An entry whose messageModel is null is deleted from the database and
                        // skipped; if reading it throws, the entry is skipped but kept.
                        try {
                            if (historyModel.messageModel == null) {
                                CommonSQL.getInstance(mContext!!).deleteHistory(historyModel)
                                continue
                            }
                        } catch (e: Exception) {
                            continue
                        }

                        // Pinned entries go to index 0, so they end up in reverse query order
                        // ahead of the rest: query order A(top), B, C(top) gives C, A, B.
                        if (historyModel.isTop) {
                            adapter!!.list.add(0, historyModel)
                        } else {
                            adapter!!.list.add(historyModel)
                        }
                        // Only entries with disturb 0 count toward the badge; unread 3 with
                        // disturb 0 plus unread 5 with disturb 1 gives 3.
                        if (historyModel.messageModel?.disturb == 0) {
                            unReadCount += historyModel.unReadCount
                        }
                    }
                }
            // The adapter is notified inside showNone's callback, and the total is then passed to
            // the host, which this cast requires to be MainActivity.
            BaseActivity.showNone(this, adapter!!.list, R.layout.none_chat) {
                adapter!!.notifyDataSetChanged()
            }

            (mContext as MainActivity).updateNum(unReadCount)
        }
    }
}
