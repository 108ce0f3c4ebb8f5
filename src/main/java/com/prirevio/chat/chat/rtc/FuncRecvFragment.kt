/*
 * Shows the incoming-call buttons and reports the user's choice to SingleChatService. Reject
 * reports "reject", disables both buttons and sets the host activity's status text. Two seconds
 * later it finishes the activity and stops the service. Agree reports "agree" and sets the status
 * text, leaving the activity open. For RtcCallType.STATUS_RECV_VIDEO the agree button gets a video
 * icon.
 */
package com.prirevio.chat.chat.rtc

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prirevio.chat.R
import com.prirevio.core.base.BaseFragment

class FuncRecvFragment : BaseFragment() {

    override fun bindView(): Int {
        return R.layout.fragment_func_recv
    }

    override fun onFirstView() {
        super.onFirstView()
        requireView().findViewById<TextView>(R.id.rejectV).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                SingleChatService.click(mContext!! as Activity,"reject")
                val ll_click = requireView().findViewById<LinearLayout>(R.id.ll_click)
                // Blocking descendant focus on ll_click does not stop clicks, which is why both
                // buttons are also disabled below so a second tap cannot send another event.
                ll_click.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                view.alpha=0.5f
                view.isEnabled=false
                requireView().findViewById<TextView>(R.id.agreeV).isEnabled=false
                mContext?.findViewById<TextView>(R.id.statusV)?.setText("取消通话中...")
                // The 2000 ms delay leaves the status text on screen before finish(); stop then
                // uses mContext, which the !! requires to still be set when the delay ends.
                Handler(Looper.getMainLooper()).postDelayed({
                    mContext?.finish()
                    SingleChatService.stop(mContext!! as Activity)
                },2000)

            }

        })
        if (currentStatus==RtcCallType.STATUS_RECV_VIDEO){
            val agreeV= requireView().findViewById<TextView>(R.id.agreeV)
            val drawable:Drawable? = ContextCompat.getDrawable(mContext!!, R.drawable.ic_chat_video_agree)
            // setCompoundDrawables needs explicit bounds, so they are set to the drawable's
            // minimum size; the icon goes in the top slot.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            agreeV.setCompoundDrawables(null, drawable, null, null)
        }
        requireView().findViewById<TextView>(R.id.agreeV).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                SingleChatService.click(mContext!! as Activity,"agree")
                val ll_click = requireView().findViewById<LinearLayout>(R.id.ll_click)
                ll_click.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                view.alpha=0.5f
                mContext?.findViewById<TextView>(R.id.statusV)?.setText("连接中...")
            }

        })
    }
}
