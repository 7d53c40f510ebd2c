package com.example.config.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the sign-in and sign-up pages: the page gives its view in [getLayoutResView] and binds
 * it in [initView].
 */
abstract class BaseLoginFragment : Fragment() {
    abstract fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View?

    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        getLayoutResView(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
}
