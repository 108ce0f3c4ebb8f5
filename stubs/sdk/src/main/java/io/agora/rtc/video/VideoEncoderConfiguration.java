// Stand-in for the Agora RTC SDK (the real SDK is a network service): the video encoding settings, kept but
// not used since the stand-in encodes nothing.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    public static final VideoDimensions VD_240x240 = new VideoDimensions(240, 240);
    public static final int STANDARD_BITRATE = 0;

    public enum FRAME_RATE {
        FRAME_RATE_FPS_15
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_FIXED_PORTRAIT
    }

    public static class VideoDimensions {
        public final int width;
        public final int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public VideoDimensions dimensions;
    public FRAME_RATE frameRate;
    public int bitrate;
    public ORIENTATION_MODE orientationMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}
