// Replacement for BigImageViewPager (not served): told when an image of the preview is long-pressed;
// true consumes the press.
package cc.shinichi.library.view.listener;

import android.app.Activity;
import android.view.View;

public interface OnBigImageLongClickListener {
    boolean onLongClick(Activity activity, View view, int position);
}
