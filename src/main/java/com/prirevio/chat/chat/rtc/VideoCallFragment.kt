/*
 * Shows an active video call. On first view it puts a local renderer in fl_local, bound to the
 * user's own chat_id. It also registers a remote listener on SingleChatService. For a nonzero uid,
 * that listener builds a remote renderer in fl_remote on the UI thread and makes fl_remote swap
 * its video with fl_local when tapped.
 */
package com.prirevio.chat.chat.rtc

import android.view.SurfaceView
import android.widget.FrameLayout
import androidx.core.view.get
import com.prirevio.chat.R
import com.prirevio.chat.chat.rtc.SingleChatService.Companion.engine
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseFragment
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas

class VideoCallFragment : BaseFragment() {

    override fun onFirstView() {
        super.onFirstView()

        // CreateRendererView may return null, and in that case no local preview is set up.
        val surfaceV = RtcEngine.CreateRendererView(mContext!!.baseContext)
        if (surfaceV != null) {
            // setZOrderMediaOverlay places this surface above other SurfaceViews in the window, so
            // the two renderers can overlap.
            surfaceV.setZOrderMediaOverlay(true)
            val localFL = requireView().findViewById<FrameLayout>(R.id.fl_local)
            localFL.addView(surfaceV)

            // Throws if MyApplication.self is null, and throws NumberFormatException if chat_id is
            // not an integer string.
            engine?.setupLocalVideo(VideoCanvas(surfaceV, VideoCanvas.RENDER_MODE_HIDDEN, MyApplication.self!!.chat_id.toInt()))

        }

        SingleChatService.addRemoteListener { uid: Int, channelId: String ->
            if (uid != 0) {
                // Views may only be changed on the UI thread, so all view work runs inside
                // runOnUiThread.
                mContext!!.runOnUiThread {
                    val mRemoteSurfaceView: SurfaceView? =
                        RtcEngine.CreateRendererView(mContext!!.baseContext)
                    if (mRemoteSurfaceView != null) {
                        mRemoteSurfaceView!!.setZOrderMediaOverlay(true)

                        // Clearing first keeps fl_remote to one child, so a repeated callback
                        // replaces the old renderer instead of stacking a new one on it.
                        requireView().findViewById<FrameLayout>(R.id.fl_remote)?.removeAllViews()
                        requireView().findViewById<FrameLayout>(R.id.fl_remote)
                            ?.addView(mRemoteSurfaceView)

                        engine?.setupRemoteVideo(
                            VideoCanvas(
                                mRemoteSurfaceView!!,
                                VideoCanvas.RENDER_MODE_HIDDEN,
                                channelId,
                                uid.toInt()
                            )
                        )

                        //切换布局
                        requireView().findViewById<FrameLayout>(R.id.fl_remote)?.setOnClickListener {
                            // get(0) throws if either frame is empty, so the swap depends on each
                            // frame holding one view.
                            var localView = requireView().findViewById<FrameLayout>(R.id.fl_local).get(0)
                            var remoteView = requireView().findViewById<FrameLayout>(R.id.fl_remote).get(0)
                            // Both views must be detached before they are added again, because
                            // adding a view that still has a parent throws.
                            requireView().findViewById<FrameLayout>(R.id.fl_local).removeAllViews()
                            requireView().findViewById<FrameLayout>(R.id.fl_remote).removeAllViews()
                            requireView().findViewById<FrameLayout>(R.id.fl_local).addView(remoteView)
                            requireView().findViewById<FrameLayout>(R.id.fl_remote).addView(localView)
                        }

                    }
                }
            }
        }


    }

    override fun bindView(): Int = R.layout.fragment_video_call

}
