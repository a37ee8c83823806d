/*
 * Checks CatalogRepository against the StubServers Xtream and Jellyfin servers that TestSession
 * sets up. A full load must mark all three steps DONE and fill the snapshot with known counts and
 * fields. A bad password must leave every step FAILED with an error and an empty snapshot. Series
 * info must return seasons and episodes in order, and the keyword helpers must pick out the
 * expected names. The repository's snapshot and progress are read statically, so every test starts
 * from TestSession.reset().
 */
package com.bridalin.flujotv.data

import com.bridalin.flujotv.data.catalog.CatalogRepository
import com.bridalin.flujotv.data.catalog.CatalogRepository.ANIME_KEYWORDS
import com.bridalin.flujotv.data.catalog.CatalogRepository.KIDS_KEYWORDS
import com.bridalin.flujotv.data.catalog.CatalogRepository.matches
import com.bridalin.flujotv.data.catalog.CatalogRepository.norm
import com.bridalin.flujotv.data.catalog.RefreshProgress
import com.bridalin.flujotv.data.catalog.SeriesInfo
import com.bridalin.flujotv.data.catalog.StepState
import com.bridalin.flujotv.testing.StubServers
import com.bridalin.flujotv.testing.TestSession
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The catalog the TV shell shows, loaded from each stand-in the way TvShell and TvDetail load it. */
@RunWith(RobolectricTestRunner::class)
class CatalogRepositoryTest {
    /**
     * ctx and snap are getters, so each use reads the current value; snap therefore reflects the
     * latest load.
     */
    private val ctx get() = TestSession.context
    /**
     * Credentials are read from the store on each call, so a call made after switching servers
     * picks up the new session.
     */
    private suspend fun creds() = TestSession.store.credentials.first()
    private val snap get() = CatalogRepository.snapshot.value

    /**
     * The reset runs before every test because CatalogRepository's snapshot and progress are
     * shared between tests.
     */
    @Before fun setUp() = TestSession.reset()

    private fun assertAllDone(p: RefreshProgress) {
        // The list order is movies, series, tv. A finished load also has active set to false and
        // no error.
        assertEquals(listOf(StepState.DONE, StepState.DONE, StepState.DONE), listOf(p.movies, p.series, p.tv))
        assertFalse(p.active)
        assertNull(p.error)
    }

    @Test fun xtreamLoadFillsTheSnapshot() = runBlocking<Unit> {
        TestSession.xtream()
        CatalogRepository.ensureLoaded(ctx, creds())
        assertAllDone(CatalogRepository.progress.value)
        // The expected counts, in order, are 3 live categories, 6 live channels, 5 VOD categories,
        // 8 VOD items, 4 series categories and 4 series; they must match what the StubServers
        // Xtream catalog serves.
        assertEquals(listOf(3, 6, 5, 8, 4, 4),
            listOf(snap.liveCats.size, snap.live.size, snap.vodCats.size, snap.vod.size, snap.seriesCats.size, snap.series.size))
        val movie = snap.vod.first { it.name == "Operación Trueno" }
        // added is in epoch milliseconds (1746000000000), rating is a Double, and categoryId is a
        // String.
        assertEquals(listOf<Any?>(201, "10", 7.4, 1746000000000L, "mp4"),
            listOf(movie.streamId, movie.categoryId, movie.rating, movie.added, movie.ext))
        val show = snap.series.first { it.seriesId == 301 }
        // The backdrop comes back as a full URL built on the server's base address.
        assertEquals("${StubServers.xtream}/images/calle-mayor-fondo.png", show.backdrop)
        assertEquals(1751000000000L, show.lastModified)
        assertEquals("1", snap.live.first { it.name == "Canal Uno" }.categoryId)
    }

    @Test fun jellyfinLoadFillsChannelsMoviesAndSeriesWithIdsOnceUnlessForced() = runBlocking<Unit> {
        TestSession.jellyfin()
        CatalogRepository.ensureLoaded(ctx, creds())
        assertAllDone(CatalogRepository.progress.value)
        // Channels in number order; groups from the server, the tags, or else the tuner's M3U list.
        assertEquals(listOf("Antena Norte", "Noticias 24h", "Deporte Plus", "Cine Clásico", "Música Viva"), snap.live.map { it.name })
        assertEquals(listOf("Generalistas", "Noticias", "Deportes", "Cine", "Música"), snap.live.map { it.categoryId })
        // The channel's directUrl must return HTTP 200 from the server.
        assertEquals(200, StubServers.call("GET", snap.live[0].directUrl!!).first)
        // Movies of the library view plus one found only by the global pass.
        assertEquals(6, snap.vod.size)
        assertEquals("Películas", snap.vod.first { it.name == "Tesoro Perdido" }.categoryId)
        val movie = snap.vod.first { it.name == "Zona Cero" }
        assertEquals("4353dc664d578a54aed10989804e1935", movie.itemId)
        // The Jellyfin date string becomes epoch milliseconds, the same form as Xtream's added
        // field.
        assertEquals(Instant.parse("2025-08-14T08:00:00Z").toEpochMilli(), movie.added)
        assertEquals(200, StubServers.call("GET", movie.directUrl!!).first)
        assertEquals(setOf("9957238ad98bf773833ecd68fc0c56b8", "0ce816b41e7c8373574c18b443f489ba"), snap.series.map { it.itemId }.toSet())
        assertEquals(listOf("Series"), snap.seriesCats.map { it.name })

        // Requests are cleared, then a second load without force must send none. With force = true
        // the load must reach the server again.
        StubServers.clearRequests(StubServers.jellyfin)
        CatalogRepository.ensureLoaded(ctx, creds())
        assertEquals(emptyList<String>(), StubServers.requests(StubServers.jellyfin))
        CatalogRepository.ensureLoaded(ctx, creds(), force = true)
        assertTrue(StubServers.requests(StubServers.jellyfin).isNotEmpty())
    }

    @Test fun failedLoadLeavesTheErrorInProgress() = runBlocking<Unit> {
        // A wrong password for the Xtream server makes every step of the load fail.
        TestSession.xtream(password = "mala")
        CatalogRepository.ensureLoaded(ctx, creds())
        val p = CatalogRepository.progress.value
        assertFalse(p.active)
        assertNotNull(p.error)
        assertEquals(listOf(StepState.FAILED, StepState.FAILED, StepState.FAILED), listOf(p.movies, p.series, p.tv))
        // The failure leaves no partial catalog behind in the snapshot.
        assertTrue(snap.isEmpty)
    }

    /**
     * Each season's list is reduced to its episode numbers so the comparison stays short.
     */
    private fun SeriesInfo.episodes() = seasons.mapValues { (_, l) -> l.map { it.episode } }

    @Test fun seriesInfoGivesSeasonsInOrderFromEachSource() = runBlocking<Unit> {
        TestSession.xtream()
        // An Xtream lookup needs only the numeric series id, so the item id is null.
        val x = CatalogRepository.loadSeriesInfo(creds(), 301, null).getOrThrow()
        assertEquals("Calle Mayor", x.name)
        // Season keys come back in ascending order, and episodes within each season are in order
        // too.
        assertEquals(listOf(1, 2), x.seasons.keys.toList())
        assertEquals(mapOf(1 to listOf(1, 2, 3), 2 to listOf(1, 2)), x.episodes())
        assertEquals("3011", x.seasons.getValue(1)[0].id)

        // The Jellyfin lookup needs a loaded snapshot first, because the series tile supplies both
        // seriesId and itemId.
        TestSession.jellyfin()
        CatalogRepository.ensureLoaded(ctx, creds())
        val tile = snap.series.first { it.name == "Los Guardianes" }
        val j = CatalogRepository.loadSeriesInfo(creds(), tile.seriesId, tile.itemId).getOrThrow()
        assertEquals("Los Guardianes", j.name)
        assertEquals(listOf(1, 2), j.seasons.keys.toList())
        assertEquals(mapOf(1 to listOf(1, 2, 3), 2 to listOf(1, 2)), j.episodes())
        assertEquals(listOf("Refugio", "Deshielo", "Bajo cero"), j.seasons.getValue(1).map { it.title })
    }

    @Test fun normAndMatchesPickKidsAnimeAndProviderTitles() {
        // The stand-in's VOD and series categories plus a few genres.
        val names = listOf("Películas Acción", "Infantil / Kids", "Anime", "Netflix", "Disney+", "Series Drama",
            "Anime Series", "Kids Series", "HBO Max", "NIÑOS", "Animación", "Crimen, Drama")
        // Anime Series counts as anime but not as kids, while Kids Series and Animación count as
        // kids but not as anime.
        assertEquals(listOf("Infantil / Kids", "Kids Series", "NIÑOS", "Animación"), names.filter { matches(it, KIDS_KEYWORDS) })
        assertEquals(listOf("Anime", "Anime Series"), names.filter { matches(it, ANIME_KEYWORDS) })
        // PROVIDERS is a list of pairs; the first element is the name, and the second is what
        // matches takes as keywords.
        val netflix = CatalogRepository.PROVIDERS.first { it.first == "Netflix" }.second
        assertEquals(listOf("Netflix"), names.filter { matches(it, netflix) })
        // Search compares query and names normalised this way.
        assertEquals("futbol total", norm("  Fútbol   TOTAL "))
    }
}
