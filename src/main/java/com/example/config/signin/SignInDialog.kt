/*
 * Shows the daily sign-in list in a dialog, lets a logged-in user claim the day's reward, and
 * plays an animation of the coins gained. When the activity is created it first draws any sign
 * model cached in CommonConfig and then fetches a fresh one. Each fetch result is cached and
 * passed to updateData, which refills the list and progress view and records whether today is
 * already checked. The receive button reads that status: when checked it opens SignInTipDialog,
 * otherwise it calls doSign, whose success adds coins, runs showCoinAdd and fetches the list
 * again.
 */
package com.example.config.signin

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.network.ApiProvider
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.singleClick
import com.example.config.config.IEnum.SignStatus
import com.example.config.databinding.DialogSignInLayoutBinding
import com.example.config.dialog.BaseDialogFragment
import com.example.config.layoutmanager.FlowGravityLayoutManager
import com.example.config.model.SignModel
import com.hwangjr.rxbus.RxBus
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class SignInDialog : BaseDialogFragment() {
    /**
     * Set in getLayoutResView; every use goes through a safe call.
     */
    private var binding: DialogSignInLayoutBinding? = null
    /**
     * Created with a null list; updateData replaces its contents with the server items.
     */
    var mSignInAdapter = DialogSignInAdapter(
        R.layout.item_dialog_sign_in_layout,
        null
    )
    /**
     * Starts as CHECKING and changes only in updateData when the server reports today as CHECKED,
     * so it never goes back to an unchecked value during the dialog's life.
     */
    var mCurStatus: String = SignStatus.CHECKING.status
    /**
     * Holds the subscriptions from getSignList and doSign, including the refetch that doSign adds
     * from inside its own success callback.
     */
    var mCompositeDisposable: CompositeDisposable? = CompositeDisposable()

    @Suppress("unused")
    companion object {
        const val TAG = "SignInDialog"
        const val ARG_PARAMS = "ARG_PARAMS"

        @JvmStatic
        fun newInstance(): SignInDialog {
            return create()
        }

        fun create(): SignInDialog = SignInDialog()
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogSignInLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun getIntentData(args: Bundle?) {

    }

    override fun getDialogWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getDialogHeight(): Int {
        return DensityUtils.toPx(AppManager.appContext)
    }

    override fun initView() {

        binding?.ivDialogSignInClose?.singleClick {
            dismiss()
        }

        // Comparing with true means any result other than true, null included, picks the older
        // description text.
        if (CommonConfig.getInstance().isNewSignInStyle() == true) {
            binding?.tvDialogSignInDesc?.text = resources.getString(R.string.dialog_sign_in_layout_tv4)
        } else {
            binding?.tvDialogSignInDesc?.text = resources.getString(R.string.dialog_sign_in_layout_tv2)
        }

        binding?.rvDialogSignIn?.let { rvDialogSignIn ->
            val levelLayoutManager = FlowGravityLayoutManager()
            levelLayoutManager.setHorizontalCenter1(true)
            rvDialogSignIn.layoutManager = levelLayoutManager
            rvDialogSignIn.adapter = mSignInAdapter
        }

        binding?.btnDialogSignInReceive?.singleClick {
            // A user who is not logged in gets a SHOW_LOGIN_ACTIVITY event on RxBus instead of a
            // sign-in request.
            if (CommonConfig.getInstance().isLoggedIn()) {
                // Once today is CHECKED, a second press shows the next-sign-time tip instead of
                // calling the server again.
                if (mCurStatus == SignStatus.CHECKED.status) {
                    activity?.supportFragmentManager?.let {
                        SignInTipDialog.create().show(it, "SignInTipDialog")
                    }
                } else {
                    mCompositeDisposable?.add(doSign())
                }
            } else {
                RxBus.get().post("SHOW_LOGIN_ACTIVITY", "")
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Drawing the cached model first shows the list before the network answer arrives.
        CommonConfig.getInstance().getSignModel()?.let { signModel ->
            updateData(signModel)
        }

        // The fresh result overwrites the cache and redraws the same views.
        mCompositeDisposable?.add(getSignList())

    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing cancels every pending request; anything added to a disposed
        // CompositeDisposable is disposed at once, so a late refetch from doSign does not run.
        if (mCompositeDisposable?.isDisposed == false) {
            mCompositeDisposable?.dispose()
            mCompositeDisposable?.clear()
        }
    }

    //拉取签到数据
    fun getSignList(): Disposable {
        // Errors are only printed, so the dialog keeps whatever data it already shows.
        return ApiProvider
            .fetchSignList(false)
            .subscribe({ signModel ->
                CommonConfig.getInstance().setSignModel(signModel)
                updateData(signModel)
            }, Throwable::printStackTrace)
    }

    /**
     * Uses the pattern from TimeUtils.localizeFormat; a null time returns an empty string, so the
     * button then shows only its label.
     */
    fun getNextCheckInTime(mill: Long?): String {
        val format: DateFormat =
            SimpleDateFormat(TimeUtils.localizeFormat("yyyy-MM-dd HH:mm:ss"))
        val date = mill?.let { Date(it) } ?: return ""
        return format.format(date)
    }

    fun updateData(signModel: SignModel?) {
        // A null or empty item list leaves the adapter and progress view unchanged instead of
        // clearing them.
        signModel?.itemList?.let { data ->
            if (data.isNotEmpty()) {
                // Clearing and then calling addData replaces the old items with the new ones.
                mSignInAdapter.data.apply {
                    this.clear()
                }
                mSignInAdapter.addData(data)

                binding?.signInProgressView?.setData(data)
            }
        }

        // Only the CHECKED status is stored; any other status leaves mCurStatus as it was.
        signModel?.todayStatus?.let { status ->
            if (status == SignStatus.CHECKED.status) {
                mCurStatus = status
                // The label and the formatted next sign time are joined with no separator.
                binding?.btnDialogSignInReceive?.text =
                    "${resources.getString(R.string.dialog_sign_in_layout_tv5)}${
                        getNextCheckInTime(
                            signModel?.nextSignTime
                        )
                    }"
            }
        }
    }

    override fun setOnKeyEnable() = false

    /**
     * Puts the coin text in the row, shows it, then over 2000 ms fades it to zero alpha, shrinks
     * both scales to zero and moves it up together.
     */
    fun showCoinAdd(coin: String) {
        binding?.llDialogSignInAddCoin?.let {
            if (binding != null) {
                binding?.consumePrice?.text = coin
            }

            it.visibility = View.VISIBLE
            val animSet = AnimatorSet()
            val dis = 800f
            val anim1 =
                ObjectAnimator.ofFloat(it, "alpha", 1f, 0f).setDuration(2000)
            val anim2 =
                ObjectAnimator.ofFloat(it, "scaleX", 1f, 0f).setDuration(2000)
            val anim3 =
                ObjectAnimator.ofFloat(it, "scaleY", 1f, 0f).setDuration(2000)
            val anim4 =
                ObjectAnimator.ofFloat(it, "translationY", -dis).setDuration(2000)
            animSet.playTogether(anim1, anim2, anim3, anim4)
            animSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                // Ending and cancelling both hide the row again.
                override fun onAnimationEnd(animation: Animator) {
                    binding?.llDialogSignInAddCoin?.visibility = View.GONE

                }

                override fun onAnimationCancel(animation: Animator) {
                    binding?.llDialogSignInAddCoin?.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            animSet.start()
        }


    }

    //领取金币
    fun doSign(): Disposable {
        // Only code 0 counts as success; any other code does nothing visible.
        return ApiProvider.doSignIn(false).subscribe({ doneModel ->
            if (doneModel.code == 0) {
                ToastUtils.showToast("Sign Success!")
                doneModel.data?.rewardCoins?.let {
                    // A reward is applied only when positive; for example 100 coins plus a reward
                    // of 20 stores 120, animates "20" and posts "120".
                    if (it > 0) {
                        CommonConfig.getInstance().run {
                            val config = this
                            config.coins = config.coins + it
                            showCoinAdd(it.toString())

                            // Here coins is the receiver's property from run, so the updated total
                            // is posted.
                            RxBus.get().post("UPDATE_TASK", coins.toString())
                        }
                    }
                }
                //刷新签到
                mCompositeDisposable?.add(getSignList())
            }
        }, { error -> error.printStackTrace() })
    }
}
