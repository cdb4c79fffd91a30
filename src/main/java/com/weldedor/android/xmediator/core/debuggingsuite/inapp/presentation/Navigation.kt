package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

/** Where the in-app testing screen goes: [Exit] closes it. */
internal sealed class Navigation {
    object Exit : Navigation()
}
