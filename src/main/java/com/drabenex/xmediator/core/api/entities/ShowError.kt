package com.drabenex.xmediator.core.api.entities

/**
 * Why a show did not happen.
 */
class ShowError(val message: String)
