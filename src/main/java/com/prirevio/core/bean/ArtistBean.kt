/*
 * An immutable record of one artist entry, with its title, content, main image, ids and author
 * name.
 */
package com.prirevio.core.bean

data class ArtistBean(
    val create_at : Int,
    val title : String,
    val content : String,
    val main_img : String,
    val artist_id : Int,
    val author_id : Int,
    val author_name : String
)
