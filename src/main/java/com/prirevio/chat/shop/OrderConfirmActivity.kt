/*
 * Shows an order form for one product whose price, id, image and name come from the launching
 * intent, and lets the user set a quantity from 1 to 100 while the total updates. The pay button
 * stays disabled until recipient name, phone, region and street address are all non-empty; a
 * single TextWatcher rechecks this, and the region picker also calls it after a pick. Region data
 * is parsed from province.json on a worker thread that a Handler message starts, and the Handler's
 * success message sets the flag that lets the picker open. Paying opens PayDialog, whose callback
 * sends the confirm request and closes the screen once it answers.
 */
package com.prirevio.chat.shop

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.bean.JsonBean
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.GsonUtil

import org.json.JSONArray

class OrderConfirmActivity : BaseActivity() {

    /**
     * Unit price; every displayed total is price * num, e.g. 12.5 * 3 shows "¥37.50".
     */
    private var price: Double = 0.0

    override fun initData(bundle: Bundle?) {
        // A missing "price" extra gives 0.0, so every price and total then shows ¥0.00.
        price = intent.getDoubleExtra("price", 0.0)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_order_confirm
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.rtv_pay).setOnClickListener {
            // The dialog gets the current total. Its callback value it is sent as the first
            // confirm argument, with the product id (0 if absent), the quantity and the four
            // recipient fields read at the moment of payment; the !! cast throws if mContext is
            // null.
            val payDialog = PayDialog(mContext!! as Activity, price * num) {
                HttpRetro.req(
                    HttpRetro.api.confirm(
                        it,
                        intent.getIntExtra("id", 0),
                        num,
                        findViewById<EditText>(R.id.et_user).text.toString(),
                        findViewById<EditText>(R.id.et_phone).text.toString(),
                        findViewById<TextView>(R.id.tvShopAddress).text.toString(),
                        findViewById<EditText>(R.id.et_addr).text.toString()
                    )
                ) {
                    // Closing happens only in the response handler, so the form stays open until
                    // the request answers; the lambda's last expression "" is its result value.
                    finish()
                    ""
                }
            }.build()
            payDialog.show()
        }
        GlideLoader.loadRound(
            mContext as Activity?,
            intent.getStringExtra("pic"),
            findViewById(R.id.iv_shop_image)
        )
        findViewById<TextView>(R.id.tv_shop_name).text = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_shop_price).text = String.format("¥%.2f", price)
        findViewById<TextView>(R.id.tvTotalPrice).text = String.format("¥%.2f", price * num)
        findViewById<TextView>(R.id.rtv_shop_number).text = num.toString()
        findViewById<ImageView>(R.id.iv_number_add).setOnClickListener {
            // Upper bound: at 100 a tap only shows a toast and leaves num and the total unchanged.
            if (num >= 100) {
                Toast.makeText(mContext, "数量过大", Toast.LENGTH_SHORT).show()
            } else {
                num++
                findViewById<TextView>(R.id.rtv_shop_number).text = num.toString()
                findViewById<TextView>(R.id.tvTotalPrice).text =
                    String.format("¥%.2f", price * num)
            }
        }
        findViewById<ImageView>(R.id.iv_number_sub).setOnClickListener {
            // Lower bound: the quantity never drops below 1.
            if (num <= 1) {
                Toast.makeText(mContext, "数量过小", Toast.LENGTH_SHORT).show()
            } else {
                num--
                findViewById<TextView>(R.id.rtv_shop_number).text = num.toString()
                findViewById<TextView>(R.id.tvTotalPrice).text =
                    String.format("¥%.2f", price * num)
            }
        }
        // Starts the region load at once so the data is usually ready before the user taps the
        // address row.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA)
        findViewById<LinearLayout>(R.id.llSelectAddress).setOnClickListener {
            // Before loading finishes a tap only resends MSG_LOAD_DATA, which starts no second
            // thread, so nothing visible happens until isLoaded is true.
            if (isLoaded) {
                showPickerView()
            } else {
                mHandler.sendEmptyMessage(MSG_LOAD_DATA)
            }
        }

        // Starts disabled and half transparent because all four recipient fields begin empty.
        findViewById<TextView>(R.id.rtv_pay).isEnabled = false
        findViewById<TextView>(R.id.rtv_pay).alpha = 0.5f
        recipientWatcher = object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(text: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // The three typed recipient fields are watched, and a region pick calls this too, so
            // the pay button's enabled state is rechecked whenever any of the four changes.
            override fun afterTextChanged(text: Editable?) {
                // The region is a TextView with no watcher, so it is only checked here when a
                // region pick calls this method. The toast repeats on every edit while any field
                // is empty.
                if (findViewById<EditText>(R.id.et_user).text.toString().isEmpty() ||
                    findViewById<EditText>(R.id.et_phone).text.toString().isEmpty() ||
                    findViewById<TextView>(R.id.tvShopAddress).text.toString().isEmpty() ||
                    findViewById<EditText>(R.id.et_addr).text.toString().isEmpty()
                ) {
                    Toast.makeText(mContext, "请填写收货人信息", Toast.LENGTH_SHORT).show()
                    findViewById<TextView>(R.id.rtv_pay).isEnabled = false
                    findViewById<TextView>(R.id.rtv_pay).alpha = 0.5f
                } else {
                    findViewById<TextView>(R.id.rtv_pay).isEnabled = true
                    findViewById<TextView>(R.id.rtv_pay).alpha = 1f
                }
            }

        }
        // Only the three editable fields are registered; the region is rechecked from the picker
        // callback instead.
        findViewById<EditText>(R.id.et_user).addTextChangedListener(recipientWatcher)
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(recipientWatcher)
        findViewById<EditText>(R.id.et_addr).addTextChangedListener(recipientWatcher)

    }

    /**
     * 选择城市
     */
    private fun showPickerView() {// 弹出选择器
        // Joins the chosen province text, city and area with no separator, e.g. picks 0,1,2 give
        // options1Items[0].getPickerViewText() + options2Items[0][1] + options3Items[0][1][2];
        // each part becomes "" when its list is empty.
        val pvOptions: OptionsPickerView<Any> =
            OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
                //返回的分别是三个级别的选中位置
                val tx =
                    (if (options1Items.isNotEmpty()) options1Items[options1].getPickerViewText() else "") +
                            (if (options2Items.size > 0
                                && options2Items[options1].size > 0
                            ) options2Items[options1][options2]
                            else "") +
                            if (options2Items.size > 0
                                && options3Items[options1].size > 0 && options3Items[options1][options2].size > 0
                            ) options3Items[options1][options2][options3]
                            else ""
                //选中地区
                findViewById<TextView>(R.id.tvShopAddress).text = tx
                // The argument is null because the watcher reads the views directly and ignores
                // it.
                recipientWatcher.afterTextChanged(null)
            })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build<Any>()
        // The three lists must stay index-aligned: options2Items[i] holds province i's cities and
        // options3Items[i][c] holds the areas of city c.
        pvOptions?.setPicker(options1Items, options2Items, options3Items) //三级选择器
        pvOptions?.show()
    }

    /**
     * Assigned in initView; the picker that uses it can only open from a click after that.
     */
    private lateinit var recipientWatcher: TextWatcher

    private var options1Items: MutableList<JsonBean> = ArrayList()
    private val options2Items = ArrayList<ArrayList<String>>()
    private val options3Items = ArrayList<ArrayList<ArrayList<String>>>()

    /**
     * Runs on the worker thread and fills the three picker lists in province order, then reports
     * through the Handler so isLoaded is set on the main thread.
     */
    fun initJsonData() {//解析数据

        val jsonBean: MutableList<JsonBean> = parseData(GsonUtil.getJson(this, "province.json"))
        //用 Gson 直接转成实体
        /**
         * 添加一级
         */
        options1Items = jsonBean
        /**
         * 添加二级
         */
        for (i in jsonBean.indices) { //遍历一级省
            // Names of this province's cities, one per entry in jsonBean[i].city.
            val cityList: ArrayList<String> = ArrayList()//二级
            // One area list per city, at the same index as the city in cityList.
            val province_AreaList =
                ArrayList<ArrayList<String>>()
            //province_AreaList 集合存放该省各城市的“地区”列表数据
            for (c in 0 until jsonBean[i].city.size) { //遍历二级
                val cityName: String = jsonBean[i].city[c].name
                cityList.add(cityName) //添加城市
                val city_AreaList = ArrayList<String>()
                //该二级的三级，地区集合
                city_AreaList.addAll(jsonBean[i].city[c].area)
                province_AreaList.add(city_AreaList) //添加该城市所属地区数据
            }
            // Added once per province, in order, which keeps index i aligned with options1Items.
            options2Items.add(cityList)
            options3Items.add(province_AreaList)
        }
        // Also sent after a parse failure; the lists then hold only the provinces parsed before
        // the error.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS)
    }

    /**
     * Parses the JSON array one element at a time; on any exception it keeps the entries parsed so
     * far and posts MSG_LOAD_FAILED.
     */
    private fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity: JsonBean = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED)
        }
        return detail
    }

    /**
     * Becomes true only when the Handler receives MSG_LOAD_SUCCESS, which gates showPickerView.
     */
    private var isLoaded = false

    /**
     * Message codes for the Handler below: start loading, loading finished, parse failed.
     */
    private val MSG_LOAD_DATA = 1
    private val MSG_LOAD_SUCCESS = 2
    private val MSG_LOAD_FAILED = 3
    /**
     * Set once and never cleared, so the data is parsed at most once per activity instance.
     */
    private var thread: Thread? = null

    /**
     * The no-argument Handler binds to the thread that builds the activity, so the worker's
     * messages and the toasts run on that thread.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_LOAD_DATA ->                         // 写子线程中的操作,解析省市区数据
                    if (thread == null) { //如果已创建就不再重新创建子线程了
                        thread = Thread {
                            // 子线程中解析省市区数据
                            initJsonData()
                        }.apply {
                            start()
                        }
                    }
                MSG_LOAD_SUCCESS -> isLoaded = true
                MSG_LOAD_FAILED -> Toast.makeText(
                    mContext,
                    "Parse Failed",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending messages so a late success or failure message is not handled after
        // destroy; the worker thread keeps running.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun doBusiness() {
    }

    /**
     * Order quantity, starting at 1 and kept within 1..100 by the plus and minus buttons.
     */
    private var num = 1
}
