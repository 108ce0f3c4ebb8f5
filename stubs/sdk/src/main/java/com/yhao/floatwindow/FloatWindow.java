// Replacement for FloatWindow (not served): floating windows over the app, made with
// FloatWindow.with(context)...build() and found again by tag with get(). See FloatWindowImpl.
package com.yhao.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FloatWindow {
    private static final String DEFAULT_TAG = "default_float_window_tag";
    private static final Map<String, IFloatWindow> WINDOWS = new HashMap<>();

    private FloatWindow() {
    }

    public static B with(Context context) {
        return new B(context.getApplicationContext());
    }

    public static IFloatWindow get() {
        return get(DEFAULT_TAG);
    }

    public static IFloatWindow get(String tag) {
        return WINDOWS.get(tag);
    }

    /** Removes the window from the screen and forgets it. */
    public static void destroy() {
        destroy(DEFAULT_TAG);
    }

    public static void destroy(String tag) {
        IFloatWindow window = WINDOWS.remove(tag);
        if (window != null) window.dismiss();
    }

    public static class B {
        final Context context;
        View view;
        int width = -2;
        int height = -2;
        int x;
        int y;
        boolean desktopShow;
        ViewStateListener viewStateListener;
        String tag = DEFAULT_TAG;

        B(Context context) {
            this.context = context;
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        public B setView(int layoutId) {
            this.view = LayoutInflater.from(context).inflate(layoutId, null);
            return this;
        }

        /** Width in pixels; the default wraps the view. */
        public B setWidth(int width) {
            this.width = width;
            return this;
        }

        public B setHeight(int height) {
            this.height = height;
            return this;
        }

        /** Start position from the screen's left edge, in pixels. */
        public B setX(int x) {
            this.x = x;
            return this;
        }

        public B setY(int y) {
            this.y = y;
            return this;
        }

        /**
         * True keeps the window on screen while the app is in the background; that needs the
         * overlay permission. Without it the window shows only over the app's own activities.
         */
        public B setDesktopShow(boolean desktopShow) {
            this.desktopShow = desktopShow;
            return this;
        }

        public B setViewStateListener(ViewStateListener listener) {
            this.viewStateListener = listener;
            return this;
        }

        public B setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Makes the window and shows it. A window with the same tag must be destroyed first.
         */
        public void build() {
            if (WINDOWS.containsKey(tag)) {
                throw new IllegalArgumentException("a floating window with tag " + tag + " exists; destroy it first");
            }
            if (view == null) throw new IllegalArgumentException("no view set for the floating window");
            IFloatWindow window = new FloatWindowImpl(this);
            WINDOWS.put(tag, window);
            window.show();
        }
    }
}
