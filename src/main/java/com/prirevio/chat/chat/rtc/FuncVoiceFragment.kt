/*
 * Shows the mute, speaker and hang-up buttons for a voice call, synced with shared flags in
 * SingleChatService's companion. viewState[0] holds mute and viewState[1] holds speakerphone, each
 * 0 or 1. A press flips its flag, pushes the matching setting to engine, then redraws the button
 * with muteTop or noiseTop. Those helpers pick the icon and alpha from two-element lists indexed
 * by the flag. Hang-up works as on the video screen: the button disables itself, then the activity
 * finishes and the service stops after 2000 ms.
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

class FuncVoiceFragment : BaseFragment() {
    override fun bindView() = R.layout.fragment_func_voice

    override fun onFirstView() {
        super.onFirstView()
        // Both buttons are drawn before the listeners are attached so their first look reflects
        // the stored flags.
        muteTop()
        noiseTop()
        requireView().findViewById<TextView>(R.id.muteV).setOnClickListener{
            // Flag 1 means muted: a press at 0 sets 1 and calls muteLocalAudioStream(true), and a
            // press at 1 reverses both.
            if(viewState[0] == 1) {
                viewState[0] = 0
                engine?.muteLocalAudioStream(false)
            }
            else if(viewState[0] == 0) {
                viewState[0] = 1
                engine?.muteLocalAudioStream(true)
            }
            muteTop()
        }
        requireView().findViewById<TextView>(R.id.speakV).setOnClickListener{
            // The flag and the speakerphone call change together, so the icon noiseTop draws
            // matches the audio route.
            if(viewState[1] == 1)  {
                viewState[1] = 0
                engine?.setEnableSpeakerphone(false)
            }
            else if(viewState[1] == 0)  {
                viewState[1] = 1
                engine?.setEnableSpeakerphone(true)
            }
            noiseTop()
        }
        requireView().findViewById<TextView>(R.id.cancelV).setOnClickListener { view: View ->
            click(mContext!!, "finish")
            // Disabling blocks repeat hang-up presses during the delay.
            view.isEnabled = false
            view.alpha = 0.5f
            mContext?.findViewById<TextView>(R.id.statusV)?.text = "挂断通话中..."
            // Close the screen and stop the call after a short delay
            Handler(Looper.getMainLooper()).postDelayed({
                mContext?.finish()
                SingleChatService.stop(mContext!!)
            }, 2000)
        }
    }

    // viewState[0] selects the mute icon and alpha (0 = off, 1 = on)
    private fun muteTop(){
        val drawable = ContextCompat.getDrawable(mContext!!, listOf(R.drawable.silence_off,R.drawable.silence_on)[viewState[0]])
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        requireView().findViewById<TextView>(R.id.muteV).setCompoundDrawables(null, drawable, null, null)
        requireView().findViewById<TextView>(R.id.muteV).alpha = listOf(0.5f,1.0f)[viewState[0]]
    }

    // viewState[1] selects the speaker icon and alpha (0 = off, 1 = on)
    private fun noiseTop(){
        val drawable = ContextCompat.getDrawable(mContext!!, listOf(R.drawable.speaker_off,R.drawable.speaker_on)[viewState[1]])
        // Bounds are set by hand because setCompoundDrawables draws only with bounds already on
        // the drawable.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        requireView().findViewById<TextView>(R.id.speakV).setCompoundDrawables(null, drawable, null, null)
        requireView().findViewById<TextView>(R.id.speakV).alpha = listOf(0.5f,1.0f)[viewState[1]]
    }
}
