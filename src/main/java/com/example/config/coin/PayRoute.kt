package com.example.config.coin

import android.app.Application
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.example.other.play.RouterHub

/**
 * ARouter's route table. On a device ARouter finds the route groups by scanning the app's dex files
 * at [ARouter.init]; they are handed to it here instead: the library's own services and the pay page
 * that [RouterHub.PAYMENT_ACTIVITY] names.
 */
object PayRoute : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas[RouterHub.PAYMENT_ACTIVITY] =
            RouteMeta.build(RouteType.ACTIVITY, PayActivity::class.java, RouterHub.PAYMENT_ACTIVITY, "coin", null, -1, Int.MIN_VALUE)
    }

    fun init(app: Application) {
        LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
        LogisticsCenter.addRouteGroupDynamic("coin", this)
        ARouter.init(app)
    }
}
