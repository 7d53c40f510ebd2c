package com.example.config.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.hwangjr.rxbus.RxBus

/**
 * Base of the sign-in and sign-up pages: the page gives its view in [getLayoutResView] and binds
 * it in [initView]. A page hears the bus from its creation to its destruction (SignUpFragment's
 * NAVIGATE_TO_LOGIN_INFO, which the skip dialog posts).
 */
abstract class BaseLoginFragment : Fragment() {
    abstract fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View?

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        getLayoutResView(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
}
