/*
 * Shows a fixed set of article entries in a vertical RecyclerView, with pull-to-refresh and
 * load-more both switched off. On the first view it builds the adapter and layout manager, then
 * copies the companion's artistList into the adapter's own list. It then passes that list to
 * BaseActivity.showNone together with the none_official layout and a callback that redraws the
 * adapter. The entries come only from the companion list, so nothing is fetched or reloaded.
 */
package com.prirevio.chat.official

import androidx.recyclerview.widget.LinearLayoutManager
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.base.BaseFragment
import com.prirevio.core.bean.ArtistBean
import kotlinx.android.synthetic.main.fragment_official.*

class OfficialFragment : BaseFragment() {

    // Nullable so that onFirstView can create it once and later calls can find it already set.
    private var adapter: OfficialAdapter? = null

    override fun bindView(): Int {
        return R.layout.fragment_official
    }

    override fun onFirstView() {
        super.onFirstView()
        // The null check keeps the adapter and layout manager from being rebuilt if this method
        // runs again on the same fragment instance.
        if (adapter == null) {
            adapter = OfficialAdapter(mContext!!)
            rv.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            rv.adapter = adapter
        }
        refresh.setEnableRefresh(false)
        refresh.setEnableLoadMore(false)

        // addAll appends and sits outside the null check, so a second call would add the same
        // seven entries again, giving 14 rows.
        adapter?.getList()?.apply { this.addAll(artistList) }
        // Hands showNone the filled list, the empty-state layout and a lambda that calls
        // notifyDataSetChanged, so the adapter redraws from the list it now holds.
        BaseActivity.showNone(this,adapter?.getList(),R.layout.none_official){adapter?.notifyDataSetChanged()}
    }


    // Being in the companion, this one list is shared by every instance of the fragment, and each
    // fragment copies references from it.
    companion object {
        // Fixed sample articles shown in the list
        val artistList = arrayListOf(
            ArtistBean(
                1589117665,
                "一文读懂全球疫情: 全球累计确诊病例逾452万 美国多州疫情期间面临财务困境",
                "http://articles.example/xw1.html",
                "https://m1-1253159997.image.myqcloud.com/imageDir/80d82ef64c85a841a8a882e8f8d287bd.png"
                ,
                1, 8, "小禾"
            ),
            ArtistBean(
                1589217665,
                "特朗普：1月11日已经开始研发新冠病毒疫苗 希望年底面世",
                "http://articles.example/xw2.html",
                "https://m1-1253159997.image.myqcloud.com/imageDir/2f9888d6212bb3a8220b4b175bc9e98du1.png"
                ,
                2, 8, "小禾"
            ),
            ArtistBean(
                1589317665,
                "瑞幸咖啡回应北京关店：受疫情影响进行正常门店优化",
                "http://articles.example/xw3.html",
                "https://bkimg.cdn.bcebos.com/pic/d439b6003af33a87007753a5c85c10385343b573"
                ,
                3, 8, "小禾"
            ),
            ArtistBean(
                1589417665,
                "丰巢致歉！改免费保管18小时",
                "http://articles.example/xw4.html",
                "https://bkimg.cdn.bcebos.com/pic/b812c8fcc3cec3fd3fcb6c09dc88d43f869427d1"
                , 4, 8, "小禾"
            ),
            ArtistBean(
                1589517665,
                "广东昨日新增1例境外输入无症状感染者 来自美国",
                "http://articles.example/xw5.html",
                "http://cms-bucket.ws.126.net/2020/0516/bc0bdb2ep00qaef6j007qc000m801n8c.png"
                , 5, 8, "小禾"
            ),
            ArtistBean(
                1589517665,
                "五项新冠疫苗已进入临床试验 共有2575名志愿者接种",
                "http://articles.example/xw6.html",
                "https://dss2.baidu.com/6ONYsjip0QIZ8tyhnq/it/u=477854279,729389995&fm=173&app=49&f=JPEG"
                , 6, 8, "小禾"
            ),
            ArtistBean(
                1589617665,
                "沙尘再来！目前沙尘前锋已至北京上空",
                "http://articles.example/xw7.html",
                "https://rs1.huanqiucdn.cn/dp/api/images/imageDir/e4ac081eca6419116e2f7c751a443038.jpeg"
                , 7, 8, "小禾"
            )
        )
    }
}
