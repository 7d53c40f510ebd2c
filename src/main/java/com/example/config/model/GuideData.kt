package com.example.config.model

import java.io.Serializable

/**
 * Serializable so it can be stored or passed whole; prices and coin counts stay text.
 */
data class GuideData(
    var defaultButtonText: String,  //默认的 buttonText
    var extraCoins: String,  //额外得币数量
    var recProductId: Int,  //推荐商品的id
    var subscript: String,  //角标
    var recProductPrice: String,  //推荐商品的原价格
    var title: String,  //标题
    var recButtonText: String  //推荐商品的 buttonText
) : Serializable {
}
