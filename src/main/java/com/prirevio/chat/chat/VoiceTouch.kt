/*
 * Turns a press-and-hold on an ImageView into a voice recording capped at 60 seconds. ACTION_DOWN
 * starts a MediaRecorder writing an AMR file, plus a CountDownTimer that drives the elapsed-time
 * text and the progress bar. ACTION_MOVE arms or disarms cancellation by how far the finger has
 * moved from where it went down. ACTION_UP stops the recorder and either sends the file with its
 * length in whole seconds or shows a too-short or cancelled toast. The recorder, timer, current
 * file and cancel flag are shared by the touch handler, the timer callbacks and releaseAudio,
 * which runs before any take is sent or dropped.
 */
package com.prirevio.chat.chat

import android.app.Activity
import android.media.MediaRecorder
import android.os.CountDownTimer
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each event branch casts v to ImageView for updateView, so the listener must be attached to an
 * ImageView; a non-null currentActivity is cast to BaseActivity on ACTION_UP.
 */
class VoiceTouch(
    private val currentActivity: Activity?,
    private val progressBar: ProgressBar,
    private val ivCancel: ImageView,
    private val tvBot: TextView,
    private val tvTop: TextView,
    private val onStart: () -> Unit,
    private val onSendVoice: (file: File, second: Int) -> Unit,
    private val onCancel: () -> Unit
) : View.OnTouchListener {
    //录音
    private var mmedio: MediaRecorder? = null
    /**
     * Set to a new file by each startRecord; ACTION_UP treats null as no take to send, and
     * onFinish clears it after handing the file on.
     */
    private var soundFile: File? = null
    /**
     * Finger position at ACTION_DOWN in the view's own coordinates; offsetX and offsetY hold the
     * latest ACTION_MOVE position, and getDistance compares the two.
     */
    private var startX = 0f
    private var startY = 0f
    private var offsetX = 0f
    private var offsetY = 0f
    /**
     * Wall-clock millis at ACTION_DOWN, used by ACTION_UP to work out the take's length.
     */
    private var downCurrent = 0L
    /**
     * True while the finger is beyond the cancel distance; ACTION_DOWN resets it.
     */
    private var isCancel = false

    /**
     * Pattern for the elapsed-time label written on each timer tick.
     */
    private val simpleDateFormat = SimpleDateFormat("mm:ss", Locale.CHINA)
    private var countDownTimer: CountDownTimer? = null

    private fun refreshView() {
        tvTop.text = "00:00"
        // The timer counts down from 60000 ms in 1000 ms steps, so l is the time left and 60000 -
        // l the time elapsed: with l = 55000, l2 = 5000 and the progress bar is set to 5.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(l: Long) {
                val l2 = 60000 - l
                tvTop.text = simpleDateFormat.format(Date(l2))
                progressBar.progress = (l2 / 1000).toInt()
                progressBar.visibility = View.VISIBLE
            }

            // At the 60 s limit the recording is stopped and sent with a fixed length of 60.
            // soundFile is cleared so the later release does not send this take again. soundFile
            // must be non-null here, or the !! throws.
            override fun onFinish() {
                isCancel = true
                releaseAudio()
                val file = soundFile!!
                soundFile = null
                onSendVoice(file, 60)
                onCancel()
            }
        }
        countDownTimer!!.start()
    }

    private fun startRecord() {
        // A recorder is built only when none exists; releaseAudio nulls it, so each press normally
        // gets a fresh one. Source, output format and encoder are set in the order MediaRecorder
        // requires before setOutputFile and prepare.
        if (mmedio == null) {
            mmedio = MediaRecorder()
            mmedio!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            mmedio!!.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
            mmedio!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        }
        try {
            // Names come from the current millis, so each take gets its own file in
            // HttpRetro.cacheDir.
            soundFile = File(HttpRetro.cacheDir, System.currentTimeMillis().toString() + "-sound.amr")
            if (soundFile!!.exists()) {
                Log.d("chat_ui", "delete" + soundFile!!.delete())
            }
            mmedio!!.setOutputFile(soundFile!!.absolutePath)
            Log.d("chat_ui", "createNewFile" + soundFile!!.createNewFile())
            // prepare must follow setOutputFile and precede start; if any step throws, the
            // exception is only printed, onStart is not called, and soundFile still points at the
            // new file.
            mmedio!!.prepare()
            mmedio!!.start()
            onStart()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * State 0 is idle, 1 is recording with the cancel hint, and 2 is recording with cancel armed,
     * where ivCancel is hidden and the hint text changes. Any other value changes nothing.
     */
    private fun updateView(state: Int, ivAudio: ImageView) {
        when (state) {
            0 -> {
                ivAudio.setImageResource(R.drawable.ic_icon_chat_voice_large)
                progressBar.visibility = View.INVISIBLE
                ivCancel.visibility = View.INVISIBLE
                tvBot.visibility = View.INVISIBLE
                tvTop.text = "请按住说话"
            }
            1 -> {
                progressBar.visibility = View.VISIBLE
                ivCancel.visibility = View.VISIBLE
                tvBot.visibility = View.VISIBLE
                ivAudio.setImageResource(R.drawable.ic_icon_chat_voice_large_1)
                tvBot.text = "向右滑动取消发送"
            }
            2 -> {
                progressBar.visibility = View.VISIBLE
                ivCancel.visibility = View.INVISIBLE
                tvBot.visibility = View.VISIBLE
                ivAudio.setImageResource(R.drawable.ic_icon_chat_voice_large_1)
                tvBot.text = "松开取消发送"
            }
        }
    }

    /**
     * Straight-line distance in pixels between the down point and the latest move point; for
     * example, a move of 132 across and 176 down gives exactly 220.
     */
    private fun getDistance(): Double {
        return Math.sqrt(
            Math.pow((startX - offsetX).toDouble(), 2.0) + Math.pow((startY - offsetY).toDouble(), 2.0)
        )
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isCancel = false
                downCurrent = System.currentTimeMillis()
                startX = event.x
                startY = event.y
                updateView(1, v as ImageView)
                startRecord()
                refreshView()
            }
            MotionEvent.ACTION_MOVE -> {
                offsetX = event.x
                offsetY = event.y
                // The check is strict, so the 220 example above stays uncancelled; moving back
                // inside the radius disarms cancel again.
                if (getDistance() > 220) {
                    isCancel = true
                    updateView(2, v as ImageView)
                } else {
                    isCancel = false
                    updateView(1, v as ImageView)
                }
            }
            MotionEvent.ACTION_UP -> {
                // No file means no take was started, so the UI is reset and false is returned.
                if (soundFile == null) {
                    updateView(0, v as ImageView)
                    return false
                }
                // Stops the timer and the recorder first, so nothing more is written and onFinish
                // cannot send the same take.
                releaseAudio()
                // When the owning activity is in the background, the take is dropped without a
                // toast or a send.
                if (currentActivity != null && !(currentActivity as BaseActivity).isForeground) {
                    updateView(0, v as ImageView)
                    return true
                }
                // Integer division truncates: a 1999 ms hold gives 1 second, while a 999 ms hold
                // gives 0 and the too-short toast.
                val round = (System.currentTimeMillis() - downCurrent) / 1000
                if (round.toInt() < 1) {
                    Toast.makeText(v.context, "说话时间太短", Toast.LENGTH_SHORT).show()
                } else {
                    if (isCancel) {
                        Toast.makeText(v.context, "已取消", Toast.LENGTH_SHORT).show()
                    } else {
                        // The length passed on is the truncated whole seconds computed above.
                        onSendVoice(soundFile!!, round.toInt())
                    }
                }
                updateView(0, v as ImageView)
            }
            // A cancelled gesture stops recording and resets the UI without sending anything.
            MotionEvent.ACTION_CANCEL -> {
                releaseAudio()
                updateView(0, v as ImageView)
            }
            else -> {
            }
        }
        // Returning true, including for ACTION_DOWN, keeps the view receiving the rest of the
        // gesture.
        return true
    }

    /**
     * The timer is cancelled first so onFinish cannot fire after the release. stop() throws if the
     * recorder never started or captured no data; that exception is caught, and release() and the
     * null reset still run.
     */
    fun releaseAudio() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
        try {
            if (mmedio != null) {
                mmedio!!.setOnErrorListener(null)
                mmedio!!.setOnInfoListener(null)
                mmedio!!.setPreviewDisplay(null)
                try {
                    mmedio!!.stop()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mmedio!!.release()
                mmedio = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
