/*
 * The severity levels of a health-check issue, highest priority first.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository

internal enum class HealthCheckIssueSeverity { CRITICAL, WARNING, INFO }
