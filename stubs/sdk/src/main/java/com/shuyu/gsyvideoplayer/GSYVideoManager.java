// Stand-in for GSYVideoPlayer (not served; a renderer, no decoding): the player manager. No player
// ever plays or goes fullscreen, so there is nothing to release or leave.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

public class GSYVideoManager {
    private GSYVideoManager() {
    }

    /**
     * Does nothing in this stub; the real GSYVideoManager releases the current player and its
     * media.
     */
    public static void releaseAllVideos() {
    }

    /** True when a fullscreen player was closed; the stand-in never goes fullscreen. */
    public static boolean backFromWindowFull(Context context) {
        return false;
    }
}
