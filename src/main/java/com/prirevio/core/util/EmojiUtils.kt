/*
 * Maps numbered emoji to drawables and shows bracketed emoji tokens in text as inline images. A
 * table keyed 1 to 24 is filled once, when the object is first used. Each entry holds a code form
 * "[emoji_N]", a bracketed display name and two drawable ids. addFaceToEditText inserts an entry's
 * display name at the cursor and covers it with an image span. addFacesToTextView scans a whole
 * string, finds each bracketed token's entry by number or by display name, and also colors given
 * substrings.
 */
package com.prirevio.core.util

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.SparseArray
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.util.set
import com.prirevio.core.R
import java.util.regex.Pattern

object EmojiUtils {
    /**
     * Keyed by emoji number. SparseArray returns null for a missing key, and addFacesToTextView
     * relies on that to fall back to a search by display name.
     */
    var emojiBeanList = SparseArray<EmojiBean>()

    class EmojiBean(var name: String,
                    var newName: String,
                    var resId: Int,
                    var resIdLarge: Int)

    /**
     * Key N is always paired with the code "[emoji_N]", so the number parsed out of a code finds
     * its entry directly.
     */
    init {
        emojiBeanList[1] = EmojiBean("[emoji_1]", "[哭泣]", R.drawable.ic_emoji_1, R.drawable.ic_emoji_large_1)
        emojiBeanList[2] = EmojiBean("[emoji_2]", "[晕]", R.drawable.ic_emoji_2, R.drawable.ic_emoji_large_2)
        emojiBeanList[3] = EmojiBean("[emoji_3]", "[无奈]", R.drawable.ic_emoji_3, R.drawable.ic_emoji_large_3)
        emojiBeanList[4] = EmojiBean("[emoji_4]", "[流汗]", R.drawable.ic_emoji_4, R.drawable.ic_emoji_large_4)
        emojiBeanList[5] = EmojiBean("[emoji_5]", "[流泪]", R.drawable.ic_emoji_5, R.drawable.ic_emoji_large_5)
        emojiBeanList[6] = EmojiBean("[emoji_6]", "[大笑]", R.drawable.ic_emoji_6, R.drawable.ic_emoji_large_6)
        emojiBeanList[7] = EmojiBean("[emoji_7]", "[酷]", R.drawable.ic_emoji_7, R.drawable.ic_emoji_large_7)
        emojiBeanList[8] = EmojiBean("[emoji_8]", "[难过]", R.drawable.ic_emoji_8, R.drawable.ic_emoji_large_8)
        emojiBeanList[9] = EmojiBean("[emoji_9]", "[开心]", R.drawable.ic_emoji_9, R.drawable.ic_emoji_large_9)
        emojiBeanList[10] = EmojiBean("[emoji_10]", "[尴尬]", R.drawable.ic_emoji_10, R.drawable.ic_emoji_large_10)
        emojiBeanList[11] = EmojiBean("[emoji_11]", "[害羞]", R.drawable.ic_emoji_11, R.drawable.ic_emoji_large_11)
        emojiBeanList[12] = EmojiBean("[emoji_12]", "[喜悦]", R.drawable.ic_emoji_12, R.drawable.ic_emoji_large_12)
        emojiBeanList[13] = EmojiBean("[emoji_13]", "[笑哭]", R.drawable.ic_emoji_13, R.drawable.ic_emoji_large_13)
        emojiBeanList[14] = EmojiBean("[emoji_14]", "[微笑]", R.drawable.ic_emoji_14, R.drawable.ic_emoji_large_14)
        emojiBeanList[15] = EmojiBean("[emoji_15]", "[嬉笑]", R.drawable.ic_emoji_15, R.drawable.ic_emoji_large_15)
        emojiBeanList[16] = EmojiBean("[emoji_16]", "[生气]", R.drawable.ic_emoji_16, R.drawable.ic_emoji_large_16)
        emojiBeanList[17] = EmojiBean("[emoji_17]", "[别扭]", R.drawable.ic_emoji_17, R.drawable.ic_emoji_large_17)
        emojiBeanList[18] = EmojiBean("[emoji_18]", "[飞吻]", R.drawable.ic_emoji_18, R.drawable.ic_emoji_large_18)
        emojiBeanList[19] = EmojiBean("[emoji_19]", "[吐舌]", R.drawable.ic_emoji_19, R.drawable.ic_emoji_large_19)
        emojiBeanList[20] = EmojiBean("[emoji_20]", "[花痴]", R.drawable.ic_emoji_20, R.drawable.ic_emoji_large_20)
        emojiBeanList[21] = EmojiBean("[emoji_21]", "[可爱]", R.drawable.ic_emoji_21, R.drawable.ic_emoji_large_21)
        emojiBeanList[22] = EmojiBean("[emoji_22]", "[调皮]", R.drawable.ic_emoji_22, R.drawable.ic_emoji_large_22)
        emojiBeanList[23] = EmojiBean("[emoji_23]", "[衰]", R.drawable.ic_emoji_23, R.drawable.ic_emoji_large_23)
        emojiBeanList[24] = EmojiBean("[emoji_24]", "[闭嘴]", R.drawable.ic_emoji_24, R.drawable.ic_emoji_large_24)
    }

    /**
     * The id must be a key in the table. The text under the image stays the display name, so the
     * field's text keeps a form that addFacesToTextView can turn back into an image.
     */
    fun addFaceToEditText(context: Context, editText: EditText, id: Int) {
        val emojiName: String = emojiBeanList[id].newName
        val imageId = emojiBeanList[id].resId
        val index = editText.selectionStart
        // insert returns the field's own Editable, so the span below lands on the live text over
        // the range just inserted. For example, cursor 5 and a three-character name give the range
        // 5 to 8.
        val ss: Editable = editText.text.insert(index, emojiName)
        val drawable = ContextCompat.getDrawable(context, imageId)!!

        // 设置绘制范围
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val span = ImageSpan(drawable, emojiName, ImageSpan.ALIGN_BASELINE)
        // Exclusive at both ends, so characters typed right before or after the emoji do not join
        // the image span.
        ss.setSpan(span, index, index + emojiName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun addFacesToTextView(context: Context, textView: TextView?, str: String, matchList: List<String>? = null) {
        if (textView == null) {
            return
        }
        textView.text = ""
        var spannableString = SpannableStringBuilder(str)
        if (!matchList.isNullOrEmpty()) {
            for (match in matchList) {
                // Only the first occurrence of each entry is colored, because indexOf is called
                // once per entry.
                val index = str.indexOf(match)
                if (index >= 0) {
                    spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FC4443")), index, index + match.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
            }
        }
        // The match is lazy, so in "[a]x[b]" it yields "[a]" and "[b]" rather than one token that
        // spans both.
        val pattern = Pattern.compile("\\[(.*?)]")
        val matcher = pattern.matcher(str)
        var resId: Int
        while (matcher.find()) {
            val name = matcher.group()
            // Removes the closing bracket, so "[emoji_3]" becomes "[emoji_3". Then substring(7)
            // skips the seven characters of "[emoji_" and leaves "3".
            val filter = name.replace("]", "")
            // Stays 0 for display-name tokens and for numbers that fail to parse. No entry uses
            // key 0, so those tokens go to the name search below.
            var index = 0
            if (filter.startsWith("[emoji_")) {
                try {
                    index = Integer.parseInt(filter.substring(7))
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }

            val bean = emojiBeanList[index]
            if (null != bean) {
                resId = bean.resId
                // The span covers the whole token, from matcher.start() to matcher.end(), both
                // brackets included.
                spannableString.setSpan(if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ImageSpan(context, resId, DynamicDrawableSpan.ALIGN_BOTTOM)
                } else {
                    ImageSpan(context, resId)
                }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                // A linear scan that compares the full token, brackets included, with each display
                // name. A token that matches no name stays plain text.
                for (i in 0 until emojiBeanList.size()) {
                    val emojiRe = emojiBeanList.valueAt(i)
                    if (emojiRe.newName == name) {
                        resId = emojiRe.resId
                        spannableString.setSpan(
                            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ImageSpan(context, resId, DynamicDrawableSpan.ALIGN_BOTTOM)
                            } else {
                                ImageSpan(context, resId)
                            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }

        textView.setText(spannableString, TextView.BufferType.SPANNABLE)
    }
}
