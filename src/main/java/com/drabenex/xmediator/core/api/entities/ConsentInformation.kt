package com.drabenex.xmediator.core.api.entities

/**
 * The user's consent as the app knows it; a null flag means unknown.
 */
class ConsentInformation(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val isCMPAutomationEnabled: Boolean,
    val cmpDebugSettings: CMPDebugSettings,
)
