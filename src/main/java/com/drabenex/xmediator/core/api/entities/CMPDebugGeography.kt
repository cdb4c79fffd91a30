package com.drabenex.xmediator.core.api.entities

/**
 * The geography the consent-management platform pretends the user is in, for debugging.
 */
sealed class CMPDebugGeography {
    /** No pretended geography: the user's real one applies. */
    object Disabled : CMPDebugGeography()
}
