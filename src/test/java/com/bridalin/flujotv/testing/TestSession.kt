package com.bridalin.flujotv.testing

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.catalog.CatalogRepository
import com.bridalin.flujotv.data.catalog.LocalPrefs
import com.bridalin.flujotv.data.jellyfin.JellyfinApiClient
import com.bridalin.flujotv.data.jellyfin.authenticate
import com.bridalin.flujotv.data.panel.PanelClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.junit.Assert.assertEquals

/**
 * Puts the app's stored state where a test needs it, the way the app itself stores it. The app keeps
 * process-wide state (the DataStore, CatalogRepository, LocalPrefs) that outlives one Robolectric test,
 * so every test starts with [reset].
 */
object TestSession {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val store: SessionStore get() = SessionStore(context)

    /** No session, no panel, no catalog, no favourites or history; the panel setting points at the local panel. */
    fun reset(panelBase: String = StubServers.panel) = runBlocking {
        store.clearAll()
        store.savePanel(panelBase, "", "")
        // A catalog load that an earlier test's screen started on Dispatchers.IO never resumes once that
        // test's dispatcher is gone, and would keep the catalog's lock for good.
        val lock = CatalogRepository::class.java.getDeclaredField("lock").apply { isAccessible = true }.get(CatalogRepository) as Mutex
        if (lock.isLocked) lock.unlock()
        CatalogRepository.clear()
        for ((name, empty) in listOf("loaded" to false, "_favorites" to null, "_history" to null)) {
            val f = LocalPrefs::class.java.getDeclaredField(name).apply { isAccessible = true }
            @Suppress("UNCHECKED_CAST")
            when (empty) {
                null -> (f.get(LocalPrefs) as MutableStateFlow<Any>).value =
                    if (name == "_favorites") emptySet<String>() else emptyList<String>()
                else -> f.set(LocalPrefs, empty)
            }
        }
    }

    /** A logged-in Xtream session on the stand-in (user demo). */
    fun xtream(user: String = "demo", password: String = "demo123") = runBlocking {
        store.saveLogin(StubServers.xtream, user, password, "m3u8")
    }

    /** A logged-in Jellyfin session on the stand-in (user jelly), with the token its login gives. */
    fun jellyfin() = runBlocking {
        val r = JellyfinApiClient.authenticate(StubServers.jellyfin, "jelly", "jelly123").getOrThrow()
        store.saveJellyfinLogin(r.serverUrl, "jelly", "jelly123", r.accessToken, r.userId)
    }

    /** This device paired at the panel stand-in ([profile]'s servers) through the app's own client, its token stored; gives the token. */
    fun paired(profile: String = "single"): String = runBlocking {
        val started = PanelClient.start(StubServers.panel).getOrThrow()
        assertEquals(200, StubServers.link(started.code, profile))
        val token = PanelClient.poll(StubServers.panel, started.pollToken).getOrThrow().deviceToken
        store.savePanel(StubServers.panel, token, "Sala")
        token
    }
}
