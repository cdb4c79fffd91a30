package com.drabenex.xmediator.core.api.entities

/**
 * The app's user, as the SDK reports it.
 */
class UserProperties {
    var userId: String? = null
}
