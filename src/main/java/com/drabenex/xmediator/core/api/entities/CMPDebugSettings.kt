package com.drabenex.xmediator.core.api.entities

/**
 * Debug settings for the consent-management platform.
 */
class CMPDebugSettings(val debugGeography: CMPDebugGeography)
