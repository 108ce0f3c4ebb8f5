// Replacement for FloatWindow (not served): a view added over the app with WindowManager. With the
// overlay permission it is an application-overlay window (also over other apps when desktopShow is
// set); without it the view is added to the window manager of the app's resumed activity and moves
// along as activities change. The view can be dragged; taps still reach it.
package com.yhao.floatwindow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

class FloatWindowImpl extends IFloatWindow {
    private final Context context;
    private final View view;
    private final DragFrame frame;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final boolean desktopShow;
    private final ViewStateListener listener;
    private final Application.ActivityLifecycleCallbacks callbacks;

    private boolean wanted;
    private WindowManager host;
    private Activity resumed;
    private int started;

    FloatWindowImpl(FloatWindow.B b) {
        context = b.context;
        view = b.view;
        desktopShow = b.desktopShow;
        listener = b.viewStateListener;
        frame = new DragFrame(context);
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        frame.addView(view, new FrameLayout.LayoutParams(b.width, b.height));
        params.width = b.width;
        params.height = b.height;
        params.x = b.x;
        params.y = b.y;
        params.gravity = Gravity.START | Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumed = activity;
                attach();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (resumed == activity) {
                    if (host == activity.getWindowManager()) detach();
                    resumed = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (started > 0 && --started == 0) {
                    if (listener != null) listener.onBackToDesktop();
                    if (!desktopShow) detach();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        if (context instanceof Application) ((Application) context).registerActivityLifecycleCallbacks(callbacks);
    }

    private boolean canOverlay() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Adds the view where it can be shown now, if it is wanted and not on screen. */
    private void attach() {
        if (!wanted || host != null) return;
        WindowManager wm;
        // The activity's window manager fills in its own token; a token from an earlier
        // activity must not stay.
        params.token = null;
        if (canOverlay()) {
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } else if (resumed != null) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            wm = resumed.getWindowManager();
        } else {
            return;
        }
        try {
            wm.addView(frame, params);
            host = wm;
        } catch (RuntimeException e) {
            // No window could be added now (no permission, activity going away); the next resumed
            // activity tries again.
        }
    }

    private void detach() {
        if (host == null) return;
        try {
            host.removeViewImmediate(frame);
        } catch (RuntimeException ignored) {
            // Already gone with its activity's window.
        }
        host = null;
    }

    @Override
    public void show() {
        if (wanted) return;
        wanted = true;
        attach();
        if (listener != null) listener.onShow();
    }

    @Override
    public void hide() {
        if (!wanted) return;
        wanted = false;
        detach();
        if (listener != null) listener.onHide();
    }

    @Override
    public boolean isShowing() {
        return wanted && host != null;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int getX() {
        return params.x;
    }

    @Override
    public int getY() {
        return params.y;
    }

    @Override
    public void updateX(int x) {
        params.x = x;
        relayout();
    }

    @Override
    public void updateY(int y) {
        params.y = y;
        relayout();
    }

    private void relayout() {
        if (host != null) host.updateViewLayout(frame, params);
    }

    @Override
    void dismiss() {
        wanted = false;
        detach();
        if (context instanceof Application) ((Application) context).unregisterActivityLifecycleCallbacks(callbacks);
        if (listener != null) listener.onDismiss();
    }

    /** Takes over a touch once it moves past the touch slop, and then drags the window. */
    private class DragFrame extends FrameLayout {
        private final int slop;
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean dragging;

        DragFrame(Context context) {
            super(context);
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && (Math.abs(ev.getRawX() - downX) > slop || Math.abs(ev.getRawY() - downY) > slop)) {
                        dragging = true;
                        // Here onMoveAnimStart and onMoveAnimEnd mark the start and end of a
                        // finger drag. The library calls them around the animation that moves a
                        // released window, and this stub runs no such animation: the window stays
                        // where it is dropped.
                        if (listener != null) listener.onMoveAnimStart();
                    }
                    return dragging;
                default:
                    return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    startX = params.x;
                    startY = params.y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    params.x = startX + (int) (ev.getRawX() - downX);
                    params.y = startY + (int) (ev.getRawY() - downY);
                    relayout();
                    if (listener != null) listener.onPositionUpdate(params.x, params.y);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging && listener != null) listener.onMoveAnimEnd();
                    dragging = false;
                    return true;
                default:
                    return true;
            }
        }
    }
}
