/*
 * Holds one gift's send details: ids, counts, coin totals, source, cost currency and gift type.
 * Reading giftTypePack writes giftType as a side effect, so later reads of giftType also see the
 * lucky type.
 */
package com.example.config.model.liveroom

import app.constants.CoinKeys
import app.constants.GiftSource
import app.constants.GiftTypeKeys
import java.io.Serializable

class GiftMessage : Serializable {
    var id: Int = 0
    var coins: Int = 0
    var giftNum: Int = 0
    var giftName: String? = null
    var giftId: Int = 0
    var totalCoins: Int = 0
    var giftValues: Int = 0
    var storeNum: Int = 0
    var giftSource: String? = null//礼物来源
    var luckyComboTime: Int = 0 //幸运礼物combo时间
    var costType: String = CoinKeys.coins
    var giftType: String = GiftTypeKeys.normalType
    var realLuckyGiftIds: String = ""

    // Forces the lucky type when the gift comes from the pack source.
    val giftTypePack: String
        get() {
            // For any other source giftType is returned unchanged, whatever it holds.
            if(giftSource == GiftSource.pack){
                if(giftType != GiftTypeKeys.luckyType){
                    giftType = GiftTypeKeys.luckyType
                }
            }
            return giftType
        }
}
