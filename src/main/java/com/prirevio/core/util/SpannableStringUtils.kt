/*
 * Builds a SpannableStringBuilder from text, with an optional underline over all of it, in a
 * chained getBuilder(...).setUnderline().create() style.
 */
package com.prirevio.core.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan

object SpannableStringUtils {

    fun getBuilder(text: CharSequence): Builder = Builder(text)

    class Builder(private val text: CharSequence) {
        private var underline = false

        fun setUnderline(): Builder {
            underline = true
            return this
        }

        fun create(): SpannableStringBuilder {
            val builder = SpannableStringBuilder(text)
            // The span covers the full length; with EXCLUSIVE_EXCLUSIVE, text later inserted at
            // either end is not underlined.
            if (underline) builder.setSpan(UnderlineSpan(), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return builder
        }
    }
}
