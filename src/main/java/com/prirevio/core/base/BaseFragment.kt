/*
 * Turns a fragment's lifecycle and user-visibility hint into two hooks for subclasses. onFirstView
 * runs once, when the fragment is first seen, and onResumeView reports changes between visible and
 * hidden. onViewCreated, setUserVisibleHint and onResume share rootView, isFirstVisible and
 * isFragmentVisible. onDestroy resets these flags, so a later use starts over.
 */
package com.prirevio.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

abstract class BaseFragment : Fragment() {

    var mContext: FragmentActivity? = null
    private var rootView: View? = null
    private var isFirstVisible: Boolean = false
    private var isFragmentVisible: Boolean = false
    private var isReuseView: Boolean = false

    /**
     * Called from both onCreate and onDestroy, so onFirstView can fire again after the fragment is
     * destroyed.
     */
    private fun initVariable() {
        isFirstVisible = true
        isFragmentVisible = false
        rootView = null
        isReuseView = true
    }

    protected abstract fun bindView(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(bindView(), container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVariable()
        mContext = activity
    }

    /**
     * setUserVisibleHint ignores hints that arrive before the view exists, so the initially
     * visible case is handled here, once, while rootView is still null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (rootView == null) {
            rootView = view
            if (userVisibleHint) {
                if (isFirstVisible) {
                    onFirstView()
                    isFirstVisible = false
                }
                onResumeView(true)
                isFragmentVisible = true
            }
        }
        if (isReuseView && rootView != null)
            return
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        initVariable()
    }

    /**
     * Repeats the last known visibility, so a page that is not shown gets onResumeView(false) on
     * resume.
     */
    override fun onResume() {
        super.onResume()
        onResumeView(isFragmentVisible)
    }

    /**
     * Hidden is reported only on a change from visible to hidden, so two false hints in a row call
     * onResumeView(false) just once.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (rootView == null)
            return
        if (isFirstVisible && isVisibleToUser) {
            onFirstView()
            isFirstVisible = false
        }
        when {
            isVisibleToUser -> {
                onResumeView(true)
                isFragmentVisible = true
            }
            isFragmentVisible -> {
                isFragmentVisible = false
                onResumeView(false)
            }
        }
    }

    /**
     * 首次可见时调用
     */
    open fun onFirstView() {

    }

    open fun onResumeView(isVisible: Boolean) {

    }

}
