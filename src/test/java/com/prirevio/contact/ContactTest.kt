/*
 * Drives the contacts screens end to end against the stub server. Each test signs the app in as
 * one user and sets up other users and their friend requests through REST calls, as their own
 * devices would. It then clicks through the real activities and waits until lists and pages show
 * what the server holds, and often asks the server afterwards to confirm the change landed. The
 * top-level helpers are shared with other test files: they link two users, lay a list out so its
 * rows exist, open the contacts tab and read nicks off rows. PhoneBook stands in for the device's
 * contacts.
 */
package com.prirevio.contact

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cc.shinichi.library.ImagePreview
import cc.shinichi.library.view.ImagePreviewActivity
import com.google.gson.JsonObject
import com.prirevio.AppTest
import com.prirevio.chat.R
import com.prirevio.chat.contact.AliasChangeActivity
import com.prirevio.chat.contact.ApplyActivity
import com.prirevio.chat.contact.ApplyDetailActivity
import com.prirevio.chat.contact.ClientDetailActivity
import com.prirevio.chat.contact.ContactPhoneActivity
import com.prirevio.chat.contact.ContactFragment
import com.prirevio.chat.contact.FriendDetailActivity
import com.prirevio.chat.contact.FriendSetActivity
import com.prirevio.chat.contact.RemarkActivity
import com.prirevio.chat.contact.SearchFriendActivity
import com.prirevio.chat.contact.ServiceDetailActivity
import com.prirevio.chat.contact.UserDetailActivity
import com.prirevio.chat.launch.MainActivity
import com.prirevio.shop.labelled
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** b asks a to be friends and a accepts, each from their own device. */
fun befriend(a: JsonObject, b: JsonObject) {
    // The request goes out under b's token naming a, so only a's token can pass it, and it must
    // exist before pass_friend runs. A from of 0 is what the request detail page later shows as
    // added by search; the phone-book path sends 1 instead.
    AppTest.post("/api/Friend/add_friend", "token" to b["token"].asString, "friend_id" to a["id"].asInt, "remark" to "hi", "from" to "0")
    AppTest.post("/api/Friend/pass_friend", "token" to a["token"].asString, "friend_id" to b["id"].asInt)
}

/** The rows a list shows, laid out as on a phone screen. */
fun rows(rv: RecyclerView): List<View> {
    // A RecyclerView in a test creates row views only once measured and laid out, so this gives it
    // an exact phone-sized box first. Only rows that fit in the 4000 pixels become children, so a
    // longer list comes back cut short.
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 4000)
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}

/** The contacts tab of the main screen, opened. */
fun contactTab(main: MainActivity): View {
    // Clicking the tab is what attaches ContactFragment; requireView throws if the fragment has no
    // view yet.
    main.findViewById<View>(R.id.tab2).performClick()
    return main.supportFragmentManager.fragments.first { it is ContactFragment }.requireView()
}

/**
 * Every row must have a tvNick, or findViewById returns null and the call fails. The expected
 * nicks in these tests end with the last four digits of the user's mobile.
 */
fun nicks(rv: RecyclerView) = rows(rv).map { it.findViewById<TextView>(R.id.tvNick).text.toString() }

class ContactTest : AppTest() {

    /** The contacts tab, from the cache at once and then from the server, with the new-request badge. */
    @Test
    fun contactTabListsFriendsAndCountsRequests() {
        // register on an existing mobile logs that user in again, so me is the signed-in user as
        // JSON, with the token and id that befriend and post need.
        signIn("15170000001")
        val me = register("15170000001")
        befriend(me, register("15170000002"))
        // This third user only asks and is never accepted, so it is the one pending request both
        // badges should count, and it stays out of the list.
        post("/api/Friend/add_friend", "token" to register("15170000003")["token"].asString, "friend_id" to me["id"].asInt)
        var main = start(MainActivity::class.java).get()
        val tab = contactTab(main)
        // tvNum2 is the badge on the main screen's tab and tvNum3 the one inside the contacts tab;
        // both read 1 for the single pending request, while the list holds only the accepted
        // friend.
        waitFor("contacts and badge") {
            main.findViewById<TextView>(R.id.tvNum2).text == "1" && tab.findViewById<TextView>(R.id.tvNum3).text == "1" &&
                nicks(tab.findViewById(R.id.rv)) == listOf("用户0002")
        }
        // Opened again, the tab shows the friends it stored before any answer arrives.
        main = start(MainActivity::class.java).get()
        // Asserted at once with no wait, so the count can only come from what the first
        // MainActivity stored; one friend gives a count of 1.
        assertEquals("1位联系人", contactTab(main).findViewById<TextView>(R.id.tv_count).text)
    }

    /** Search by id: an unknown id shows the empty notice; a user's id opens their page, which sends the request. */
    @Test
    fun searchFindsUserAndSendsRequest() {
        signIn("15170000011")
        val b = register("15170000012")
        val main = start(MainActivity::class.java).get()
        contactTab(main).findViewById<View>(R.id.ivAdd).performClick()
        val search = next(main, SearchFriendActivity::class.java)
        val et = search.findViewById<EditText>(R.id.etChat)
        // No user has this id, so the search must end in the empty notice rather than a stale
        // list.
        et.setText("99999999")
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // labelled walks the whole subtree of R.id.none for that exact text, and the isShown check
        // needs every ancestor visible too.
        waitFor("empty notice") { labelled(search.findViewById(R.id.none), "暂无数据")?.isShown == true }
        et.setText(b["id"].asString)
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val rv = search.findViewById<RecyclerView>(R.id.rv)
        waitFor("result") { nicks(rv) == listOf("用户0012") }
        // Clicking the single result opens a stranger's profile, ClientDetailActivity, since b is
        // not yet a friend.
        rows(rv)[0].performClick()
        val client = next(search, ClientDetailActivity::class.java)
        waitFor("profile") { client.findViewById<TextView>(R.id.tvNick).text == "用户0012" }
        client.findViewById<View>(R.id.rlAdd).performClick()
        val remark = next(client, RemarkActivity::class.java)
        remark.findViewById<TextView>(R.id.etNick).text = "我是A"
        remark.findViewById<View>(R.id.tvNext).performClick()
        // The remark screen finishes only after the request call returns. The server check below
        // then proves from b's side that the remark text arrived.
        waitFor("request sent") { remark.isFinishing }
        val applies = post("/api/Friend/check_friend_list", "token" to b["token"].asString, "page" to 1)
        assertTrue(applies.toString(), applies.toString().contains("我是A"))
    }

    /** The phone book, from the contacts tab: its registered numbers come back with the book's names, and one can be asked from there. */
    @Test
    fun phoneBookFindsRegisteredNumbers() {
        signIn("15170000021")
        val b = register("15170000022")
        // Both happen before the screen starts: the grant lets permission checks for READ_CONTACTS
        // pass, and PhoneBook is registered under the contacts authority so the app's contact
        // queries land in it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        val main = start(MainActivity::class.java).get()
        contactTab(main).findViewById<View>(R.id.tvPhone).performClick()
        val phone = next(main, ContactPhoneActivity::class.java)
        val rv = phone.findViewById<RecyclerView>(R.id.rv)
        // The row shows the name from the book, not the server nick. The book's number carries
        // dashes, so finding b means the number was matched despite them.
        waitFor("book friends") { nicks(rv) == listOf("老王") }
        rows(rv)[0].findViewById<View>(R.id.btnAdd).performClick()
        val remark = next(phone, RemarkActivity::class.java)
        remark.findViewById<View>(R.id.tvNext).performClick()
        waitFor("request sent") { remark.isFinishing }
        // data.data is the page of requests, and index 0 is the only one here, the request just
        // sent.
        val apply = post("/api/Friend/check_friend_list", "token" to b["token"].asString, "page" to 1)["data"].asJsonObject["data"].asJsonArray[0].asJsonObject
        // A from of 1 marks the phone-book origin, unlike the 0 sent by search, and display_phone
        // carries b's mobile.
        assertEquals("1 15170000022", apply["from"].asString + " " + apply["display_phone"].asString)
    }

    /** The users 139100000[senders] ask [mobile]'s user to be friends; answers that user and the request list it opens. */
    private fun requestsTo(mobile: String, senders: IntRange): Pair<JsonObject, ApplyActivity> {
        signIn(mobile)
        val me = register(mobile)
        // Each m in the range gives an eleven-digit mobile. For example, 32 gives 13910000032,
        // shown as 用户0032. A range of 40..50 makes eleven senders.
        for (m in senders) post("/api/Friend/add_friend", "token" to register("139100000$m")["token"].asString, "friend_id" to me["id"].asInt, "from" to "0")
        val main = start(MainActivity::class.java).get()
        // tvNew opens the list of received requests.
        contactTab(main).findViewById<View>(R.id.tvNew).performClick()
        return me to next(main, ApplyActivity::class.java)
    }

    /** New requests: one accepted in the list, one from its detail page, one deleted. */
    @Test
    fun requestsAreAcceptedAndDeleted() {
        val (me, apply) = requestsTo("15170000031", 32..34)
        val rv = apply.findViewById<RecyclerView>(R.id.rv)
        fun row(nick: String) = rows(rv).first { it.findViewById<TextView>(R.id.tvNick).text == nick }
        // The list is newest first: 34 asked last, so it comes first.
        waitFor("requests") { nicks(rv) == listOf("用户0034", "用户0033", "用户0032") }
        // The status view is kept before the click because the row is rebuilt when the list
        // changes. The accept happens in place, and the view's text turns to the added label.
        val status = row("用户0033").findViewById<TextView>(R.id.ivStatus)
        status.performClick()
        waitFor("accepted in list") { status.text == "已添加" }
        // A long press asks for confirmation in a dialog; tv_dialog_pos is its confirming button.
        row("用户0034").performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_pos).performClick()
        waitFor("deleted") { nicks(rv) == listOf("用户0033", "用户0032") }
        row("用户0032").performClick()
        // The detail screen starts only after the click has been handled, so next is called once
        // an intent is queued.
        waitFor("detail") { shadowOf(apply).peekNextStartedActivity() != null }
        val detail = next(apply, ApplyDetailActivity::class.java)
        assertEquals("通过‘搜索’添加", detail.findViewById<TextView>(R.id.tvFrom).text)
        detail.findViewById<View>(R.id.rlAdd).performClick()
        waitFor("accepted in detail") { detail.isFinishing }
        // The server must now list 32 and 33 as friends, one accepted in the list and one on the
        // detail page, and no longer hold 34's deleted request.
        val friends = post("/api/Friend/friend_list", "token" to me["token"].asString, "keyword" to "").toString()
        val applies = post("/api/Friend/check_friend_list", "token" to me["token"].asString, "page" to 1).toString()
        assertTrue(friends.contains("用户0032") && friends.contains("用户0033") && !applies.contains("用户0034"))
    }

    /** A load-more of the requests that fails is asked for again by the next one. */
    @Test
    fun aFailedLoadMoreOfRequestsIsAskedForAgain() {
        // Eleven requests with a page of ten: the first page shows 10 and the load-more after the
        // failed one must add the eleventh.
        val apply = requestsTo("15170000041", 40..50).second
        val rv = apply.findViewById<RecyclerView>(R.id.rv)
        waitFor("the first page") { rv.adapter?.itemCount == 10 }
        loadMoreAfterAFailedOne(apply.findViewById(R.id.refresh))
        ticking("the second page") { rv.adapter?.itemCount == 11 }
    }

    /** Profiles by relation: a friend's page with its avatar preview, one's own page, the service page. */
    @Test
    fun profilesOpenByRelation() {
        signIn("15170000041")
        val me = register("15170000041")
        befriend(me, register("15170000042"))
        val main = start(MainActivity::class.java)
        val tab = contactTab(main.get())
        waitFor("friend") { nicks(tab.findViewById(R.id.rv)) == listOf("用户0042") }
        rows(tab.findViewById(R.id.rv))[0].performClick()
        val friend = next(main.get(), FriendDetailActivity::class.java)
        waitFor("friend page") { friend.findViewById<TextView>(R.id.tvNick).text == "用户0042" }
        friend.findViewById<View>(R.id.ivAvatar).performClick()
        // The avatar tap starts the image preview, whose first image is the friend's avatar
        // address.
        assertEquals(ImagePreviewActivity::class.java.name, shadowOf(friend).nextStartedActivity.component?.className)
        assertEquals("https://assets.example/BANK-LOGO/default_logo.png", ImagePreview.getInstance().imageInfoList[0].originUrl)
        Thread.sleep(1000) // a screen starts no second screen within a second
        tab.findViewById<View>(R.id.ivAdd).performClick()
        val search = next(main.get(), SearchFriendActivity::class.java)
        val rv = search.findViewById<RecyclerView>(R.id.rv)
        // Searching one's own id must open UserDetailActivity, and searching the service keyword
        // must open ServiceDetailActivity. Both go through the same search screen in turn.
        for ((key, nick, page) in listOf(Triple(me["id"].asString, "用户0041", UserDetailActivity::class.java), Triple("客服", "客服", ServiceDetailActivity::class.java))) {
            search.findViewById<EditText>(R.id.etChat).apply { setText(key) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            waitFor(key) { nicks(rv) == listOf(nick) }
            // The same one-second guard applies before each row click on the search screen.
            Thread.sleep(1000)
            rows(rv)[0].performClick()
            val detail = next(search, page)
            waitFor("page of $key") { detail.findViewById<TextView>(R.id.tvNick).text == nick }
        }
    }

    /** Friend settings: star, block, an alias that shows in the contact list, and deleting the friend. */
    @Test
    fun friendSettingsStarBlockAliasAndDelete() {
        signIn("15170000051")
        val me = register("15170000051")
        befriend(me, register("15170000052"))
        val main = start(MainActivity::class.java)
        val tab = contactTab(main.get())
        val rv = tab.findViewById<RecyclerView>(R.id.rv)
        waitFor("friend") { nicks(rv) == listOf("用户0052") }
        rows(rv)[0].performClick()
        val detail = next(main.get(), FriendDetailActivity::class.java)
        detail.findViewById<View>(R.id.tvNext).performClick()
        val set = next(detail, FriendSetActivity::class.java)
        waitFor("settings") { set.findViewById<TextView>(R.id.tvAlias).text == "用户0052" }
        // ivCollect stars the friend and ivRead blocks them. Each switch shows as selected only
        // after the server answers.
        for (id in listOf(R.id.ivCollect, R.id.ivRead)) {
            set.findViewById<View>(id).performClick()
            waitFor("switched") { set.findViewById<View>(id).isSelected }
        }
        set.findViewById<View>(R.id.llRemark).performClick()
        val alias = next(set, AliasChangeActivity::class.java)
        alias.findViewById<EditText>(R.id.etNick).setText("老同学")
        alias.findViewById<View>(R.id.tvNext).performClick()
        waitFor("alias saved") { alias.isFinishing }
        val friend = post("/api/Friend/friend_list", "token" to me["token"].asString, "keyword" to "")["data"].asJsonArray[0].asJsonObject
        // The server records both settings, starred and blocked, as 1.
        assertEquals("1 1", "${friend["is_collect"]} ${friend["is_back"]}")
        // Pausing and resuming the main screen makes the tab load the list again, so the alias set
        // elsewhere appears.
        main.pause().resume()
        // The starred friend shows twice: under the star and under its letter.
        waitFor("alias in list") { nicks(rv) == listOf("老同学", "老同学") }
        // tvLogout deletes the friend after the dialog is confirmed, and the settings screen then
        // finishes.
        set.findViewById<View>(R.id.tvLogout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_pos).performClick()
        waitFor("deleted") { set.isFinishing }
        main.pause().resume()
        // With the only friend gone, both star and letter entries vanish and the count drops to 0.
        waitFor("gone from list") { nicks(rv).isEmpty() && tab.findViewById<TextView>(R.id.tv_count).text == "0位联系人" }
    }
}

/** The device's address book: one contact with one number. */
class PhoneBook : ContentProvider() {
    override fun onCreate() = true
    /**
     * A query on the contacts table returns one contact id. Any other query, such as for that
     * contact's phones, returns the same number and name, since selection and arguments are
     * ignored.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
        if (uri == ContactsContract.Contacts.CONTENT_URI) MatrixCursor(arrayOf("_id")).apply { addRow(arrayOf(1)) }
        else MatrixCursor(arrayOf("data1", "display_name")).apply { addRow(arrayOf("151-7000-0022", "老王")) }
    /**
     * Writes and type lookups are never used by the screen, so they do nothing.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
