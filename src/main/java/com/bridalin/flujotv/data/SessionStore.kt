/*
 * Keeps the session in one preferences DataStore: login data for an Xtream or Jellyfin source, the
 * chosen connection plan, the link to the central panel and the server picked there. Reads come
 * either as Flow properties, which emit again on every change and fill missing keys with defaults,
 * or as suspend getters that take a single snapshot with first(). Each write runs inside one edit
 * block, so its keys change together. Both login saves set LOGGED_IN and SOURCE_TYPE; logout drops
 * only the secrets, while clearAll removes every key.
 */
package com.bridalin.flujotv.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** Almacen de la sesion (DataStore de preferencias, uno por proceso). */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "flujo_session")

class SessionStore(private val context: Context) {

    // The key names are the strings written to disk, so renaming one leaves the values saved under
    // the old name unread.
    private object Keys {
        val SERVER = stringPreferencesKey("server_url")
        val USER = stringPreferencesKey("username")
        val PASS = stringPreferencesKey("password")
        val LOGGED_IN = booleanPreferencesKey("logged_in")
        val PLAN_ID = stringPreferencesKey("plan_id")
        val PLAN_MAX_CONN = intPreferencesKey("plan_max_connections")
        val PLAN_LABEL = stringPreferencesKey("plan_label")
        val OUTPUT_EXT = stringPreferencesKey("output_extension") // "" = compatible auto, m3u8 = HLS, ts = MPEG-TS
        val SOURCE_TYPE = stringPreferencesKey("source_type") // XTREAM | JELLYFIN
        val ACCESS_TOKEN = stringPreferencesKey("access_token") // para Jellyfin
        val USER_ID = stringPreferencesKey("user_id") // Jellyfin userId
        // conexion al panel central
        val PANEL_URL = stringPreferencesKey("panel_url")
        val PANEL_TOKEN = stringPreferencesKey("panel_token")
        val PANEL_DEVICE = stringPreferencesKey("panel_device")
        // servidor elegido en el panel
        val SERVER_CHOICE = stringPreferencesKey("server_choice")
    }

    /** Servidor de streaming elegido en el panel. */
    val serverChoiceFlow: Flow<String> =
        context.dataStore.data.map { it[Keys.SERVER_CHOICE] ?: "" }

    /** Datos del vinculo con el panel. */
    val panelToken: Flow<String> = context.dataStore.data.map { it[Keys.PANEL_TOKEN] ?: "" }
    val panelDevice: Flow<String> = context.dataStore.data.map { it[Keys.PANEL_DEVICE] ?: "" }

    // Missing strings become "" and LOGGED_IN becomes false. The source type is decoded from the
    // raw stored string, which may be null. This flow emits again when any key changes, even a
    // plan or panel key.
    val credentials: Flow<XtreamCredentials> = context.dataStore.data.map { p ->
        XtreamCredentials(p[Keys.SERVER].orEmpty(), p[Keys.USER].orEmpty(), p[Keys.PASS].orEmpty(),
            p[Keys.LOGGED_IN] ?: false, p[Keys.OUTPUT_EXT].orEmpty(),
            MediaSourceType.fromStored(p[Keys.SOURCE_TYPE]),
            p[Keys.ACCESS_TOKEN].orEmpty(), p[Keys.USER_ID].orEmpty())
    }

    // With no plan saved this yields id "", zero max connections and an empty label.
    val selectedPlan: Flow<SelectedPlan> = context.dataStore.data.map { p ->
        SelectedPlan(p[Keys.PLAN_ID].orEmpty(), p[Keys.PLAN_MAX_CONN] ?: 0, p[Keys.PLAN_LABEL].orEmpty())
    }

    // ---- servidor del panel ----
    suspend fun serverChoice(): String =
        context.dataStore.data.first()[Keys.SERVER_CHOICE] ?: ""

    /** Guarda el servidor elegido en el panel. */
    suspend fun saveServerChoice(key: String) {
        context.dataStore.edit { it[Keys.SERVER_CHOICE] = key }
    }

    /** Borra el servidor elegido. */
    suspend fun clearServerChoice() {
        context.dataStore.edit { it.remove(Keys.SERVER_CHOICE) }
    }

    // ---- panel central ----
    /** Devuelve (urlPanel, token). token vacio = aun no vinculado. */
    suspend fun panelInfo(): Pair<String, String> {
        // One snapshot only. The token is "" until savePanel has run.
        val p = context.dataStore.data.first()
        return (p[Keys.PANEL_URL] ?: "https://panel.example") to (p[Keys.PANEL_TOKEN] ?: "")
    }

    // All three panel values are written in a single transaction, so readers never see a new token
    // paired with an old URL.
    suspend fun savePanel(url: String, token: String, deviceName: String) {
        context.dataStore.edit {
            // se quitan solo espacios sobrantes
            it[Keys.PANEL_URL] = url.trim().trimEnd(' ')
            it[Keys.PANEL_TOKEN] = token
            it[Keys.PANEL_DEVICE] = deviceName
        }
    }

    // PANEL_URL is kept, so a later link reuses it. SERVER_CHOICE is removed too, so a chosen
    // server never outlives the panel link.
    suspend fun clearPanel() {
        context.dataStore.edit {
            it.remove(Keys.PANEL_TOKEN); it.remove(Keys.PANEL_DEVICE); it.remove(Keys.SERVER_CHOICE)
        }
    }

    /** Guarda el tipo de fuente. */
    suspend fun saveSourceType(type: MediaSourceType) {
        context.dataStore.edit { it[Keys.SOURCE_TYPE] = type.name }
    }

    /** [outputExtension]: "m3u8" = HLS, "ts" = MPEG-TS, "" = compatible/desconocido. */
    suspend fun saveLogin(serverUrl: String, username: String, password: String,
                          outputExtension: String = "") {
        // The Jellyfin token and user id are removed here, so after an Xtream login credentials
        // carries empty token fields. For example, an extension of "  " is stored as "", while
        // "ts" is stored unchanged.
        context.dataStore.edit {
            it[Keys.SERVER] = serverUrl.trim().trimEnd(' ') // solo espacios sobrantes
            it[Keys.USER] = username.trim()
            it[Keys.PASS] = password
            // outputExtension se guarda tal cual; en blanco queda "" (compatible)
            it[Keys.OUTPUT_EXT] = outputExtension.ifBlank { "" }
            it[Keys.SOURCE_TYPE] = "XTREAM"
            it.remove(Keys.ACCESS_TOKEN) // Xtream no usa token
            it.remove(Keys.USER_ID)
            it[Keys.LOGGED_IN] = true
        }
    }

    /** Login Jellyfin: guarda el token de acceso y el userId. */
    suspend fun saveJellyfinLogin(serverUrl: String, username: String, password: String,
                                   accessToken: String, userId: String) {
        // The output extension is forced to "", and the token and userId are stored next to the
        // password.
        context.dataStore.edit {
            it[Keys.SERVER] = serverUrl.trim().trimEnd(' ')
            it[Keys.USER] = username.trim()
            it[Keys.PASS] = password
            it[Keys.ACCESS_TOKEN] = accessToken
            it[Keys.USER_ID] = userId
            it[Keys.SOURCE_TYPE] = "JELLYFIN"
            it[Keys.OUTPUT_EXT] = ""
            it[Keys.LOGGED_IN] = true
        }
    }

    // All three plan fields are overwritten together, so no value from an earlier plan survives.
    suspend fun savePlan(plan: ConnectionPlan) {
        context.dataStore.edit {
            it[Keys.PLAN_ID] = plan.id
            it[Keys.PLAN_MAX_CONN] = plan.maxConnections
            it[Keys.PLAN_LABEL] = plan.label
        }
    }

    suspend fun clearPlan() {
        context.dataStore.edit {
            it.remove(Keys.PLAN_ID); it.remove(Keys.PLAN_MAX_CONN); it.remove(Keys.PLAN_LABEL)
        }
    }

    /** Sin plan elegido no se acepta ninguna conexion. */
    fun canAcceptConnection(plan: SelectedPlan, activeCount: Int): Boolean {
        // With no plan selected the answer is false whatever activeCount is. Otherwise the plan's
        // maxConnections and the active count go to ConnectionPlans, which decides.
        if (!plan.isSelected) return false
        return ConnectionPlans.canAcceptConnection(plan.maxConnections, activeCount)
    }

    suspend fun logout() {
        // Server, user, source type, userId, output extension, plan and panel keys stay.
        // credentials then shows the same server and username with loggedIn false, and an empty
        // password and token.
        context.dataStore.edit { it[Keys.LOGGED_IN] = false; it.remove(Keys.PASS); it.remove(Keys.ACCESS_TOKEN) }
    }

    suspend fun clearAll() {
        // Panel link, plan and server choice are wiped as well, so every flow falls back to its
        // defaults.
        context.dataStore.edit { it.clear() }
    }
}
