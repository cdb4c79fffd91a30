/*
 * A link's title and url, Serializable for the detail fragment.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model

import java.io.Serializable

internal data class DocumentationLinkUI(val title: String, val url: String) : Serializable
