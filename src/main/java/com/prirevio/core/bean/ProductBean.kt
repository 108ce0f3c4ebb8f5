/*
 * Every field has a default, so calling it with no arguments builds a complete sample product with
 * title, text, image, price and count.
 */
package com.prirevio.core.bean

data class ProductBean(
    val create_at: Int = 11,
    val title: String = "便携迷你除湿器",
    val content: String = "梅雨天多雨，迷你除湿器带来舒适体验",
    val main_img: String = "https://cdn2.jianshu.io/assets/default_avatar/10-e691107df16746d4a9f3fe9496fd1848.jpg",
    val product_id: Int = 1,
    val price: Double = 5.0,
    val count: Int = 1234
)
