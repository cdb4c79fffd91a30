package com.weldedor.android.xmediator.core.internal

/** Whether the adapter of the consent platform that CMP automation drives is in the app. */
enum class CmpAdapterStatus { MISSING, FOUND }
