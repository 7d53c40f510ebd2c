/*
 * Image load callback whose success and failure handlers both do nothing.
 */
package com.example.other.play

import com.example.config.ImageLoadListener2

class NoOpPopupCallback : ImageLoadListener2.LoadCallback {

    override fun onSuccess() = Unit

    override fun onFailure() = Unit
}
