/*
 * Looks up gifts in the account's gift lists and turns them into images, either bundled drawables
 * chosen by gift name or remote images fetched through CacheKeyGlideUrl with full disk caching.
 * getDrawableResId and findDrawableResId hold the same name-to-drawable table and differ only in
 * their fallback (laser_ball versus null), so the two must be edited together. loadGiftDrawable
 * uses that fallback to choose between local and remote, and remote bitmaps reach callers through
 * DrawableCallbackTarget. Gift animation files are looked up in the GIFMP4 folder from DirsUtils,
 * so DirsUtils.init must have run before those checks.
 */
package com.example.config

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import app.constants.AnimTypeKeys
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.example.config.model.gift.GiftModel
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * 礼物资源工具类
 */
object GiftImageLoader {
    /**
     * Exposes the singleton as a static field for Java callers; getInstance returns the same
     * object.
     */
    @JvmField
    val instance: GiftImageLoader = this

    fun getInstance(): GiftImageLoader = this

    /** 已缓存的礼物名称 */
    private val cachedGiftNames = ArrayList<String>()

    private val cache = ConcurrentHashMap<String, Any>()

    /**
     * 预加载所有礼物图片
     */
    fun preloadGiftImages() {
        // Does nothing when the gift list is null, and skips gifts with a null or empty imageUrl.
        // Each remaining gift is requested as a bitmap into a fresh PreloadTarget, so the only
        // lasting effect is filled caches.
        CommonConfig.AccountManager.getInstance().getGiftList()?.forEach { gift ->
            if (!gift.imageUrl.isNullOrEmpty()) {
                val url = CacheKeyGlideUrl(gift.imageUrl)
                val cacheKey = url.cacheKey
                ImageLoader2.with(AppManager.appContext)
                    .asBitmap()
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(PreloadTarget())
                // 注意：PreloadTarget 只触发缓存，不显示任何View
            }
        }
    }

    /** 仅用于预加载的空 Target */
    class PreloadTarget : CustomTarget<android.graphics.Bitmap>(
        Int.MIN_VALUE,
        Int.MIN_VALUE
    ) {
        /**
         * Both sizes are Int.MIN_VALUE, which Glide treats as SIZE_ORIGINAL, so the image is
         * decoded at its source size. The bitmap is dropped on arrival and stays reachable only
         * through the loader's caches.
         */
        override fun onResourceReady(resource: android.graphics.Bitmap, transition: com.bumptech.glide.request.transition.Transition<in android.graphics.Bitmap>?) {
            // 无需处理
        }

        /**
         * Nothing keeps a reference to the bitmap, so clearing needs no cleanup.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
            // 无需处理
        }
    }

    /**
     * 加载礼物图片到 ImageView，失败时显示本地图片
     */
    fun loadGiftImage(giftModel: GiftModel, imageView: ImageView) {
        // Tries the remote image first; if that fails, the bundled drawable chosen by name is
        // shown, which is laser_ball for any unlisted name.
        val url = CacheKeyGlideUrl(giftModel.imageUrl)
        ImageLoader2.with(AppManager.appContext)
            .load(url)
            .error(getDrawableResId(giftModel.name))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView)
    }

    /** 获取下载后的 mp4 文件路径 */
    fun getGiftFilePath(giftName: String): String {
        // Joins the gift name and the account's file suffix inside the GIFMP4 folder. Calling it
        // also creates that folder if it is absent.
        return "${DirsUtils.getDirPath("GIFMP4")}/${giftName}${CommonConfig.AccountManager.getInstance().getGiftFileSuffix()}"
    }

    /** 加载礼物图片为 Bitmap 回调 */
    fun loadBitmap(url: String, callBack: (Drawable) -> Unit) {
        // On success callBack gets the loaded bitmap and on failure it gets the laser_ball error
        // drawable. It gets the laser_ball placeholder again if the request is later cleared, so
        // callBack can run more than once per call.
        val cacheUrl = CacheKeyGlideUrl(url)
        val cacheKey = cacheUrl.cacheKey
        val imageLoader = ImageLoader2.with(AppManager.appContext)
        imageLoader
            .asBitmap()
            .load(cacheUrl)
            .placeholder(R.drawable.laser_ball)
            .error(R.drawable.laser_ball)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(DrawableCallbackTarget(callBack))
    }

    /** 礼物的 DrawableRes ID（如果找不到返回默认） */
    fun getDrawableResId(giftName: String?): Int {
        // Matches the name exactly against AnimTypeKeys values. A null or unlisted name falls to
        // laser_ball, which is also the laser ball gift's own drawable, so the result alone cannot
        // tell the two cases apart.
        return when (giftName) {
            AnimTypeKeys.getCrystalShoes() -> R.drawable.crystal_shoes
            AnimTypeKeys.getLaserBall() -> R.drawable.laser_ball
            AnimTypeKeys.getPenghua() -> R.drawable.penghua
            AnimTypeKeys.getRing() -> R.drawable.ring
            AnimTypeKeys.getCastle() -> R.drawable.castle
            AnimTypeKeys.getBieshu() -> R.drawable.bieshu
            AnimTypeKeys.getYacht() -> R.drawable.yacht
            AnimTypeKeys.getFerrari() -> R.drawable.ferrari

            AnimTypeKeys.getAirplane() -> R.drawable.gift_airplane
            AnimTypeKeys.getHeadwear() -> R.drawable.gift_headwear
            AnimTypeKeys.getHandbag() -> R.drawable.gift_handbag
            AnimTypeKeys.getBanana() -> R.drawable.gift_banana
            AnimTypeKeys.getCannon() -> R.drawable.gift_cannon
            AnimTypeKeys.getLampGold() -> R.drawable.gift_lamp_gold
            AnimTypeKeys.getLampSilver() -> R.drawable.gift_lamp_silver
            AnimTypeKeys.getLampCopper() -> R.drawable.gift_lamp_copper
            AnimTypeKeys.getSmallFlower() -> R.drawable.gift_small_flower
            AnimTypeKeys.getLollipop() -> R.drawable.gift_lollipop
            AnimTypeKeys.getLittleBear() -> R.drawable.gift_little_bear
            AnimTypeKeys.getCheerBeer() -> R.drawable.gift_cheer_beer
            AnimTypeKeys.getRolex() -> R.drawable.gift_rolex
            AnimTypeKeys.getWindChime() -> R.drawable.gift_wind_chime
            AnimTypeKeys.getMeteorShower() -> R.drawable.gift_meteor_shower
            AnimTypeKeys.getFerrisWheel() -> R.drawable.gift_ferris_wheel
            AnimTypeKeys.getWishingBottle() -> R.drawable.gift_wishing_bottle
            AnimTypeKeys.getFireworks() -> R.drawable.gift_fireworks
            AnimTypeKeys.getDonut() -> R.drawable.gift_donut
            AnimTypeKeys.getOctaveBox() -> R.drawable.gift_octave_box
            AnimTypeKeys.getKiss() -> R.drawable.gift_kiss
            AnimTypeKeys.getUndress() -> R.drawable.gift_undress
            AnimTypeKeys.getSecretShow() -> R.drawable.gift_secret_show
            AnimTypeKeys.getShower() -> R.drawable.gift_shower
            AnimTypeKeys.getDanceShow() -> R.drawable.gift_dance_show

            AnimTypeKeys.getSendHand() -> R.drawable.send_gift_hand
            AnimTypeKeys.getSendTie() -> R.drawable.send_gift_tie
            AnimTypeKeys.getSendRing() -> R.drawable.send_gift_ring
            AnimTypeKeys.getSendGameMachine() -> R.drawable.send_gift_game_machine
            AnimTypeKeys.getSendCrown() -> R.drawable.send_gift_crown
            AnimTypeKeys.getSendKiss() -> R.drawable.send_gift_kiss
            AnimTypeKeys.getSendFollow() -> R.drawable.send_gift_follow

            else -> R.drawable.laser_ball
        }
    }

    /** 按礼物 id 获取 DrawableRes ID（找不到返回 ferrari） */
    fun getDrawableResIdById(id: Long): Int {
        // The first gift with this id is mapped by its name. A null list or an id not in the list
        // gives ferrari, while a found gift with an unlisted name still gives laser_ball.
        CommonConfig.AccountManager.getInstance().getGiftList()
            ?.find { it.id == id }
            ?.let { return getDrawableResId(it.name) }
        return R.drawable.ferrari
    }

    /** 礼物的 DrawableRes ID（找不到返回 null） */
    fun findDrawableResId(giftName: String?): Int? {
        // Same table as getDrawableResId but returns null for null or unlisted names, so callers
        // can detect that no bundled drawable exists.
        return when (giftName) {
            AnimTypeKeys.getCrystalShoes() -> R.drawable.crystal_shoes
            AnimTypeKeys.getLaserBall() -> R.drawable.laser_ball
            AnimTypeKeys.getPenghua() -> R.drawable.penghua
            AnimTypeKeys.getRing() -> R.drawable.ring
            AnimTypeKeys.getCastle() -> R.drawable.castle
            AnimTypeKeys.getBieshu() -> R.drawable.bieshu
            AnimTypeKeys.getYacht() -> R.drawable.yacht
            AnimTypeKeys.getFerrari() -> R.drawable.ferrari

            AnimTypeKeys.getAirplane() -> R.drawable.gift_airplane
            AnimTypeKeys.getHeadwear() -> R.drawable.gift_headwear
            AnimTypeKeys.getHandbag() -> R.drawable.gift_handbag
            AnimTypeKeys.getBanana() -> R.drawable.gift_banana
            AnimTypeKeys.getCannon() -> R.drawable.gift_cannon
            AnimTypeKeys.getLampGold() -> R.drawable.gift_lamp_gold
            AnimTypeKeys.getLampSilver() -> R.drawable.gift_lamp_silver
            AnimTypeKeys.getLampCopper() -> R.drawable.gift_lamp_copper
            AnimTypeKeys.getSmallFlower() -> R.drawable.gift_small_flower
            AnimTypeKeys.getLollipop() -> R.drawable.gift_lollipop
            AnimTypeKeys.getLittleBear() -> R.drawable.gift_little_bear
            AnimTypeKeys.getCheerBeer() -> R.drawable.gift_cheer_beer
            AnimTypeKeys.getRolex() -> R.drawable.gift_rolex
            AnimTypeKeys.getWindChime() -> R.drawable.gift_wind_chime
            AnimTypeKeys.getMeteorShower() -> R.drawable.gift_meteor_shower
            AnimTypeKeys.getFerrisWheel() -> R.drawable.gift_ferris_wheel
            AnimTypeKeys.getWishingBottle() -> R.drawable.gift_wishing_bottle
            AnimTypeKeys.getFireworks() -> R.drawable.gift_fireworks
            AnimTypeKeys.getDonut() -> R.drawable.gift_donut
            AnimTypeKeys.getOctaveBox() -> R.drawable.gift_octave_box
            AnimTypeKeys.getKiss() -> R.drawable.gift_kiss
            AnimTypeKeys.getUndress() -> R.drawable.gift_undress
            AnimTypeKeys.getSecretShow() -> R.drawable.gift_secret_show
            AnimTypeKeys.getShower() -> R.drawable.gift_shower
            AnimTypeKeys.getDanceShow() -> R.drawable.gift_dance_show

            AnimTypeKeys.getSendHand() -> R.drawable.send_gift_hand
            AnimTypeKeys.getSendTie() -> R.drawable.send_gift_tie
            AnimTypeKeys.getSendRing() -> R.drawable.send_gift_ring
            AnimTypeKeys.getSendGameMachine() -> R.drawable.send_gift_game_machine
            AnimTypeKeys.getSendCrown() -> R.drawable.send_gift_crown
            AnimTypeKeys.getSendKiss() -> R.drawable.send_gift_kiss
            AnimTypeKeys.getSendFollow() -> R.drawable.send_gift_follow

            else -> null
        }
    }

    /** 获取本地礼物（不联网） */
    fun getGiftDrawable(giftModel: GiftModel): Drawable {
        // Never consults imageUrl; unlisted names get the laser_ball drawable.
        val resId = getDrawableResId(giftModel.name)
        return AppManager.appContext.resources.getDrawable(resId)
    }

    /** 加载礼物为 Drawable 回调 */
    fun loadGiftDrawable(giftModel: GiftModel, callBack: (Drawable) -> Unit) {
        val resId = getDrawableResId(giftModel.name)

        // laser_ball paired with a name other than the laser ball gift means the name is not in
        // the table. An unlisted gift with an imageUrl is then fetched remotely; with an empty
        // imageUrl, callBack is never called.
        if (giftModel.name != AnimTypeKeys.getLaserBall() && resId == R.drawable.laser_ball) {
            // 默认/未知礼物使用远程图片
            if (!TextUtils.isEmpty(giftModel.imageUrl)) {
                loadBitmap(giftModel.imageUrl, callBack)
            }
        } else {
            // Bundled drawables are delivered at once on the calling thread, unlike the remote
            // branch.
            val drawable = AppManager.appContext.resources.getDrawable(resId)
            callBack(drawable)
        }
    }

    /** 获取礼物（可能返回 null） */
    fun getGiftDrawableOrNull(giftModel: GiftModel): Drawable? {
        // Unlike getGiftDrawable, gives null rather than the laser_ball fallback for unknown
        // names.
        val resId = findDrawableResId(giftModel.name) ?: return null
        return AppManager.appContext.resources.getDrawable(resId)
    }

    fun findGiftById(id: Long): GiftModel? {
        // Searches only the main gift list, unlike findGiftByName, and the first match wins.
        return CommonConfig.AccountManager.getInstance().getGiftList()?.find { it.id == id }
    }

    /** 拷贝礼物模型 */
    fun copyGiftById(id: Long): GiftModel? {
        val model = findGiftById(id) ?: return null
        // Copies only id, name, imageUrl, coins and giftType, so every other field keeps
        // GiftModel's defaults, fewer fields than copyGiftByName carries over.
        return GiftModel().apply {
            this.id = model.id
            name = model.name
            imageUrl = model.imageUrl
            coins = model.coins
            giftType = model.giftType
        }
    }

    /**
     * The main list wins when both lists hold the name. The result is null if neither list has it
     * or both lists are null.
     */
    fun findGiftByName(name: String): GiftModel? {
        // 先查礼物列表
        CommonConfig.AccountManager.getInstance().getGiftList()
            ?.find { it.name == name }
            ?.let { return it }

        // 再查第二个礼物列表
        CommonConfig.AccountManager.getInstance().getExtraGiftList()
            ?.find { it.name == name }
            ?.let { return it }

        return null
    }

    /** 拷贝礼物模型 */
    fun copyGiftByName(name: String): GiftModel? {
        val model = findGiftByName(name)
        return model?.let {
            // A new GiftModel is built, so assigning fields on the copy leaves the list entry
            // untouched. animationUrl is not among the copied fields.
            GiftModel().apply {
                this.id = it.id
                this.name = it.name
                this.costType = it.costType
                this.coins = it.coins
                this.storeNum = it.storeNum
                this.imageUrl = it.imageUrl
                this.giftNum = it.giftNum
                this.giftType = it.giftType
            }
        }
    }

    /** 是否已缓存或可下载 */
    fun isGiftCached(giftName: String): Boolean {
        // 内存级别快速判断
        if (cachedGiftNames.contains(giftName)) return true

        // 检查文件是否存在
        val filePath = getGiftFilePath(giftName)
        // Any existing file at the path counts, whatever its size.
        val isCached = File(filePath).exists()
        // Without a local file, the method still returns true when the gift found by name has a
        // non-empty animationUrl, so true means available rather than stored.
        if (isCached) return true

        // 有 URL 也算可以下载
        return findGiftByName(giftName)?.animationUrl?.isNotEmpty() == true
    }

    /** 加载礼物图到回调 Drawable */
    private class DrawableCallbackTarget(
        private val callBack: (Drawable) -> Unit
    ) : CustomTarget<android.graphics.Bitmap>(Int.MIN_VALUE, Int.MIN_VALUE) {

        /**
         * Passes on the placeholder, if any, when the request is cleared. With loadBitmap that is
         * laser_ball, so callBack can fire again after a successful load.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
            placeholder?.let { callBack(it) }
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            // super runs first, then a non-null error drawable (laser_ball from loadBitmap) is
            // passed on; a null one produces no call.
            super.onLoadFailed(errorDrawable)
            errorDrawable?.let { callBack(it) }
        }

        override fun onResourceReady(resource: android.graphics.Bitmap, transition: com.bumptech.glide.request.transition.Transition<in android.graphics.Bitmap>?) {
            // Wraps the bitmap with the app's resources, so its density follows the app's display
            // metrics.
            val drawable = BitmapDrawable(AppManager.appContext.resources, resource)
            callBack(drawable)
        }
    }
}
