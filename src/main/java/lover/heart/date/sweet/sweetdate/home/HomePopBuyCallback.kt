/*
 * A successful purchase of type 0 posts a CHARGE_VIP event on RxBus; other types and failures do
 * nothing.
 */
package lover.heart.date.sweet.sweetdate.home

import com.example.config.BillingRepository
import com.hwangjr.rxbus.RxBus

class HomePopBuyCallback : BillingRepository.BuyCallBack {
    override fun buySuccess(type: Int) {
        if (type == 0) RxBus.get().post("CHARGE_VIP", "")
    }

    override fun buyFailed(reason: String) {
    }
}
