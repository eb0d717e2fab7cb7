package com.bravaren.bayanstube;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that shows the Dailymotion player page for one video. The player page needs JavaScript,
 * which every constructor enables.
 */
public class DMWebVideoView extends WebView {

    private boolean autoPlay;

    public DMWebVideoView(Context context) {
        super(context);
        init();
    }

    public DMWebVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DMWebVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Applies to the next setVideoId call, not to a page already loaded.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Loads the embed page for the given Dailymotion video id, e.g. "x7abc" loads
     * https://www.dailymotion.com/embed/video/x7abc, with "?autoplay=1" when auto play is on.
     */
    public void setVideoId(String videoId) {
        loadUrl("https://www.dailymotion.com/embed/video/" + videoId + (autoPlay ? "?autoplay=1" : ""));
    }
}
