/*
 * Shared setup for the conversation tests. open() starts MainActivity and waits for its socket;
 * after that, tab, rows and chat reach into the HistoryFragment's views. Lists are read by laying
 * them out at a fixed phone size and taking their child views, so only rows that fit are returned.
 * home must be set, by open() or a direct start, before main or any view helper is used.
 */
package com.prirevio.history

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirevio.chat.ChatBase
import com.prirevio.chat.R
import com.prirevio.chat.chat.SingleChatActivity
import com.prirevio.chat.history.HistoryFragment
import com.prirevio.chat.launch.MainActivity
import org.robolectric.android.controller.ActivityController

/** The app's user and a friend, with the friend's own client on the server's socket side. */
abstract class HistoryBase : ChatBase() {
    lateinit var home: ActivityController<MainActivity>
    /**
     * Read from home on every use, so it follows a reassigned controller.
     */
    val main: MainActivity get() = home.get()

    /** The app's start for the signed-in user: the main screen on its conversation tab, once its socket signed in. */
    fun open(): MainActivity {
        home = start(MainActivity::class.java)
        waitFor("socket") { inbox(me.id)["online"].asBoolean }
        return main
    }

    /** A view of the conversation tab. */
    fun <T : View> tab(id: Int): T = main.supportFragmentManager.fragments.first { it is HistoryFragment }.requireView().findViewById(id)

    /** The rows of a list, laid out as on a phone screen. */
    fun RecyclerView.items(): List<View> {
        // The exact 1080x40000 specs attach every row that fits in that height. childCount counts
        // attached views, not adapter items.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 40000)
        // Returns the children in their child order.
        return (0 until childCount).map { getChildAt(it) }
    }

    /** The conversation rows. */
    fun rows() = tab<RecyclerView>(R.id.rv).items()

    /**
     * Throws when the view holds no TextView with that id.
     */
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Every text shown under a view. */
    fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** Once the friend's message is listed, opens its chat from the row. */
    fun chat(): SingleChatActivity {
        // Opens the top row, which is the friend's conversation only when no other conversation is
        // listed.
        waitFor("the row") { rows().isNotEmpty() }
        rows()[0].performClick()
        return next(main, SingleChatActivity::class.java)
    }
}
