package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

/** Where the SDK's init stands: running (no result yet), or ended in success or failure. */
internal enum class InitializationStatus { InProgress, Succeeded, Failed }
