/*
 * Shows the cancel button for an outgoing call. A tap reports "cancel" to SingleChatService,
 * disables and dims the button, and sets the activity's status text. After 2000 ms it finishes the
 * activity and stops the service.
 */
package com.prirevio.chat.chat.rtc

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.prirevio.chat.R
import com.prirevio.core.base.BaseFragment

class FuncStartFragment : BaseFragment() {

    override fun bindView(): Int {
        return R.layout.fragment_func_start
    }

    override fun onFirstView() {
        super.onFirstView()
        requireView().findViewById<TextView>(R.id.cancelV).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                SingleChatService.click(mContext!! as Activity,"cancel")
                view.isEnabled=false
                view.alpha=0.5f
                mContext?.findViewById<TextView>(R.id.statusV)?.setText("取消通话中...")
                // stop runs after finish() in the delayed block and relies on mContext still being
                // non-null then, as the !! requires.
                Handler(Looper.getMainLooper()).postDelayed({
                    mContext?.finish()
                    SingleChatService.stop(mContext!! as Activity)
                },2000)
            }

        })
    }
}
