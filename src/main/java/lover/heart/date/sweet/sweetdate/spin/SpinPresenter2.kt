package lover.heart.date.sweet.sweetdate.spin

import app.constants.PrefKeys
import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.TimeUtils
import com.example.config.model.ConsumeLogModel
import com.example.config.model.GirlList

class SpinPresenter2(
    private val repository: RepositoryProvider,
    val view: SpinView
) : SpinContract {

    private var girlList: GirlList? = null

    init {
        view.presenter = this
    }

    /**
     * Does nothing until a load has succeeded and stored a list.
     */
    override fun refreshUserInfo() {
        girlList?.let { view.updateUserInfo(it) }
    }

    override fun loadGirlList() {
        println("aaaaaaaa===========")
        repository.fetchGirlList(object : RepositoryProvider.SpinDataCallback {
            override fun onSuccess(data: GirlList) {
                println("=====success======")
                println(data.count)
                println("===========")
                // Stored first so refreshUserInfo reports this list.
                this@SpinPresenter2.updateGirlList(data)
                view.updateImages(data)
            }
        })
    }

    override fun canSpin(): Boolean {
        val count = MmkvPreferences.getDefault().getInt(PrefKeys.SettingsStore.spinCountKey(), 0)
        // Spinning is allowed below the daily maximum, or regardless of count once a new day has
        // begun since the count's day (today's start then resolves to other than -1).
        return count < CommonConfig.AccountManager.getInstance().getMaxSpinsPerDay() || TimeUtils.resolveTodayStart() != -1L
    }

    override fun trySpinWithCoins(): Boolean {
        val coins: Int = CommonConfig.AccountManager.getInstance().getCoins()
        val spinCost: Int = CommonConfig.AccountManager.getInstance().getSpinCost()

        // The consume entry is recorded on every call, before the balance check, even when this
        // returns false.
        CommonConfig.AccountManager.getInstance().consumeCoins("coinsPerSpin", "", ConsumeLogModel())

        return coins >= spinCost
    }

    override fun incrementSpinCount() {
        // A missing count reads as 0, so the first spin stores 1; the first spin of a new day
        // counts from 0 again. The time of the spin is kept as the count's day.
        val count = if (TimeUtils.resolveTodayStart() != -1L) 0 else MmkvPreferences.getDefault().getInt(PrefKeys.SettingsStore.spinCountKey(), 0)
        MmkvPreferences.getDefault().putLong(PrefKeys.getTodayStartKey(), System.currentTimeMillis())
        MmkvPreferences.getDefault()
            .putInt(PrefKeys.SettingsStore.spinCountKey(), count + 1)
    }

    override fun hasEnoughCoins(): Boolean {
        val coins: Int = CommonConfig.AccountManager.getInstance().getCoins()
        val spinCost: Int = CommonConfig.AccountManager.getInstance().getSpinCost()
        return coins >= spinCost
    }

    fun updateGirlList(girlList: GirlList?) {
        this.girlList = girlList
    }
}
