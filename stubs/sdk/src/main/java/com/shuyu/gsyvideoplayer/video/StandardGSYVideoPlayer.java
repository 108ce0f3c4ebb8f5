// Stand-in for GSYVideoPlayer (not served; a renderer, no decoding): the player view with its
// title, back, fullscreen and start controls, a cover image and a bottom progress bar. Pressing
// start shows a notice that the video cannot be played here and reports onPlayError.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class StandardGSYVideoPlayer extends FrameLayout {
    private final FrameLayout thumbContainer;
    private final TextView notice;
    private final TextView titleTextView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private final ImageView startButton;
    private final ProgressBar bottomProgressBar;
    private View thumbImageView;
    private VideoAllCallBack videoAllCallBack;
    private String url;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);

        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        notice = new TextView(context);
        notice.setTextColor(Color.WHITE);
        notice.setGravity(Gravity.CENTER);
        notice.setVisibility(GONE);
        addView(notice, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        addView(backButton, new LayoutParams(size, size, Gravity.TOP | Gravity.START));

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, size, Gravity.TOP);
        titleParams.setMarginStart(size);
        addView(titleTextView, titleParams);

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(v -> showUnplayable());
        addView(startButton, new LayoutParams(size, size, Gravity.CENTER));

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(fullscreenButton, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));

        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(bottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (2 * context.getResources().getDisplayMetrics().density), Gravity.BOTTOM));
    }

    /**
     * Only keeps the URL and the title, and cacheWithPlay is ignored; the real player prepares the
     * source for playback here.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        titleTextView.setText(title);
        return true;
    }

    private void showUnplayable() {
        notice.setText("Video playback is not available here\n" + titleTextView.getText());
        notice.setVisibility(VISIBLE);
        startButton.setVisibility(GONE);
        if (videoAllCallBack != null) videoAllCallBack.onPlayError(url);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public View getStartButton() {
        return startButton;
    }

    public View getThumbImageView() {
        return thumbImageView;
    }

    /** The cover shown under the controls. */
    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        thumbImageView = view;
        if (view != null) thumbContainer.addView(view);
    }

    /**
     * Ignored in this stub, as are the other empty setters below; the real player applies these
     * display options.
     */
    public void setHideKey(boolean hideKey) {
    }

    public void setBottomProgressBarDrawable(Drawable drawable) {
        if (drawable != null) bottomProgressBar.setProgressDrawable(drawable);
    }

    public void setBottomShowProgressBarDrawable(Drawable drawable, Drawable thumb) {
    }

    public void setDismissControlTime(int dismissControlTime) {
    }

    public void setShowDragProgressTextOnSeekBar(boolean showDragProgressTextOnSeekBar) {
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.videoAllCallBack = callBack;
    }

    /**
     * Both pause and resume do nothing here, unlike the real player, which pauses and resumes its
     * playback.
     */
    public void onVideoPause() {
    }

    public void onVideoResume() {
    }
}
