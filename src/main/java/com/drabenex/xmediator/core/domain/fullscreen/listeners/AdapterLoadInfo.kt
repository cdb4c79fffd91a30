package com.drabenex.xmediator.core.domain.fullscreen.listeners

/**
 * What an adapter reports with a successful load.
 */
class AdapterLoadInfo
