/*
 * Keeps an app-wide stack of live activities that callers push when one starts and pop when it
 * ends, and offers ways to finish one, several or all of them. The last element added counts as
 * the current activity. Some lookups match by class, others by the class name or by the simple
 * name parsed from the current activity's toString. Some finish methods also drop entries from the
 * stack, while others only call finish and leave the stack unchanged.
 */
package com.prirevio.core.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context

import java.util.ArrayList
import java.util.Stack

object AppManager {
    //Activity堆
    private val activityStack = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * Returns the most recently added activity, or null when the stack is empty.
     */
    val currentActivity: Activity?
        get() {
            var activity: Activity? = null
            if (activityStack.size > 0) {
                activity = activityStack.lastElement()
            }
            return activity
        }
    /**
     * Null is ignored, and the activity is dropped from the stack without being finished.
     */
    fun removeActivity(activity: Activity?) {
        if (activity != null) {
            activityStack.remove(activity)
        }
    }
    /**
     * The activity is finished and dropped only when it is tracked, so an untracked activity is
     * left running.
     */
    fun finishActivity(activity: Activity) {
        if (activityStack.contains(activity)) {
            activity.finish()
            activityStack.remove(activity)
        }
    }
    /**
     * 结束指定类名的Activity
     */
    fun finishActivity(cls: Class<*>) {
        // Scans from the oldest entry and stops at the first match, so only one instance of cls is
        // finished.
        var i = 0
        val size = activityStack.size
        while (i < size) {
            val activity = activityStack[i]
            if (activity.javaClass == cls) {
                finishActivity(activity)
                break
            }
            i++
        }
    }

    fun finishActivity(cls: Class<*>, mActivity: Activity?) {
        // mActivity is taken out before the search so it cannot be the match itself. It is pushed
        // back only when no match is found, and if mActivity is null at that point a
        // NullPointerException is raised.
        removeActivity(mActivity)
        for (activity in activityStack) {
            if (activity.javaClass == cls) {
                finishActivity(activity)
                return
            }
        }
        mActivity?.let { addActivity(it) } ?: throw NullPointerException()
    }

    /**
     * 结束指定类名的Activity
     */
    fun finishEqualActivity(actCls: Class<out Activity?>) {
        // Matches by class name, and the loop bound stops before the top element, so the topmost
        // entry is never checked. Matched activities are finished but stay in the stack.
        for (i in 0 until activityStack.size - 1) {
            val activity = activityStack[i]
            if (actCls.name == activity.javaClass.name) {
                activity.finish()
            }
        }
    }

    /**
     * 结束指定类以上的Activity
     */
    fun finishToActivity(actCls: Class<out Activity?>, isIncludeSelf: Boolean): Boolean {
        val buffer = ArrayList<Activity?>()
        var isCondition = false
        // Walks down from the top to the first activity of actCls, collecting those above it, and
        // the top one is collected only when isIncludeSelf is true. For example, with stack [A, B,
        // C, D], actCls B and isIncludeSelf false, only C is collected.
        for (i in activityStack.indices.reversed()) {
            val activity = activityStack[i]
            if (activity.javaClass.name == actCls.name) {
                isCondition = true
                break
            }
            if (i == activityStack.size - 1 && isIncludeSelf) {
                buffer.add(activity)
            } else if (i != activityStack.size - 1) {
                buffer.add(activity)
            }
        }
        // Returns false with nothing finished when actCls is not in the stack. Collected
        // activities are finished but are not removed from it.
        if (!isCondition) {
            return false
        }
        for (activity in buffer) {
            activity!!.finish()
        }
        return true
    }

    /**
     * 将已返回首页之外的其它Activity全部finish掉
     */
    fun finishHomeActivity() {
        if (activityStack.size > 0) {
            // Runs only when the top activity's simple name is HomeAc. That activity is kept, and
            // every activity below it is finished and dropped.
            if (isSimpleActivity("HomeAc")) {
                val activity: Activity? = activityStack[activityStack.size - 1]
                activityStack.remove(activity)
                for (i in 0 until activityStack.size) {
                    activityStack[i].finish()
                }
                activityStack.clear()
                activityStack.add(activity!!)
            }
        }
    }

    /**
     * 判断当前的Activity类名
     */
    fun isSimpleActivity(activityName: String): Boolean {
        try {
            // Parses the default toString form, so com.x.HomeAc@1a2b gives HomeAc. A null current
            // activity gives "null", and any exception returns false.
            val simpleName = currentActivity.toString()
            val s1 = simpleName.substring(
                simpleName.lastIndexOf(".") + 1
            ).split("@".toRegex()).toTypedArray()
            if (activityName == s1[0]) {
                return true
            }
        } catch (ignored: Exception) {
        }
        return false
    }

    /**
     * 应用程序退出, 不保存程序运行状态
     */
    fun appExit(context: Context) {
        // Finishes and clears every tracked activity, asks the system to kill this package's
        // background processes, then ends the VM. Any exception is swallowed.
        try {
            finishAllActivity()
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.killBackgroundProcesses(context.packageName)
            System.exit(0)
        } catch (ignored: Exception) {
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        // Finishes each tracked activity, then empties the stack.
        for (i in 0 until activityStack.size) {
            if (null != activityStack[i]) {
                activityStack[i].finish()
            }
        }
        activityStack.clear()
    }
}
