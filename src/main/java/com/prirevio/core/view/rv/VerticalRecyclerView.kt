/*
 * Sets a top-to-bottom LinearLayoutManager when the view is created; items are not reversed, so
 * the first item sits at the top.
 */
package com.prirevio.core.view.rv

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView laid out as a vertical list.
 */
class VerticalRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    init {
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
    }
}
