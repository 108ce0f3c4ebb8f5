/*
 * Shows the control buttons for a video call and routes presses to shared call state in
 * SingleChatService's companion. The camera button flips viewState[2] between 0 and 1, asks engine
 * to switch cameras, then redraws itself through cameraTop. The hang-up button disables itself,
 * then finishes the host activity and stops the service 2000 ms later on the main looper.
 */
package com.prirevio.chat.chat.rtc

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prirevio.chat.R
import com.prirevio.chat.chat.rtc.SingleChatService.Companion.click
import com.prirevio.chat.chat.rtc.SingleChatService.Companion.engine
import com.prirevio.chat.chat.rtc.SingleChatService.Companion.viewState
import com.prirevio.core.base.BaseFragment

class FuncVideoFragment : BaseFragment() {
    override fun bindView() = R.layout.fragment_func_video

    override fun onFirstView() {
        super.onFirstView()
        // Drawn once on first view so the button starts from the stored flag rather than a layout
        // default.
        cameraTop()
        requireView().findViewById<TextView>(R.id.switchV).setOnClickListener {
            click(mContext!!,"switch")
            mContext?.findViewById<TextView>(R.id.statusV)?.text = "切换语音中..."
        }
        requireView().findViewById<TextView>(R.id.cancelV).setOnClickListener { view: View ->
            click(mContext!!,"finish")
            // Disabling and dimming blocks repeat hang-up presses during the 2000 ms wait.
            view.isEnabled = false
            view.alpha = 0.5f
            mContext?.findViewById<TextView>(R.id.statusV)?.text = "挂断通话中..."
            // Close the screen and stop the call after a short delay
            Handler(Looper.getMainLooper()).postDelayed({
                mContext?.finish()
                SingleChatService.stop(mContext!!)
            }, 2000)
        }
        requireView().findViewById<TextView>(R.id.cameraV).setOnClickListener{
            // Only 0 and 1 are flipped; any other value is left unchanged.
            if(viewState[2] == 1) viewState[2] = 0
            else if(viewState[2] == 0) viewState[2] = 1
            engine?.switchCamera()
            cameraTop()
        }
    }

    // viewState[2] selects the camera icon and alpha (0 = off, 1 = on)
    private fun cameraTop(){
        val drawable = ContextCompat.getDrawable(mContext!!, listOf(R.drawable.camera_off,R.drawable.camera_on)[viewState[2]])
        // Bounds are set by hand because setCompoundDrawables draws a drawable only with the
        // bounds already on it.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        requireView().findViewById<TextView>(R.id.cameraV).setCompoundDrawables(null, drawable, null, null)
        // cameraTop indexes two-element lists with the flag, so viewState[2] = 1 gives camera_on
        // at alpha 1.0, and 0 gives camera_off at 0.5.
        requireView().findViewById<TextView>(R.id.cameraV).alpha = listOf(0.5f,1.0f)[viewState[2]]
    }
}
