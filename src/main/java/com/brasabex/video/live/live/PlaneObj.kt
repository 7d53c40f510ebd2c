package com.brasabex.video.live.live

/**
 * The surface a pk call's gifts fly across. A pk call hands one to its socket presenter while
 * the gift animation view is not there yet.
 */
class PlaneObj
