/*
 * Runs the data-layer clients under Robolectric against StubServers: Xtream and Jellyfin logins,
 * the Xtream live catalog, and panel pairing with its config and revocation. Each result is saved
 * into the shared TestSession.store the way the screens save it, and then read back through the
 * store's credentials flow. The private pair helper runs the whole handshake: start, poll while
 * pending, link the code on the panel side, poll until linked, then save. Both panel tests call it
 * first, then check that logout or revocation ends the binding in the store and on the panel.
 */
package com.bridalin.flujotv.data

import com.bridalin.flujotv.data.jellyfin.JellyfinApiClient
import com.bridalin.flujotv.data.jellyfin.authenticate
import com.bridalin.flujotv.data.panel.PanelClient
import com.bridalin.flujotv.data.panel.PanelSync
import com.bridalin.flujotv.data.xtream.XtreamApiClient
import com.bridalin.flujotv.testing.StubServers
import com.bridalin.flujotv.testing.TestSession
import com.bridalin.flujotv.ui.screens.performLogout
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The data layer's clients against the stand-ins, called and stored the way the app's screens do. */
@RunWith(RobolectricTestRunner::class)
class DataClientsTest {
    /**
     * A getter, so each use reads TestSession.store at that moment instead of keeping a value
     * captured when the test instance was built.
     */
    private val store get() = TestSession.store

    /**
     * The tests share one store, and checks such as isLoggedIn being false assume an earlier test
     * left nothing behind.
     */
    @Before fun setUp() = TestSession.reset()

    @Test fun xtreamLoginSavesTheSessionAndWrongPasswordFails() = runBlocking {
        // A typed base ending in "/" must not give "//" in the API path.
        StubServers.clearRequests(StubServers.xtream)
        // getOrThrow turns a failed Result into an exception, so a failed login stops the test
        // here with the client's own error.
        val ok = XtreamApiClient.authenticate("${StubServers.xtream}/", "demo", "demo123").getOrThrow()
        // The request log was cleared just above, so only this login's requests are checked; a
        // doubled slash from the typed base would break the prefix.
        assertTrue(StubServers.requests(StubServers.xtream).all { it.startsWith("/player_api.php?") })
        // Saves the serverUrl the client returned, not the typed one; the check below expects it
        // without the trailing slash.
        store.saveLogin(ok.serverUrl, "demo", "demo123", ok.preferredExtension)
        val c = store.credentials.first()
        assertTrue(c.isLoggedIn && c.isXtream)
        assertEquals(listOf(StubServers.xtream, "demo", "m3u8"), listOf(c.serverUrl, c.username, c.outputExtension))

        // A wrong password must come back as a failed Result with this user-facing message, not as
        // a thrown exception.
        val bad = XtreamApiClient.authenticate(StubServers.xtream, "demo", "mala")
        assertEquals("Usuario o contraseña incorrectos", bad.exceptionOrNull()?.message)
    }

    @Test fun jellyfinLoginSavesTokenAndLogoutEndsTheSession() = runBlocking {
        // The base ends in "/" here too; the saved serverUrl checked below must equal
        // StubServers.jellyfin without it.
        val r = JellyfinApiClient.authenticate("${StubServers.jellyfin}/", "jelly", "jelly123").getOrThrow()
        assertEquals("1a73fc417d34141ab1ef35736cae5f2d", r.userId)
        assertEquals("Usuario o contraseña incorrectos",
            JellyfinApiClient.authenticate(StubServers.jellyfin, "jelly", "mala").exceptionOrNull()?.message)

        // A Jellyfin login also stores the access token and user id, which the credentials flow
        // exposes.
        store.saveJellyfinLogin(r.serverUrl, "jelly", "jelly123", r.accessToken, r.userId)
        val c = store.credentials.first()
        assertTrue(c.isLoggedIn && c.isJellyfin)
        assertEquals(listOf(StubServers.jellyfin, r.accessToken, r.userId), listOf(c.serverUrl, c.accessToken, c.userId))

        store.logout()
        val out = store.credentials.first()
        assertFalse(out.isLoggedIn)
        // Logout keeps the server address and username but empties the password and the access
        // token.
        assertEquals(listOf(StubServers.jellyfin, "jelly", "", ""), listOf(out.serverUrl, out.username, out.password, out.accessToken))
    }

    @Test fun xtreamLiveCatalogGivesChannelsThatPlay() = runBlocking {
        // ana's password "a b+c" must reach the server intact, in the query and in the stream path.
        val cat = XtreamApiClient.loadLiveCatalog(StubServers.xtream, "ana", "a b+c", "ts").getOrThrow()
        // Categories must keep the order in which the server lists them.
        assertEquals(listOf("Noticias", "Deportes", "Infantil"), cat.categories.map { it.categoryName })
        assertEquals(6, cat.streams.size)
        val uno = cat.streams.first { it.name == "Canal Uno" }
        assertEquals("1", uno.categoryId)
        // The server's relative icon path must come back absolute, on the server base.
        assertEquals("${StubServers.xtream}/images/canal-uno.png", uno.streamIcon)
        assertEquals(8, cat.vodStreams.size)
        assertEquals("ts", cat.outputExtension)
        val url = XtreamApiClient.liveStreamUrl(StubServers.xtream, "ana", "a b+c", uno.streamId, cat.outputExtension)
        // The first element of the pair is the HTTP status; 200 shows the password survived
        // encoding in the path.
        assertEquals(200, StubServers.call("GET", url).first)
    }

    /** Starts a pairing, links its code on the panel's web side and polls until linked, as PanelPairScreen does. */
    private suspend fun pair(profile: String): PanelClient.PairPoll {
        // panelInfo is a pair: first the panel base, second a value the tests expect to be "" once
        // the device is unpaired.
        val base = store.panelInfo().first
        val started = PanelClient.start(base).getOrThrow()
        assertEquals("pending", PanelClient.poll(base, started.pollToken).getOrThrow().status)
        // Plays the panel's web side, entering the code for a profile and naming the device Sala;
        // 200 means it was accepted.
        assertEquals(200, StubServers.link(started.code, profile, "Sala"))
        val linked = PanelClient.poll(base, started.pollToken).getOrThrow()
        // Without this save the store stays unpaired, and the later config calls have no binding
        // to act on.
        store.savePanel(base, linked.deviceToken, linked.deviceName)
        return linked
    }

    @Test fun panelPairingLogsInFromTheConfigAndLogoutUnpairs() = runBlocking {
        val linked = pair("single")
        assertEquals(listOf("linked", "Sala"), listOf(linked.status, linked.deviceName))
        val base = store.panelInfo().first
        val cfg = PanelClient.config(base, linked.deviceToken).getOrThrow()
        assertEquals("Sala", cfg.deviceName)
        // applyPreferred logs into the config's preferred IPTV entry and reports its name; the
        // credentials read next show it was written.
        assertEquals(PanelSync.Outcome.LoggedIn("IPTV Demo"), PanelSync.applyPreferred(store, cfg))
        val c = store.credentials.first()
        assertTrue(c.isLoggedIn)
        assertEquals(listOf(StubServers.xtream, "demo", "m3u8"), listOf(c.serverUrl, c.username, c.outputExtension))

        // The callback is ignored. Logout must clear the stored token but keep the panel base, and
        // end the token on the panel.
        performLogout(store) {}
        assertEquals(base to "", store.panelInfo())
        assertFalse(store.credentials.first().isLoggedIn)
        // The cast expects a PanelException; revoked tells an ended token apart from other
        // failures.
        val gone = PanelClient.config(base, linked.deviceToken).exceptionOrNull() as PanelClient.PanelException
        assertTrue(gone.revoked)
    }

    @Test fun revokedPanelTokenDropsTheBindingAndSessionOnStart() = runBlocking {
        val linked = pair("single")
        // Adds an Xtream login on top of the pairing, so the test can see syncOnStart remove it.
        TestSession.xtream()
        // Revokes the token on the panel side only; the app learns of it at the next sync.
        assertEquals(200, StubServers.revoke(linked.deviceToken))
        val o = PanelSync.syncOnStart(store)
        assertTrue(o is PanelSync.Outcome.Failed && o.revoked)
        assertEquals("", store.panelInfo().second)
        assertFalse(store.credentials.first().isLoggedIn)
    }
}
