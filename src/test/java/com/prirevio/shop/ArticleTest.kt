/*
 * Opens the articles tab, its collection screen, the search screen, and from there the official
 * account's article list, then an article from that list. The list is checked against
 * OfficialFragment.artistList, so its seven rows come from the app's own data. Glide's URL loading
 * is replaced for this test and restored afterwards by tearDown, because Glide persists across
 * tests.
 */
package com.prirevio.shop

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.prirevio.AppTest
import com.prirevio.chat.R
import com.prirevio.chat.launch.MainActivity
import com.prirevio.chat.official.CollectionActivity
import com.prirevio.chat.official.OfficialActivity
import com.prirevio.chat.official.OfficialArtistActivity
import com.prirevio.chat.official.OfficialFragment
import com.prirevio.chat.official.OfficialFragment2
import com.prirevio.chat.official.SearchArticleActivity
import com.prirevio.contact.rows
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.InputStream

class ArticleTest : AppTest() {

    /** Glide is one for the whole run: the next test gets it back without the block below. */
    @After
    fun unblockImages() = Glide.tearDown()

    /** The articles tab: the collection, and an article opened from the search and then from the article list. */
    @Test
    fun articleOpensFromSearchAndList() {
        // The articles' pictures are on outside hosts: this machine fetches none of them.
        Glide.get(RuntimeEnvironment.getApplication()).registry.replace(GlideUrl::class.java, InputStream::class.java,
            object : ModelLoaderFactory<GlideUrl, InputStream> {
                // handles returns false for every url, so no loader takes a GlideUrl and each
                // picture load fails at once with no network call.
                override fun build(f: MultiModelLoaderFactory) = object : ModelLoader<GlideUrl, InputStream> {
                    override fun buildLoadData(m: GlideUrl, w: Int, h: Int, o: Options): ModelLoader.LoadData<InputStream>? = null
                    override fun handles(m: GlideUrl) = false
                }
                // Nothing was opened, so there is nothing to release.
                override fun teardown() {}
            })
        signIn("15530000001")
        val main = start(MainActivity::class.java).get()
        main.findViewById<View>(R.id.tab5).performClick()
        val tab = main.supportFragmentManager.fragments.first { it is OfficialFragment2 }.requireView()
        tab.findViewById<View>(R.id.ivAdd).performClick()
        next(main, CollectionActivity::class.java)
        Thread.sleep(1000) // a screen starts no second screen within a second
        tab.findViewById<View>(R.id.etChat).performClick()
        val search = next(main, SearchArticleActivity::class.java)
        search.findViewById<View>(R.id.rl_official).performClick()
        // The article list lives in the fragment_articles fragment of OfficialActivity, so its
        // views come from that fragment's view.
        val articles = next(search, OfficialActivity::class.java).let { it.supportFragmentManager.findFragmentById(R.id.fragment_articles)!!.requireView() }
        val rv = articles.findViewById<RecyclerView>(R.id.rv)
        assertEquals(7, rv.adapter!!.itemCount)
        val row = rows(rv)[2]
        // Row 2 must show the third entry of the static list.
        assertEquals(OfficialFragment.artistList[2].title, row.findViewById<TextView>(R.id.tvContent).text)
        row.performClick()
        // The fragment's context is its OfficialActivity, the screen that starts the article.
        val artist = next(articles.context as OfficialActivity, OfficialArtistActivity::class.java)
        assertEquals(OfficialFragment.artistList[2].title, artist.findViewById<TextView>(R.id.tvTitle).text)
    }
}
