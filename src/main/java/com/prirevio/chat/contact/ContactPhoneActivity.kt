/*
 * Lists the user's address-book contacts that the server matches, optionally filtered by a typed
 * keyword. Pull-to-refresh, the search key and the empty-state button all call doBusiness, which
 * asks for READ_CONTACTS before getData runs. getData builds a number-to-name map with
 * getContactBook and sends only its numbers with the request. A non-empty reply replaces the
 * adapter's list, which is then sorted by firstIndex.
 */
package com.prirevio.chat.contact

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.CustomDialog
import kotlinx.android.synthetic.main.activity_contact_phone.*
import kotlinx.android.synthetic.main.none_phone.*

class ContactPhoneActivity : BaseActivity() {

    // Null until the first reply with results; getData then creates it once, and later calls only
    // replace its list.
    var adapter: ContactPhoneAdapter? = null

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()

        ivBack.setOnClickListener { onBackPressed() }

        rv.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        // The indicator is closed after a 200 ms delay without waiting for the request to finish.
        refresh.setOnRefreshListener {
            doBusiness()
            it.finishRefresh(200)
        }
        refresh.setEnableLoadMore(false)

        etChat.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doBusiness()
            }
            // Returning false leaves the editor action unconsumed, so default handling still runs
            // after a search.
            return@setOnEditorActionListener false
        }

        // The empty-state layout is shown before any data arrives; its button retries the whole
        // permission-then-load path.
        showNone(null, R.layout.none_phone) { }
        btnPhone?.setOnClickListener { doBusiness() }

    }

    override fun doBusiness() {
        // getData runs in this callback; the contacts request code is also handled in
        // onRequestPermissionsResult, which calls getData when permission is granted.
        ActivityUtils.permission(mContext!!, Manifest.permission.READ_CONTACTS) {
            getData()
        }
    }

    private fun getData() {
        val keyword = etChat.text.toString().trim()
        val contactBook = getContactBook()
        // Contact names stay local and go to the adapter.
        HttpRetro.req(
            HttpRetro.api.friendBook(mapOf("mobile" to contactBook.keys, "keyword" to keyword)),
            success = {
                val data = it.data
                if (data == null || data.isEmpty()) {
                    // A null or empty reply only shows a tip and leaves the current list as it
                    // was.
                    CustomDialog.showSimpleTip(mContext!!, "未找到通讯录好友")
                } else {
                    if (adapter == null) {
                        adapter = ContactPhoneAdapter(mContext!!, contactBook)
                        rv.adapter = adapter
                    }

                    adapter!!.list.clear()
                    adapter!!.list.addAll(data)
                    // Sorting and notifying happen in this callback, after showNone has been given
                    // the refilled list.
                    showNone(adapter!!.list, R.layout.none_phone){
                        adapter?.apply {
                            list.sortBy { it.firstIndex }
                            notifyDataSetChanged()
                        }
                    }
                    // The retry button is bound again so it still points at doBusiness after
                    // showNone runs.
                    btnPhone?.setOnClickListener { doBusiness() }
                }
            })
    }

    /** Maps every non-empty phone number in the address book (without '-', '+' and spaces) to its contact name. */
    private fun getContactBook(): MutableMap<String, String> {
        val map = mutableMapOf<String, String>()
        val cursor = mContext!!.contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null) ?: return map
        while (cursor.moveToNext()) {
            // This runs one phone query per contact, filtered by its contact_id; a null cursor
            // skips that contact.
            val numberCur = mContext!!.contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    "contact_id=" + cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)),
                    null,
                    null) ?: continue

            while (numberCur.moveToNext()) {
                // For example, "+1 555-0100" becomes "15550100".
                val number = numberCur.getString(numberCur.getColumnIndex("data1"))
                        .replace("-", "")
                        .replace("+", "")
                        .replace(" ","")
                if (number.isNotEmpty()) {
                    val name = numberCur.getString(numberCur.getColumnIndex("display_name"))
                    // If two contacts share a number, the one read later overwrites the name.
                    map[number] = name
                }
            }
            numberCur.close()
        }
        cursor.close()
        return map
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            ActivityUtils.REQUEST_PERMISSION_FOR_CONTACTS -> {
                // An empty grantResults, as when the request is cancelled, is treated as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getData()
                } else {
                    CustomDialog.showPermissionFail(mContext!!, "未授权通讯录权限", "重试")
                }
            }
            else -> {

            }
        }
    }

    override fun bindLayout(): Int = R.layout.activity_contact_phone
    override fun initData(bundle: Bundle?) {}
}
