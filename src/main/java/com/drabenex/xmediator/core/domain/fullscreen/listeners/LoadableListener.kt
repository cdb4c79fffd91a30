/*
 * How an adapter reports a load's outcome: loaded with its info, or a load error.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface LoadableListener {
    fun onLoaded(info: AdapterLoadInfo)
    fun onFailedToLoad(error: AdapterLoadError)
}
