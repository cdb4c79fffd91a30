package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain

import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The network under an in-app test, by name, kept in [preferences]; none when no test runs.
 */
internal class SelectedNetworkRepository(private val preferences: () -> SharedPreferences) {

    /** The selected network now, then again each time it changes. */
    fun selectedNetwork(): Flow<String?> = callbackFlow {
        val prefs = preferences()
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { changed, key ->
            if (key == KEY_SELECTED_NETWORK) trySend(changed.getString(KEY_SELECTED_NETWORK, null))
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        send(prefs.getString(KEY_SELECTED_NETWORK, null))
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    fun save(name: String) = preferences().edit().putString(KEY_SELECTED_NETWORK, name).apply()

    fun clear() = preferences().edit().remove(KEY_SELECTED_NETWORK).apply()

    private companion object {
        const val KEY_SELECTED_NETWORK = "selected_network"
    }
}
