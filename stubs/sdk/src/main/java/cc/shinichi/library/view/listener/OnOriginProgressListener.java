// Replacement for BigImageViewPager (not served): told about loading a full-size image. parentView
// is the page's progress view; progress is reported once, as 100, when the image has loaded.
package cc.shinichi.library.view.listener;

import android.view.View;

public interface OnOriginProgressListener {
    void progress(View parentView, int progress);

    void finish(View parentView);
}
