package com.example.config

import android.graphics.drawable.Drawable
import app.constants.GameTypes
import app.constants.PrefKeys

object GameInfoHelper {
    
    /**
     * 根据游戏类型获取游戏 URL
     * @param type 游戏类型 (GameTypes.racer, GameTypes.greedy, GameTypes.lottery 或 null)
     * @return 游戏 URL，找不到则返回空字符串
     */
    fun getGameUrl(type: String?): String {
        val gameList = CommonConfig.getInstance().gameList
        
        // The first entry whose type equals the argument wins. A null type matches an entry whose
        // type is null. A missing list or entry gives "".
        return gameList?.find { item -> item.type == type }?.url ?: ""
    }

    /**
     * 根据游戏类型获取初始化 URI
     * @param type 游戏类型 (GameTypes.racer, GameTypes.greedy, GameTypes.lottery 或 null)
     * @return 初始化 URI，找不到则返回空字符串
     */
    fun getGameInitUri(type: String?): String {
        val gameList = CommonConfig.getInstance().gameList
        return gameList?.find { it.type == type }?.initUri ?: ""
    }


    /**
     * 根据游戏类型获取游戏图标
     * @param type 游戏类型 (GameTypes.racer, GameTypes.greedy, GameTypes.lottery 或 null)
     * @return 游戏图标 URL，找不到则返回空字符串
     */
    fun getGameIcon(type: String?): String {
        val gameList = CommonConfig.getInstance().gameList
        return gameList?.find { it.type == type }?.icon ?: ""
    }
    
    /**
     * 根据游戏类型获取老虎机入口图标资源ID
     * @param type 游戏类型 (GameTypes.racer, GameTypes.greedy, GameTypes.lottery 或 null)
     * @return 图标资源ID
     */
    fun getGameIconResId(type: String?): Int {
        return when (type) {
            GameTypes.getRacerType() -> R.drawable.icon_game_racer //赛车
            GameTypes.getGreedyType() -> R.drawable.icon_game_greedy // 宝石
            GameTypes.getLotteryType() -> R.drawable.feed_banner_lottery_game // 彩票
            else -> R.drawable.tiger_entrance_new // 默认老虎机图标
        }
    }
    
    /**
     * 根据游戏类型获取 Drawable
     * @param type 游戏类型 (GameTypes.racer, GameTypes.greedy, GameTypes.lottery 或 null)
     * @return Drawable 对象
     */
    fun getGameDrawable(type: String?): Drawable? {
        // Every type except racer and greedy, including lottery and null, gets the jackpot
        // drawable. getDrawable can return null.
        return when (type) {
            GameTypes.getRacerType() -> 
                AppManager.appContext.getDrawable(R.drawable.game_small_carrace)
            GameTypes.getGreedyType()  -> 
                AppManager.appContext.getDrawable(R.drawable.game_small_greedy)
            else -> 
                AppManager.appContext.getDrawable(R.drawable.game_small_jackpot)
        }
    }
    
    /**
     * 根据游戏类型获取滑動入口图标资源ID
     * @param type 游戏类型 (GameTypes.racer, GameTypes.greedy, GameTypes.lottery 或 null)
     * @return 图标资源ID
     */
    fun getGameIconRes(type: String?): Int {
        return when (type) {
            GameTypes.getRacerType() -> R.drawable.icon_game_center_racer
            GameTypes.getGreedyType() -> R.drawable.icon_game_center_greedy
            GameTypes.getLotteryType() -> R.drawable.feed_banner_lottery_game
            else -> R.drawable.tiger_center_entrance_new
        }
    }

    fun buildGameUrl(gameType: String?, needSendGift: String,webBlankCloseType: String,isParty: Boolean?,isPartyHost: Boolean?,partyId: Int?): String {
        // If no game matches, url is "" and the result is only the query string.
        var url = getGameUrl(gameType)
        val isGreedy = gameType == GameTypes.getGreedyType()
        // A null gameType is concatenated as "null", so the audio key becomes "null" + suffix. The
        // vconsole flag is sent as -1 when room status or the flag is missing. Null party values
        // are sent as empty strings rather than left out.
        val requestUrlParams = mapOf(
            RequestUrlBuilder.needSendGiftButton to needSendGift,
            RequestUrlBuilder.audioStatus to (MmkvPreferences.getDefault().getString(gameType + PrefKeys.getKeySuffix(), "") ?: ""),
            RequestUrlBuilder.callStatus to CommonConfig.getInstance().getFreeToken(),
            RequestUrlBuilder.showVconsole to (CommonConfig.getInstance().getRoomStatusData()?.isShowGameVconsole ?: -1).toString(),
            RequestUrlBuilder.blankClose to webBlankCloseType,
            RequestUrlBuilder.isParty to (isParty?.toString() ?: ""),
            RequestUrlBuilder.isPartyHost to (isPartyHost?.toString() ?: ""),
            RequestUrlBuilder.partyId to (partyId?.toString() ?: "")
        )
        // The query string begins with "?" only when the url has none yet, so an existing query is
        // extended.
        url += RequestUrlBuilder.buildQueryString(requestUrlParams.toMutableMap(), questionMark = !url.contains("?"))
        return url
    }

}
