package com.drabenex.xmediator.core.api.entities

/**
 * Why a load did not fill.
 */
class LoadError(val message: String)
