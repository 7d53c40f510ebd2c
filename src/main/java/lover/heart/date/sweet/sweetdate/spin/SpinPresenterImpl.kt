package lover.heart.date.sweet.sweetdate.spin

import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.model.GirlList
import com.example.config.model.GirlPickData
import java.util.Calendar

/**
 * Runs the pick wheel. The day's picks are counted on the device: a pick is used by each spin,
 * the day's limit is the config's spins per day, and the count starts again the next day, so when
 * all are used the next pick comes at the next midnight.
 */
class SpinPresenterImpl(
    private val repository: RepositoryProvider,
    private val view: SpinView2
) : SpinPresenter {

    private var lastList: GirlList? = null

    override fun spin() {
        if (pickedToday() >= maxPicks()) {
            loadGirlPickData()
            return
        }
        view.showLoadDialog()
        repository.fetchGirlList(object : RepositoryProvider.SpinDataCallback {
            override fun onSuccess(data: GirlList) {
                view.dismissDialog()
                lastList = data
                savePicked(pickedToday() + 1)
                showGirls(data)
            }

            override fun onError() {
                view.dismissDialog()
            }
        })
    }

    override fun loadGirlList() {
        repository.fetchGirlList(object : RepositoryProvider.SpinDataCallback {
            override fun onSuccess(data: GirlList) {
                lastList = data
                showGirls(data)
                loadGirlPickData()
            }
        })
    }

    override fun loadGirlPickData() {
        val max = maxPicks()
        val picked = pickedToday()
        // All picks used: the next one comes at the next midnight.
        val nextPickTime = if (picked >= max) nextMidnight() else 0L
        view.updateGirlPickData(
            GirlPickData(
                freeExpireTime = 0L,
                pickedCount = picked,
                maxPickCount = max,
                nextPickTime = nextPickTime,
                itemList = lastList?.itemList ?: arrayListOf(),
                count = lastList?.itemList?.size ?: 0
            )
        )
    }

    /** The names are set first, so they are ready when the reels stop. */
    private fun showGirls(data: GirlList) {
        view.updateUserInfo(data.itemList)
        view.updateImages(data.itemList)
    }

    private fun maxPicks(): Int = CommonConfig.AccountManager.getInstance().getMaxSpinsPerDay()

    private fun pickedToday(): Int {
        val prefs = MmkvPreferences.getDefault()
        return if (prefs.getLong(PICK_DAY_KEY, 0L) == todayStart()) prefs.getInt(PICK_COUNT_KEY, 0) else 0
    }

    private fun savePicked(count: Int) {
        val prefs = MmkvPreferences.getDefault()
        prefs.putLong(PICK_DAY_KEY, todayStart())
        prefs.putInt(PICK_COUNT_KEY, count)
    }

    private fun todayStart(): Long = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun nextMidnight(): Long = Calendar.getInstance().apply {
        timeInMillis = todayStart()
        add(Calendar.DAY_OF_YEAR, 1)
    }.timeInMillis

    companion object {
        private const val PICK_COUNT_KEY = "spin_pick_count"
        private const val PICK_DAY_KEY = "spin_pick_day"
    }
}
