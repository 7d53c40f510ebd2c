package data

import app.analytics.SensorsTracker
import app.constants.PrefKeys
import app.network.ApiProvider
import com.example.config.DebugLogger
import com.example.config.MmkvPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** What follows when the user confirms a phone number: it is saved, sent to the backend and logged. */
class DataHandLogic private constructor() {

    fun onPhoneConfirmed(phone: String) {
        MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.phoneNumberKey(), phone)
        SensorsTracker.registerCommonProperties()
        ApiProvider.getApi().editMsnUser(null, null, phone, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { DebugLogger.error(TAG, "save phone: ${it.message}") })
    }

    companion object {
        private const val TAG = "DataHandLogic"

        @JvmStatic
        val instance: DataHandLogic by lazy { DataHandLogic() }
    }
}
