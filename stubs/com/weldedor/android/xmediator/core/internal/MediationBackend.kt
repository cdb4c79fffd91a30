// Stand-in for the mediation backend (the init configuration and the ad fill): answers from a local JSON file, no network.
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Init answers with the configuration of a JSON file (README, "Mediation init configuration"):
 * the file the system property [CONFIG_PROPERTY] names, else the app's asset [CONFIG_ASSET]; with
 * neither, the empty configuration. A file that can't be read or parsed fails the init.
 * A fill answers from the placements of the last init.
 */
internal object MediationBackend {
    const val CONFIG_PROPERTY = "xmediator.config"
    const val CONFIG_ASSET = "xmediator_config.json"

    private var configuration = InitConfiguration()

    @Throws(IOException::class)
    fun requestInit(context: Context): InitConfiguration {
        val path = System.getProperty(CONFIG_PROPERTY)
        val json = if (path != null) File(path).readText() else readAsset(context) ?: "{}"
        configuration = try {
            Gson().fromJson(json, InitConfiguration::class.java) ?: InitConfiguration()
        } catch (e: JsonParseException) {
            throw IOException("Malformed init configuration: ${e.message}", e)
        }
        return configuration
    }

    fun fill(placementId: String): PlacementConfig? = configuration.placements.firstOrNull { it.id == placementId }

    private fun readAsset(context: Context): String? = try {
        context.assets.open(CONFIG_ASSET).bufferedReader().use { it.readText() }
    } catch (e: FileNotFoundException) {
        null
    }
}
