/*
 * Checks data-layer rules that need no real network: how ServerChoice turns a panel config into
 * server entries and picks one to log into, how MediaUrls makes artwork references absolute, and
 * how LocalPrefs keeps favourites and history across a restart. The fixed cfg has two IPTV entries
 * that name the same server, plus one Jellyfin server. The private resolve helper stands in for
 * real logins with a lambda that fails for chosen labels and records each label it tries. That
 * lets every resolve test check both the outcome and the order of attempts.
 */
package com.bridalin.flujotv.data

import com.bridalin.flujotv.data.catalog.LocalPrefs
import com.bridalin.flujotv.data.panel.PanelClient
import com.bridalin.flujotv.data.panel.ServerChoice
import com.bridalin.flujotv.data.panel.ServerChoice.Resolution
import com.bridalin.flujotv.testing.TestSession
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules the login, server choice, artwork and favourites jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    @Before fun setUp() = TestSession.reset()

    private val cfg = PanelClient.PanelConfig(
        deviceName = "Sala",
        iptv = listOf(
            PanelClient.IptvEntry("a", " Principal ", "http://tv.example:8080/", listOf("https://alt.example"), "u", "p", "ts"),
            // Same server as above (case and trailing slash aside): dropped as a duplicate.
            PanelClient.IptvEntry("b", "", "HTTP://TV.example:8080", emptyList(), "u", "p", "m3u8"),
        ),
        servers = listOf(PanelClient.ServerEntry("j", "", "https://jf.example:443", "jelly", "x")),
        m3u = emptyList(),
        message = "",
    )
    /**
     * Expected result: Principal, its alternative URL, and Jellyfin 1; entry b is dropped.
     */
    private val entries = ServerChoice.buildEntries(cfg)

    @Test fun buildEntriesListsEachAddressOnceWithLabelsAndHosts() {
        // Labels are trimmed, alternative URLs get a numbered suffix, and the nameless Jellyfin
        // server gets "Jellyfin 1".
        assertEquals(listOf("Principal", "Principal (alternativa 1)", "Jellyfin 1"), entries.map { it.label })
        // The host keeps port 8080 but drops 443 from the https address.
        assertEquals(listOf("tv.example:8080", "alt.example", "jf.example"), entries.map { it.host })
        assertEquals(listOf(0, 1, 0), entries.map { it.altIndex })
        assertEquals(listOf(ServerChoice.Kind.IPTV, ServerChoice.Kind.IPTV, ServerChoice.Kind.JELLYFIN), entries.map { it.kind })
        // The key joins kind, lower-cased base without its trailing slash, and username; a saved
        // choice is matched by this key.
        assertEquals("iptv|http://tv.example:8080|u", entries[0].key)
    }

    /** Runs resolve with logins that fail for [down]; returns the outcome and the labels tried. */
    private fun resolve(saved: String, ask: Boolean, down: Set<String> = emptySet(), list: List<ServerChoice.Entry> = entries) =
        runBlocking {
            val tried = mutableListOf<String>()
            // The lambda returns an error text for a down server and null for a login that
            // succeeds.
            ServerChoice.resolve(list, saved, ask) { e -> tried += e.label; if (e.label in down) "caído ${e.label}" else null } to tried
        }

    @Test fun resolveAsksOnlyWhenUnsavedWithSeveralServers() {
        // Nothing saved, ask true and three entries: resolve returns NeedsChoice without trying a
        // single login.
        assertEquals(Resolution.NeedsChoice to emptyList<String>(), resolve("", ask = true))
        // With only one entry there is nothing to choose, so that entry is logged into directly.
        assertEquals(Resolution.LoggedIn(entries[0]), resolve("", ask = true, list = entries.take(1)).first)
        assertEquals(Resolution.Failed("", empty = true), resolve("", ask = true, list = emptyList()).first)
    }

    @Test fun resolveAutoTriesInOrderUntilOneLogsIn() {
        // AUTO_KEY tries the entries in list order and stops at the first login that succeeds,
        // here the alternative.
        val (ok, tried) = resolve(ServerChoice.AUTO_KEY, ask = true, down = setOf("Principal"))
        assertEquals(Resolution.LoggedIn(entries[1]), ok)
        assertEquals(listOf("Principal", "Principal (alternativa 1)"), tried)
        val all = entries.map { it.label }.toSet()
        // When every login fails, Failed carries the last error, from Jellyfin 1, the last entry.
        assertEquals(Resolution.Failed("caído Jellyfin 1", empty = false), resolve("", ask = false, down = all).first)
    }

    @Test fun resolveTriesTheSavedServerFirstAndTellsWhenItFallsBack() {
        val saved = entries[2].key
        assertEquals(Resolution.LoggedIn(entries[2]) to listOf("Jellyfin 1"), resolve(saved, ask = true))
        val (fallback, tried) = resolve(saved, ask = true, down = setOf("Jellyfin 1"))
        // The saved server is tried first; on failure resolve starts again from the top of the
        // list.
        assertEquals(listOf("Jellyfin 1", "Principal"), tried)
        assertEquals("No se pudo conectar con el servidor elegido «Jellyfin 1». Se usa «Principal» automáticamente.",
            (fallback as Resolution.LoggedIn).notice)
        // A saved key that no entry has falls back to the first entry, with a notice saying why.
        val gone = resolve("jellyfin|http://old.example|x", ask = true).first as Resolution.LoggedIn
        assertEquals(entries[0], gone.entry)
        assertTrue(gone.notice!!.startsWith("El servidor elegido ya no está en el panel."))
    }

    @Test fun mediaUrlsResolveMakesAbsoluteUrlsOrNull() {
        val base = "http://srv.example:8080/"
        // Null, blank, and the words null or undefined in any case all count as missing.
        for (missing in listOf(null, " ", "null", "UNDEFINED")) assertNull(MediaUrls.resolve(missing, base))
        assertEquals("https://cdn.example/a.png", MediaUrls.resolve(" https://cdn.example/a.png ", base))
        // A protocol-relative reference gets https.
        assertEquals("https://cdn.example/a.png", MediaUrls.resolve("//cdn.example/a.png", base))
        assertEquals("http://srv.example:8080/img/a.png", MediaUrls.resolve("img/a.png", base))
        // With this base, whose path is "/", relative and root-relative paths resolve alike.
        assertEquals("http://srv.example:8080/img/a.png", MediaUrls.resolve("/img/a.png", base))
        assertNull(MediaUrls.resolve("img/a.png", null))
    }

    @Test fun favouritesToggleAndHistoryKeepsThe30LatestAndBothPersist() {
        val ctx = TestSession.context
        assertTrue(LocalPrefs.toggleFavorite(ctx, LocalPrefs.liveKey("101")))
        assertTrue(LocalPrefs.toggleFavorite(ctx, LocalPrefs.vodKey(201)))
        assertFalse(LocalPrefs.toggleFavorite(ctx, LocalPrefs.liveKey("101")))
        // 35 pushes, then c20 again: the repeat moves to the front, and only the 30 newest stay,
        // so c1 to c5 are dropped.
        for (i in 1..35) LocalPrefs.pushHistory(ctx, "c$i")
        LocalPrefs.pushHistory(ctx, "c20")
        val expected = listOf("c20") + (35 downTo 6).map { "c$it" }.filter { it != "c20" }
        assertEquals(30, expected.size)
        assertEquals(expected, LocalPrefs.history.value)

        // A new process reads both back from storage.
        TestSession.reset()
        // Reloads from storage after the reset, as a new process would.
        LocalPrefs.init(ctx)
        // Only vod:201 stays, because live 101 was toggled on and then off.
        assertEquals(setOf("vod:201"), LocalPrefs.favorites.value)
        assertTrue(LocalPrefs.isFavorite("vod:201"))
        assertEquals(expected, LocalPrefs.history.value)
    }
}
