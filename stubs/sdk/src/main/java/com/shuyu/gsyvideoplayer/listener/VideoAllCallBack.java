// Stand-in for GSYVideoPlayer (not served; no decoding): the player's event callback; the stand-in
// only ever reports that the video cannot play.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    /**
     * The only callback declared here; the real VideoAllCallBack also declares many others, such
     * as onPrepared and onClickStartIcon.
     */
    void onPlayError(String url, Object... objects);
}
