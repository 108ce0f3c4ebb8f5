// Replacement for FloatWindow (not served): told what a floating window does.
package com.yhao.floatwindow;

public interface ViewStateListener {
    /** The window was dragged to x, y (screen pixels). */
    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    /** The window was destroyed. */
    void onDismiss();

    /** A drag began. */
    void onMoveAnimStart();

    /** A drag ended. */
    void onMoveAnimEnd();

    /** No activity of the app is started any more. */
    void onBackToDesktop();
}
