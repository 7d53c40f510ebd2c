package constants

object TaskTypes {
    const val recharge = "recharge"
    const val rechargeAmount = "recharge_amount"
    const val rechargeCount = "recharge_count"
}
