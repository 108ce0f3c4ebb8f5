/*
 * Sets a four-column GridLayoutManager when the view is created, so layouts and callers need only
 * an adapter.
 */
package com.prirevio.core.view.rv

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView laid out as a four-column grid.
 */
class GridRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    init {
        layoutManager = GridLayoutManager(context, 4)
    }
}
