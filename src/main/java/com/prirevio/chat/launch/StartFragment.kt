/*
 * Renders one intro slide for the launch pager. getInstance stores the page index in the fragment
 * arguments under "activity_intent_single_data". onFirstView reads that index back to pick the
 * image, title and description.
 */
package com.prirevio.chat.launch

import android.app.Activity
import android.os.Bundle

import com.prirevio.chat.R
import com.prirevio.core.base.BaseFragment
import com.prirevio.core.glide.GlideLoader

import kotlinx.android.synthetic.main.fragment_start.*

class StartFragment : BaseFragment() {

    override fun bindView(): Int = R.layout.fragment_start

    fun getInstance(position: Int): StartFragment {
        val fragment = StartFragment()
        val bundle = Bundle()
        bundle.putInt("activity_intent_single_data",  position)
        fragment.arguments = bundle
        return fragment
    }

    override fun onFirstView() {
        super.onFirstView()
        // This is null when the fragment has no arguments. A null value, or any index outside 0 to
        // 3, matches no branch, so the views keep their layout defaults.
        val position = arguments?.getInt("activity_intent_single_data")
        if(position == 0){
            GlideLoader.loadRes(mContext as Activity, R.mipmap.ic_1, ivStart)
            tvTitle.text = "讯息秒达"
            tvDesc.text = "安全、隐私的即时通讯"
        }else if(position == 1){
            GlideLoader.loadRes(mContext as Activity, R.mipmap.ic_2, ivStart)
            tvTitle.text = "阅后即焚"
            tvDesc.text = "随看随删，不留下一丝痕迹"
        }else if(position == 2){
            GlideLoader.loadRes(mContext as Activity, R.mipmap.ic_3, ivStart)
            tvTitle.text = "消息同步"
            tvDesc.text = "PC、移动端同步在线"
        }else if(position == 3){
            GlideLoader.loadRes(mContext as Activity, R.mipmap.ic_4, ivStart)
            tvTitle.text = "高效安全"
            tvDesc.text = "保护商务与休闲谈话"
        }
    }

}
