/*
 * Builds the app's popups and dialogs from inflated layouts and wires their buttons to callbacks
 * supplied by the caller. Only showRecommendPopup shows its popup; every other builder returns its
 * window unshown, and the caller must show it. Most builders keep the window in a local var that
 * the click lambdas capture. That var is assigned after the lambdas are wired but before any click
 * can happen, so a button can dismiss its own window. Several builders record which button was
 * pressed in local flags, so the dismiss listener can report any other close as a cancel or close.
 * Network calls go through ApiProvider with RxJava: the work runs on the io scheduler and results
 * come back on the main thread.
 */
package app.popup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppLogger
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.PopuWindows.HintPopup
import com.example.config.PopuWindows.PopupFactory
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.singleClick
import com.example.config.model.GameOptionEntity
import com.example.config.model.Girl
import com.example.config.model.GirlList
import com.example.config.model.gift.GiftModel
import com.example.config.view.CircleCropTransform
import com.example.other.R as OtherR
import com.example.other.author.AuthorTagAdapter
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.play.BusyPopGirlAdapter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import app.constants.ReportActionKeys
import app.constants.BusyStatus
import app.analytics.UserSession
import app.network.ApiProvider
import popupwindow.CustomPopupWindow
import com.zyyoona7.popup.EasyPopup

import me.jessyan.autosize.utils.AutoSizeUtils

import com.example.config.log.umeng.log.SensorLogReporter

import java.util.Random

/**
 * Holds no fields, so each call builds fresh views, flags and listeners, and no popup state is
 * shared between calls.
 */
object PopupHelper {
    /**
     * Shows a centered popup listing girls in a two-column grid and returns it at once. It returns
     * null and shows nothing when there is no current activity, the activity is finishing or
     * destroyed, or girls is null or empty. The message and call buttons dismiss the popup first
     * and then pass the chosen girl to onItemMessageClick or onItemClick. The switch button asks
     * the server for another batch.
     */
    fun showRecommendPopup(uid: String, rating: Float, girls: List<Girl>?, disposable: CompositeDisposable?, onItemClick: (Girl) -> Unit, onItemMessageClick: (Girl) -> Unit): EasyPopup? {
        val activity = AppContextHolder.getCurrentActivity()
        var pop: EasyPopup? = null
        // Attaching a window to a finishing or destroyed activity fails in Android, so those
        // activities are skipped together with an empty list.
        if (activity != null && !activity.isFinishing && !activity.isDestroyed && girls != null && girls.isNotEmpty()) {
            // Subtracting 0 dp converts to 0 px, so the width is the full screen width; a height
            // of -1 is MATCH_PARENT. Focus and outside-touch handling are both turned off.
            pop = EasyPopup.create().setContentView(activity, OtherR.layout.recommend_after_rate_pop, CommonConfig.getInstance().getScreenWidth() - AutoSizeUtils.dp2px(AppContextHolder.appContext, 0.0f), -1).setFocusAndOutsideEnable(false).setOnDismissListener { }.apply()
            val titleTv: TextView? = pop?.findViewById<TextView>(OtherR.id.title_tv)
            val recommendListRv: RecyclerView? = pop?.findViewById<RecyclerView>(OtherR.id.recommend_list_rv)
            val permission: RelativeLayout? = pop?.findViewById<RelativeLayout>(OtherR.id.switch_button)
            // Made visible on every call because its click handler, wired below, is the only way
            // to fetch more recommendations.
            permission?.setVisibility(View.VISIBLE)
            val closeIv: View? = pop?.findViewById<View>(OtherR.id.close_iv)
            closeIv?.singleClick {
                try {
                    // pop was assigned before this lambda was created, so it is non-null here; the
                    // try only guards the dismiss call itself.
                    pop!!.dismiss()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // Replaces any dismiss listener with an empty one, so a close reports nothing to the
            // caller; callers learn about a choice only through the item callbacks.
            pop?.setOnDismissListener { }
            // The threshold is inclusive: a rating of 4.0 picks the high-rating title and 3.9
            // picks the low one.
            if (rating >= 4.0f) {
                titleTv?.setText(activity.getString(R.string.tip_recommend_rating_high))
            } else {
                titleTv?.setText(activity.getString(R.string.tip_recommend_rating_low))
            }
            recommendListRv?.setLayoutManager(GridLayoutManager(activity, 2))
            // The adapter receives the list as given, plus a false flag and the value from
            // BusyStatus.getRate(), which this code passes through unchanged.
            recommendListRv?.setAdapter(BusyPopGirlAdapter(girls, object : BusyPopGirlAdapter.OnGirlClickListener {
                override fun onMessageClick(position: Int, girl: Girl) {
                    try {
                        pop!!.dismiss()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    onItemMessageClick.invoke(girl)
                }

                override fun onCallClick(position: Int, girl: Girl) {
                    try {
                        pop!!.dismiss()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    onItemClick.invoke(girl)
                }
            }, false, BusyStatus.getRate()))
            // Loads another batch of recommendations; closes the popup when none are left
            permission?.singleClick {
                // The rating is truncated toward zero, so 4.7 is sent as 4. Each tap starts a new
                // request. The fourth subscribe callback receives the Disposable when the
                // subscription starts and adds it to the caller's container, so disposing that
                // container cancels pending reloads. With a null container nothing tracks the
                // request. Errors and completion are ignored.
                ApiProvider.getApi().getRecommendGirlAfterRating(uid, rating.toInt()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ u: GirlList? ->
                    val itemList = u?.itemList
                    if (itemList != null && itemList.isNotEmpty()) {
                        val adapter = recommendListRv?.getAdapter()
                        if (adapter is BusyPopGirlAdapter) {
                            // The new batch goes to the adapter already attached to the list, so
                            // the grid updates without creating a new adapter.
                            adapter.refreshData(u?.itemList)
                        }
                    } else {
                        try {
                            // A null response or an empty item list means there is nothing more to
                            // recommend, so the popup closes.
                            pop?.dismiss()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }, {
                }, {
                }, { u ->
                    disposable?.add(u)
                })
            }
            try {
                // Anchoring to the decor view with CENTER places the popup in the middle of the
                // whole window. Any Throwable thrown while showing is only printed.
                pop?.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
        // The popup is returned even if showing it threw, so a non-null result does not prove it
        // is on screen.
        return pop
    }

    /**
     * Builds, without showing, a hint popup that lets an operator end or continue a live session
     * for girlUdid. Exit runs exitAction. Ok runs continueAction, then reads the force-end
     * checkbox and the coin and minute fields and sends them in an operate request. The builder is
     * set not to dismiss on outside touch. The optional dismiss callback runs on every close.
     */
    fun createStopLivePopup(context: Context, tipText: String, exitAction: () -> Unit, continueAction: () -> Unit, dismiss: (() -> Unit)? = null, girlUdid: String): HintPopup {
        val view = LayoutInflater.from(context).inflate(R.layout.popup_stop_live_layout, null)
        // Null until the factory result is stored below; the click lambdas read it only when a
        // click happens, and by then it is set.
        var POPU: HintPopup? = null
        val exit = view.findViewById<TextView?>(R.id.exit)
        val ok = view.findViewById<TextView?>(R.id.ok)
        val forceCb: CheckBox? = view.findViewById<CheckBox>(R.id.force_end_cb)
        val coinsEt: EditText? = view.findViewById<EditText>(R.id.detect_coins_et)
        val durationEt: EditText? = view.findViewById<EditText>(R.id.block_minutes_et)
        exit?.singleClick {
            exitAction.invoke()
            POPU?.dismiss()
        }
        ok?.singleClick {
            // The callback and the dismiss run before the inputs are read. The inputs are still
            // readable afterwards because the views are held in locals.
            continueAction.invoke()
            POPU?.dismiss()
            // If the layout has no checkbox, the request defaults to force end.
            val forceEnd = forceCb?.isChecked() ?: true
            var detectCoins = 0
            val coinsText = coinsEt?.getText()
            if (coinsText != null && coinsText.isNotEmpty()) {
                try {
                    // Empty text skips parsing, and text that is not a valid Int falls back to 0.
                    // For example, "12a" gives 0, "99999999999" overflows Int and gives 0, and
                    // "-5" parses to -5.
                    detectCoins = Integer.parseInt(coinsEt?.getText().toString())
                } catch (ex: Exception) {
                    detectCoins = 0
                }
            }
            var blockMinutes = 0
            val durationText = durationEt?.getText()
            if (durationText != null && durationText.isNotEmpty()) {
                try {
                    // Follows the same rule as the coin field: empty or unparsable text sends 0
                    // block minutes.
                    blockMinutes = Integer.parseInt(durationEt?.getText().toString())
                } catch (ex: Exception) {
                    blockMinutes = 0
                }
            }
            // The result of this request is ignored, an error is shown as a toast, and the
            // subscription is not tracked.
            ApiProvider.getApi().operate(girlUdid, "Please pay attention to your live broadcast behavior (pornography, negative live broadcast, empty screen, etc. are not allowed), otherwise your account will be banned!", forceEnd, detectCoins, blockMinutes).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            }, { e ->
                e.printStackTrace()
                // The toast uses the context passed to the builder, so that context must still be
                // usable when the request fails.
                Toast.makeText(context, "Operation failed, please try again", Toast.LENGTH_SHORT).show()
            })
        }
        // The builder is set to keep the popup open on outside touch, so it closes only through
        // its buttons or from code; the optional dismiss callback runs in onDismiss.
        val popup = PopupFactory.create(context, -1, -1).preferredDirection(0x02).view(view).dismissIfOutsideTouch(false).dimAmount(0.6f).arrow(false).animStyle(3).onDismiss {
            dismiss?.invoke()
            POPU?.dismiss()
        }
        // Stored only after every lambda above has captured the var, which makes the exit and ok
        // buttons able to dismiss this popup.
        POPU = popup
        return popup
    }

    /**
     * Loads the avatar for confirmData into target as a circle crop. With at least one avatar,
     * AvatarLoader loads the first URL and also gets the uid and a copy of the whole list. With no
     * avatars, the local drawable named boy1 or girl1 is loaded instead. In both paths the error
     * image is a drawable named boy or girl followed by 1 to 4, found by name at runtime.
     */
    fun loadAvatar(context: Context, target: ImageView, confirmData: CallPopupData?) {
        // nextInt(222) gives 0 to 221, and modulo 4 reduces that to 0 to 3, so randVal is 1 to 4.
        // For example, 137 % 4 = 1 gives randVal 2, which selects boy2 or girl2.
        val rand = Random().nextInt(222) % 4
        val randVal = rand + 1
        var resourceName = "boy"
        // This is an exact, case-sensitive match; any other gender value, or a null confirmData,
        // keeps boy.
        if ("female" == confirmData?.getGender()) resourceName = "girl"
        val avatars = confirmData?.getAvatars()
        if (avatars != null && avatars.isNotEmpty()) {
            // white_r shows while the image loads. The random boy or girl drawable is the error
            // image, the result is cropped to a circle, and DiskCacheStrategy.ALL lets Glide cache
            // on disk.
            AvatarLoader.getInstance().loadAvatarWithRetry(
                    confirmData?.getAvatars()?.get(0)?.url,
                    confirmData?.getUid(),
                    confirmData?.getAvatars()?.let { ArrayList(it) },
                    target,
                    RequestOptions().placeholder(R.drawable.white_r).error(context.getResources().getIdentifier(resourceName + randVal, "drawable", AppContextHolder.appContext.getPackageName())).transform(CircleCropTransform(AppContextHolder.appContext)).diskCacheStrategy(DiskCacheStrategy.ALL),
                    DrawableTransitionOptions.withCrossFade()
            )
        } else {
            // With no avatar list, the number-1 drawable is loaded directly, and the random
            // drawable serves only as its error fallback.
            ImageLoader2.with(AppContextHolder.appContext).load(context.getResources().getIdentifier(resourceName + "1", "drawable", AppContextHolder.appContext.getPackageName())).error(context.getResources().getIdentifier(resourceName + randVal, "drawable", AppContextHolder.appContext.getPackageName())).transform(CircleCropTransform(AppContextHolder.appContext)).into(target)
        }
    }

    /**
     * Builds the confirm dialog without showing it. The caller hears exactly one of onConfirm or
     * onCancel per close.
     */
    fun createConfirmDialog(context: Context, confirmData: CallPopupData?, popuCallBack: CallPopupListener): Dialog {
        // Captured by the button lambdas and assigned once the Dialog exists below, so a press can
        // dismiss the dialog that holds the button.
        var dialog: Dialog? = null
        val fullPopupView: View = LayoutInflater.from(context).inflate(OtherR.layout.match_play_confirm_pop, null)
        // The buttons set these flags before dismissing, so the dismiss listener, which runs
        // afterwards, does not add a second onCancel. The listener then clears both flags, so a
        // later show of the same dialog starts clean.
        var onclickOk = false
        var onclickCancel = false
        // The back key is swallowed, the popup closes only through its buttons
        fullPopupView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AppLogger.info("PopuWindows", "KeyEvent.KEYCODE_BACK")
                    return true
                }
                return false
            }
        })
        val cancel = fullPopupView.findViewById<TextView?>(R.id.cancel)
        val ok = fullPopupView.findViewById<TextView?>(R.id.ok)
        val closeIcon: View? = fullPopupView.findViewById<View>(R.id.close)
        val tipTv = fullPopupView.findViewById<TextView?>(R.id.tip)
        val nicknameView = fullPopupView.findViewById<TextView?>(R.id.nick_name)
        val ageView = fullPopupView.findViewById<TextView?>(OtherR.id.age)
        val locationView = fullPopupView.findViewById<TextView?>(OtherR.id.country)
        val priceView = fullPopupView.findViewById<TextView?>(R.id.price)
        val iconView = fullPopupView.findViewById<ImageView?>(OtherR.id.free_popup_icon)
        // The callback runs before the dismiss, so onCancel is heard while the dialog is still
        // showing.
        cancel?.singleClick {
            onclickCancel = true
            popuCallBack.onCancel()
            dialog?.dismiss()
        }
        closeIcon?.singleClick {
            onclickCancel = true
            popuCallBack.onCancel()
            dialog?.dismiss()
        }
        ok?.singleClick {
            onclickOk = true
            popuCallBack.onConfirm()
            dialog?.dismiss()
        }
        val confirmDialog = Dialog(context)
        dialog = confirmDialog
        confirmDialog.setContentView(fullPopupView)
        // Clearing the window background leaves only the layout's own drawing visible.
        confirmDialog.getWindow()?.setBackgroundDrawable(null)
        // Sets the window width to the screen width in pixels and the height to -1, which is
        // MATCH_PARENT.
        confirmDialog.getWindow()?.getAttributes()?.width = CommonConfig.getInstance().getScreenWidth()
        confirmDialog.getWindow()?.getAttributes()?.height = -1
        // Closing without pressing a button counts as a cancel
        confirmDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                // A press on ok sets onclickOk, so only onConfirm is heard. A dismiss from code,
                // or any close that bypasses the buttons, reaches this branch as onCancel.
                if (!onclickOk && !onclickCancel) {
                    popuCallBack.onCancel()
                }
                onclickOk = false
                onclickCancel = false
            }
        })
        if (iconView != null) {
            // Runs only when the layout has the icon view; loadAvatar itself handles a null
            // confirmData.
            loadAvatar(context, iconView, confirmData)
        }
        tipTv?.setText(confirmData?.getTitle())
        nicknameView?.setText(confirmData?.getNickname())
        if ("female" == confirmData?.getGender()) {
            ageView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_female, 0, 0, 0)
        } else {
            ageView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_male, 0, 0, 0)
        }
        // A null confirmData makes getAge() null, and Kotlin's toString on null gives the text
        // "null".
        ageView?.setText(confirmData?.getAge().toString())
        locationView?.setText(confirmData?.getCountry())
        if (priceView != null) {
            // A null price, or a null confirmData, falls back to the configured default. A price
            // of 0 is shown as 0, unlike the positive-only check in createMatchFreePopup.
            val coins = confirmData?.getPrice() ?: CommonConfig.getInstance().getDefaultCoins()
            // The price is followed directly by the coins_min_label string; for example, 60 shows
            // "60" and then that label.
            priceView.setText(coins.toString() + "" + AppContextHolder.appContext.getResources().getString(R.string.coins_min_label))
        }
        // The back-key listener above only receives events for this view while it has focus, so
        // the root is made focusable, including in touch mode.
        fullPopupView.setFocusable(true)
        fullPopupView.setFocusableInTouchMode(true)
        return confirmDialog
    }

    /**
     * Builds the same content and close rules as createConfirmDialog as a full-size focusable
     * PopupWindow, and adds a row of user tags. A button press reports its own callback once, and
     * any other close reports onCancel.
     */
    fun createConfirmPopup(context: Context, confirmData: CallPopupData?, popuCallBack: CallPopupListener): PopupWindow {
        var popup: PopupWindow? = null
        val fullPopupView: View = LayoutInflater.from(context).inflate(OtherR.layout.match_play_confirm_pop, null)
        var onclickOk = false
        var onclickCancel = false
        // The back key is swallowed, the popup closes only through its buttons
        fullPopupView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AppLogger.info("PopuWindows", "KeyEvent.KEYCODE_BACK")
                    return true
                }
                return false
            }
        })
        val cancel = fullPopupView.findViewById<TextView?>(R.id.cancel)
        val ok = fullPopupView.findViewById<TextView?>(R.id.ok)
        val closeIcon: View? = fullPopupView.findViewById<View>(R.id.close)
        val tipTv = fullPopupView.findViewById<TextView?>(R.id.tip)
        // Declared non-null, so the layout must contain user_tag_rv; unlike the other views here,
        // this one is not optional.
        val tagRv: RecyclerView = fullPopupView.findViewById<RecyclerView>(OtherR.id.user_tag_rv)
        val tags = confirmData?.getTags()
        // The tag row is shown only for a non-empty list; a null or empty list hides it completely
        // with GONE.
        if (tags != null && tags.isNotEmpty()) {
            tagRv.setVisibility(View.VISIBLE)
            val flexboxLayoutManager = FlexboxLayoutManager(context)
            flexboxLayoutManager.setFlexDirection(FlexDirection.ROW)
            flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START)
            // Nested scrolling is off, and the row is not focusable, so it neither scrolls on its
            // own nor takes focus from the root view, which needs focus for the back-key listener.
            tagRv.setNestedScrollingEnabled(false)
            tagRv.setFocusable(false)
            tagRv.setLayoutManager(flexboxLayoutManager)
            tagRv.setAdapter(AuthorTagAdapter(R.layout.adapter_item_user_tag, confirmData?.getTags()))
        } else {
            tagRv.setVisibility(View.GONE)
        }
        val nicknameView = fullPopupView.findViewById<TextView?>(R.id.nick_name)
        val ageView = fullPopupView.findViewById<TextView?>(OtherR.id.age)
        val locationView = fullPopupView.findViewById<TextView?>(OtherR.id.country)
        val priceView = fullPopupView.findViewById<TextView?>(R.id.price)
        val iconView = fullPopupView.findViewById<ImageView?>(OtherR.id.free_popup_icon)
        cancel?.singleClick {
            onclickCancel = true
            popuCallBack.onCancel()
            popup?.dismiss()
        }
        closeIcon?.singleClick {
            onclickCancel = true
            popuCallBack.onCancel()
            popup?.dismiss()
        }
        ok?.singleClick {
            onclickOk = true
            popuCallBack.onConfirm()
            popup?.dismiss()
        }
        // -1 and -1 are MATCH_PARENT for width and height, and true makes the window focusable so
        // it can take key input.
        val confirmPopup = PopupWindow(fullPopupView, -1, -1, true)
        popup = confirmPopup
        confirmPopup.setBackgroundDrawable(null)
        // Closing without pressing a button counts as a cancel
        confirmPopup.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                if (!onclickOk && !onclickCancel) {
                    popuCallBack.onCancel()
                }
                onclickOk = false
                onclickCancel = false
            }
        })
        if (iconView != null) {
            loadAvatar(context, iconView, confirmData)
        }
        tipTv?.setText(confirmData?.getTitle())
        nicknameView?.setText(confirmData?.getNickname())
        if ("female" == confirmData?.getGender()) {
            ageView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_female, 0, 0, 0)
        } else {
            ageView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_male, 0, 0, 0)
        }
        ageView?.setText(confirmData?.getAge().toString())
        locationView?.setText(confirmData?.getCountry())
        if (priceView != null) {
            val coins = confirmData?.getPrice() ?: CommonConfig.getInstance().getDefaultCoins()
            priceView.setText(coins.toString() + "" + AppContextHolder.appContext.getResources().getString(R.string.coins_min_label))
        }
        fullPopupView.setFocusable(true)
        fullPopupView.setFocusableInTouchMode(true)
        // The full-size focusable window covers the screen, and outside touch handling is left
        // off.
        confirmPopup.setFocusable(true)
        confirmPopup.setOutsideTouchable(false)
        return confirmPopup
    }

    /**
     * Builds, without showing, a full-size focusable hint with a single ok button that confirms.
     * The cancel flag is never set in this builder, so every close other than the ok button
     * reports onCancel.
     */
    fun createMatchFreePopup(context: Context, confirmData: CallPopupData?, popuCallBack: CallPopupListener): PopupWindow {
        var popup: PopupWindow? = null
        val fullPopupView: View = LayoutInflater.from(context).inflate(OtherR.layout.match_free_hint_pop, null)
        var onclickOk = false
        var onclickCancel = false
        // The back key is swallowed, the popup closes only through its button
        fullPopupView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AppLogger.info("PopuWindows", "KeyEvent.KEYCODE_BACK")
                    return true
                }
                return false
            }
        })
        val ok = fullPopupView.findViewById<TextView?>(R.id.pop_ok_btn)
        val desc = fullPopupView.findViewById<TextView?>(R.id.tip)
        ok?.singleClick {
            onclickOk = true
            popuCallBack.onConfirm()
            popup?.dismiss()
        }
        val freePopup = PopupWindow(fullPopupView, -1, -1, true)
        popup = freePopup
        freePopup.setBackgroundDrawable(null)
        // Closing without pressing the button counts as a cancel
        freePopup.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                if (!onclickOk && !onclickCancel) {
                    popuCallBack.onCancel()
                }
                onclickOk = false
                onclickCancel = false
            }
        })
        // Only a positive custom price replaces the default. For example, 30 shows 30, while 0, a
        // negative value or null shows getDefaultCoins().
        var price = CommonConfig.getInstance().getDefaultCoins()
        val customPrice = confirmData?.getPrice()
        if (customPrice != null && customPrice > 0) {
            price = customPrice
        }
        // The price is converted to a string first and then passed as the format argument of
        // match_free_hint_pop_desc.
        desc?.setText(context.getResources().getString(R.string.match_free_hint_pop_desc, price.toString()))
        fullPopupView.setFocusable(true)
        fullPopupView.setFocusableInTouchMode(true)
        freePopup.setFocusable(true)
        freePopup.setOutsideTouchable(false)
        return freePopup
    }

    /**
     * Builds, without showing, a hint with close, go and message actions; the builder is set to
     * dismiss on outside touch. Go opens the manager download URL from the config when one is
     * present, then runs goAction and dismisses. The message action opens a chat and dismisses
     * without setting clicked, so closeAction also runs for it.
     */
    fun createEnterEndPopup(context: Context, closeAction: () -> Unit, goAction: () -> Unit): HintPopup {
        val view = LayoutInflater.from(context).inflate(OtherR.layout.girl_enter_end_pop, null)
        var POPU: HintPopup? = null
        // Set by the close and go buttons, so the dismiss callback runs closeAction only for other closes
        var clicked = false
        val closeIv = view.findViewById<ImageView?>(R.id.close_iv)
        val goTv = view.findViewById<TextView?>(OtherR.id.go_tv)
        val mgeTv3 = view.findViewById<TextView?>(OtherR.id.msg_tv3)
        closeIv?.singleClick {
            clicked = true
            closeAction.invoke()
            POPU?.dismiss()
        }
        goTv?.singleClick {
            val data = CommonConfig.getInstance().getConfigData()
            if (data != null) {
                val url = data.managerDownloadUrl
                if (url != null) {
                    // The URL is opened through an Activity: the given context when it is one,
                    // otherwise the current activity. When neither is available, the link is
                    // skipped silently, while goAction and the dismiss still run.
                    if (context is Activity) {
                        SystemUtil.openUrl(context, url)
                    } else {
                        val activity = AppContextHolder.getCurrentActivity()
                        if (activity != null) {
                            SystemUtil.openUrl(activity, url)
                        }
                    }
                }
            }
            clicked = true
            goAction.invoke()
            POPU?.dismiss()
        }
        // Opens the chat with the official account about withdrawing
        mgeTv3?.singleClick {
            // Fills the reporter's page fields from UserSession ids before the chat activity
            // starts.
            SensorLogReporter.setSecondPageName(UserSession.getUserId())
            SensorLogReporter.setFirstPageName(UserSession.getSessionId())
            SensorLogReporter.setPreviousPageAlt(UserSession.getUserId())
            SensorLogReporter.setPreviousPageDefault(UserSession.getUserId())
            SensorLogReporter.setTriggerPageDefault(UserSession.getSessionId())
            val intent = Intent(context, ChatDetailActivity::class.java)
            val bundle = Bundle()
            // The chat is opened with the current user's id under the author key, along with the
            // official account's nickname, locale and avatar; a missing avatar becomes empty text.
            bundle.putString(ChatDetailActivity.Companion.getAuthorIdKey(), CommonConfig.getInstance().getUserId())
            bundle.putString(ChatDetailActivity.Companion.getNicknameKey(), CommonConfig.getInstance().getConfigData()?.officialAccount?.nickname)
            bundle.putString(ChatDetailActivity.Companion.getAvatarKey(), CommonConfig.getInstance().getConfigData()?.officialAccount?.avatar ?: "")
            bundle.putString(ChatDetailActivity.Companion.getLocaleKey(), CommonConfig.getInstance().getConfigData()?.officialAccount?.locale)
            bundle.putString(ChatDetailActivity.Companion.getAuthorTypeKey(), "real")
            bundle.putString(ChatDetailActivity.Companion.getSysmsgKey(), "how to withdraw")
            intent.putExtras(bundle)
            context.startActivity(intent)
            // This path does not set clicked, so the dismiss callback also runs closeAction.
            POPU?.dismiss()
        }
        // Any close that did not come from close or go, such as an outside touch, runs
        // closeAction. clicked is then reset, so the next close is judged afresh.
        val popup = PopupFactory.create(context, -2, -2).preferredDirection(0x02).view(view).dismissIfOutsideTouch(true).dimAmount(0.6f).arrow(false).animStyle(3).onDismiss {
            if (!clicked) closeAction.invoke()
            clicked = false
            POPU?.dismiss()
        }
        POPU = popup
        return popup
    }

    /**
     * Follows the same close rules as createEnterEndPopup but has only the close and go buttons.
     * Each button runs its own action once, and any other dismissal runs closeAction.
     */
    fun createStartPopup(context: Context, closeAction: () -> Unit, goAction: () -> Unit): HintPopup {
        val view = LayoutInflater.from(context).inflate(OtherR.layout.girl_start_pop, null)
        var POPU: HintPopup? = null
        // Set by the close and go buttons, so the dismiss callback runs closeAction only for other closes
        var clicked = false
        val closeIv = view.findViewById<ImageView?>(R.id.close_iv)
        val goTv = view.findViewById<TextView?>(OtherR.id.go_tv)
        closeIv?.singleClick {
            clicked = true
            closeAction.invoke()
            POPU?.dismiss()
        }
        goTv?.singleClick {
            clicked = true
            goAction.invoke()
            POPU?.dismiss()
        }
        val popup = PopupFactory.create(context, -2, -2).preferredDirection(0x02).view(view).dismissIfOutsideTouch(true).dimAmount(0.6f).arrow(false).animStyle(3).onDismiss {
            if (!clicked) closeAction.invoke()
            clicked = false
            POPU?.dismiss()
        }
        POPU = popup
        return popup
    }

    /**
     * Builds, without showing, a full-size CustomPopupWindow that shows a game result and its gift
     * cost. Cancel runs closeAction and then closes the window. Ok only runs goAction and leaves
     * closing to the caller. cancelText and msgText replace the layout's texts only when they are
     * non-null.
     */
    fun createGameResultPopup(context: Context, entity: GameOptionEntity?, closeAction: () -> Unit, goAction: () -> Unit, cancelText: String? = null, msgText: String? = null): CustomPopupWindow {
        var pop: CustomPopupWindow? = null
        val popView = LayoutInflater.from(context).inflate(OtherR.layout.game_result_pop, null)
        val cancelBtn = popView.findViewById<TextView?>(R.id.cancel)
        val okBtn: View? = popView.findViewById<View>(R.id.ok)
        val resultName = popView.findViewById<TextView?>(OtherR.id.result_name_tv)
        val numTv = popView.findViewById<TextView?>(OtherR.id.num_tv)
        val iconIv = popView.findViewById<ImageView?>(R.id.gift_iv)
        val costCoinTv = popView.findViewById<TextView?>(OtherR.id.pay_tv)
        val resultMsgTv = popView.findViewById<TextView?>(OtherR.id.msg_tv2)
        val msgTv = popView.findViewById<TextView?>(OtherR.id.msg_tv1)
        // The title and description are set only when both the value and its view are non-null;
        // otherwise the layout's own text stays.
        if (entity != null) {
            val title = entity.getTitle()
            if (title != null && resultName != null) {
                resultName.setText(title)
            }
        }
        if (entity != null) {
            val desc = entity.desc
            if (desc != null && resultMsgTv != null) {
                resultMsgTv.setText(desc)
            }
        }
        if (cancelText != null && cancelBtn != null) {
            cancelBtn.setText(cancelText)
        }
        if (msgText != null && msgTv != null) {
            msgTv.setText(msgText)
        }
        // A null entity or a giftId that GiftImageLoader cannot find both count as free: the cost
        // and count read Free, and the icon is hidden with INVISIBLE, so it keeps its space.
        val gift: GiftModel? = if (entity != null) GiftImageLoader.findGiftById(entity.giftId) else null
        if (gift == null) {
            costCoinTv?.setText("Free")
            numTv?.setText("Free")
            iconIv?.setVisibility(View.INVISIBLE)
        } else {
            if (entity != null) {
                val num = entity.getNum()
                // For example, a num of 3 shows "3 x".
                numTv?.setText("" + num + " x")
            }
            iconIv?.setVisibility(View.VISIBLE)
            if (entity != null) {
                val giftId = entity.giftId
                if (iconIv != null) {
                    // The gift is looked up again by id, and its image is loaded into the icon
                    // only when the lookup succeeds.
                    val giftModel = GiftImageLoader.findGiftById(giftId)
                    if (giftModel != null) {
                        GiftImageLoader.loadGiftImage(giftModel, iconIv)
                    }
                }
            }
            try {
                val num = if (entity != null) entity.getNum() else null
                if (num != null) {
                    // The cost is the gift's coins times num; for example, a 20-coin gift with num
                    // 3 shows "Pay 60". A negative or null num shows just "Pay". Any exception
                    // here is printed and leaves the cost text as the layout had it.
                    if (num >= 0) {
                        val price = gift.getCoins() * num
                        costCoinTv?.setText("Pay " + price)
                    } else {
                        costCoinTv?.setText("Pay")
                    }
                } else {
                    costCoinTv?.setText("Pay")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        cancelBtn?.singleClick {
            closeAction.invoke()
            pop?.closeWindow()
        }
        // Ok does not close the window, so goAction or the caller must close it.
        okBtn?.singleClick {
            goAction.invoke()
        }
        // Assigned after the cancel lambda captured pop, which lets cancel close this window. The
        // window is focusable and MATCH_PARENT in both directions, with no background drawable.
        val popupWindow = CustomPopupWindow(context)
        pop = popupWindow
        popupWindow.setContentView(popView)
        popupWindow.setFocusable(true)
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow.setBackgroundDrawable(null)
        return popupWindow
    }

    /**
     * Builds the action sheet without showing it. Each action dismisses the sheet before invoking
     * its callback: [click1] replies, [click2] deletes, [click3] reports.
     */
    fun createSquarePopup(context: Context, type: String, click1: () -> Unit, click2: () -> Unit, click3: () -> Unit): HintPopup {
        val popView = LayoutInflater.from(context).inflate(R.layout.popu_square_layout, null)
        var POPU: HintPopup? = null
        val replyLl = popView.findViewById<ConstraintLayout>(R.id.pop_reply)
        val deleteLl = popView.findViewById<ConstraintLayout>(R.id.pop_delete)
        val reportLl = popView.findViewById<ConstraintLayout>(R.id.pop_report)
        val cancelLl = popView.findViewById<ConstraintLayout>(R.id.pop_cancel)
        // Only the actions allowed for this type stay visible
        if (type == ReportActionKeys.delete) {
            // The delete type keeps delete and cancel; report keeps report and cancel;
            // deleteOrReply hides report; reportOrReply hides delete. Any other type leaves all
            // three actions shown.
            replyLl.setVisibility(View.GONE)
            reportLl.setVisibility(View.GONE)
        } else if (type == ReportActionKeys.report) {
            replyLl.setVisibility(View.GONE)
            deleteLl.setVisibility(View.GONE)
        } else if (type == ReportActionKeys.deleteOrReply) {
            reportLl.setVisibility(View.GONE)
        } else if (type == ReportActionKeys.reportOrReply) {
            deleteLl.setVisibility(View.GONE)
        }
        replyLl?.singleClick {
            POPU?.dismiss()
            click1.invoke()
        }
        deleteLl?.singleClick {
            POPU?.dismiss()
            click2.invoke()
        }
        reportLl?.singleClick {
            POPU?.dismiss()
            click3.invoke()
        }
        // Cancel only closes the sheet and invokes none of the three callbacks.
        cancelLl?.singleClick {
            POPU?.dismiss()
        }
        // The builder is set to dismiss on outside touch, and the onDismiss block is empty, so an
        // outside touch or cancel reports nothing to the caller.
        val popup = PopupFactory.create(context, -1, -1).preferredDirection(0x02).view(popView).dismissIfOutsideTouch(true).dimAmount(0.6f).arrow(false).animStyle(3).onDismiss {
        }
        POPU = popup
        return popup
    }
}
