/*
 * How an adapter reports what happens while its full-screen ad shows, or why showing failed.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

interface AdapterShowListener {
    fun onShowed()
    fun onClicked()
    fun onDismissed()
    fun onNetworkImpression()
    fun onFailedToShow(error: AdapterShowError)
}
