/*
 * Builds a fixed demo catalogue in memory: live categories and channels, movies, series, banners,
 * home tabs, home rows and short dramas. Channel and VOD fields are derived from each item's index
 * with modulo arithmetic over small lists, so every run yields the same data. Home rows reuse the
 * movie and series lists, reordered through shuffledStable with fixed seeds, so their order
 * repeats too. Object properties initialise in declaration order, so movies and series must stay
 * above homeRows, which reads them.
 */
package com.bridalin.flujotv.data

import java.util.Random

/** Catálogo ficticio de ejemplo. */
object PlaceholderCatalog {
    /**
     * Channels built below use category ids "1" to "9" from this list; no channel gets id "0".
     */
    val liveCategories = listOf(
        LiveCategory("0", "Favoritos", 4),
        LiveCategory("1", "Noticias", 12),
        LiveCategory("2", "Deportes", 28),
        LiveCategory("3", "Cine / Series", 45),
        LiveCategory("4", "Infantil", 18),
        LiveCategory("5", "Documentales", 9),
        LiveCategory("6", "Música", 15),
        LiveCategory("7", "24/7 Premium", 30),
        LiveCategory("8", "Latino", 22),
        LiveCategory("9", "España", 26)
    )

    /**
     * Twenty names, so channel numbers run from 101 to 120.
     */
    private val channelNames = listOf(
        "Canal Noticias 24", "Mundo News", "Info Directo", "Deportes HD 1",
        "Fútbol Live", "Premier Extra", "Motor TV", "Cine Acción",
        "Series Max", "Estrenos Plus", "Kids Zone", "Cartoon Club",
        "Docu Planet", "Historia HD", "Radio Hits TV", "Latino Mix",
        "Telenovelas 24/7", "España Uno", "España Dos", "Comedia Total"
    )

    /**
     * Twelve programs; a channel's now and next entries are three positions apart, wrapping
     * around.
     */
    private val programs = listOf(
        "Informativo central", "LaLiga: Jornada 8", "Película: El regreso",
        "Documental: Océanos", "Magazine matinal", "Concierto en vivo",
        "Serie: Capítulo 12", "Dibujos animados", "Debate deportivo",
        "Noticiero nocturno", "Cocina fácil", "Top 40 Music"
    )

    /**
     * For example, i = 9 gives number 110, categoryId "1", now programs[9], next programs[0] and
     * progress 333 % 100 = 33, so 0.33. Logo, stream URL and stream id keep their null defaults.
     */
    val liveChannels: List<LiveChannel> = channelNames.mapIndexed { i, name ->
        LiveChannel(
            id = "c$i",
            number = 101 + i,
            name = name,
            categoryId = ((i % 9) + 1).toString(),
            nowProgram = programs[i % programs.size],
            nextProgram = programs[(i + 3) % programs.size],
            progress = (i * 37 % 100) / 100f
        )
    }

    private val movieTitles = listOf(
        "Acción Extrema", "Noche en la ciudad", "El último viaje", "Comedia familiar",
        "Thriller nocturno", "Aventura espacial", "La herencia", "Código rojo",
        "Amor en París", "El guardián", "Tormenta de fuego", "Sombras del pasado",
        "Rápido y letal", "Misión imposible X", "La casa del lago", "El gran golpe",
        "Frontera sur", "Dragones de hielo"
    )

    private val seriesTitles = listOf(
        "Crónicas del sur", "Oficina 9", "Detectives", "Reino perdido", "Hospital central",
        "La reina del norte", "Narcos: Nueva era", "El internado", "Amor prohibido",
        "Casa de papel", "Señora del mar", "Vis a vis", "Café con aroma", "Élite Madrid",
        "Pasión de gavilanes", "La promesa"
    )

    private val countries = listOf("EE.UU.", "España", "México", "Corea", "Colombia", "Argentina")
    private val genres = listOf("Acción", "Comedia", "Drama", "Terror", "Romance", "Animación", "Ciencia ficción")
    /**
     * Null entries leave an item without a tag; they sit at positions 0, 4 and 6, so movies 0, 4,
     * 6, 8, 12, 14 and 16 get none.
     */
    private val tags = listOf(null, "HD", "4K", "Nuevo", null, "VIP", null, "Estreno")

    /**
     * Year steps from 2026 down to 2020 by i % 7; score is 6.5 plus (i * 7) % 30 tenths, so 6.5 to
     * 9.4, e.g. i = 5: 35 % 30 = 5, giving 7.0. String.format uses the default locale, so the
     * separator may show as 7,0.
     */
    val movies: List<VodItem> = movieTitles.mapIndexed { i, title ->
        VodItem(
            id = "m$i",
            title = title,
            year = (2026 - (i % 7)).toString(),
            kind = VodKind.MOVIE,
            score = (6.5 + ((i * 7) % 30) / 10.0).let { String.format("%.1f", it) },
            tag = tags[i % tags.size],
            country = countries[i % countries.size],
            genre = genres[i % genres.size]
        )
    }

    /**
     * Year runs 2026 to 2021 and score 7.0 to 9.4 through (i * 3) % 25 tenths. Indices 0, 3, 6, …
     * get an "EP" tag with i + 10, e.g. i = 3 gives "EP 13"; country and genre are offset by 2 and
     * 1.
     */
    val series: List<VodItem> = seriesTitles.mapIndexed { i, title ->
        VodItem(
            id = "s$i",
            title = title,
            year = (2026 - (i % 6)).toString(),
            kind = VodKind.SERIES,
            score = (7.0 + ((i * 3) % 25) / 10.0).let { String.format("%.1f", it) },
            tag = if (i % 3 == 0) "EP ${i + 10}" else tags[i % tags.size],
            country = countries[(i + 2) % countries.size],
            genre = genres[(i + 1) % genres.size]
        )
    }

    val banners = listOf(
        HomeBanner("b1", "Tormenta de fuego", "Estreno exclusivo · Acción · 2026", "ESTRENO"),
        HomeBanner("b2", "La reina del norte", "Temporada 4 · Todos los episodios", "SERIE"),
        HomeBanner("b3", "LaLiga EA Sports", "Fútbol en vivo cada jornada", "EN VIVO"),
        HomeBanner("b4", "Dragones de hielo", "Animación familiar · 4K", "4K"),
        HomeBanner("b5", "Amor prohibido", "Drama corto · Nuevos episodios", "DRAMA")
    )

    val homeTabs = listOf(
        "Recomendado", "Películas", "Series", "Novelas", "Anime", "Deportes", "Infantil"
    )

    /**
     * The same 18 movies appear in three rows, each in its own seeded order. "Top 10" draws from
     * all 34 movies and series. "Estrenos 2026" keeps movies of 2026 or 2025 (indices 0, 1, 7, 8,
     * 14, 15), appends the first four, and distinctBy drops the repeated 0 and 1, leaving 8 items.
     */
    val homeRows: List<HomeRow> = listOf(
        HomeRow("Tendencias hoy", shuffledStable(movies, 1).take(10)),
        HomeRow("Top 10 en FlujoTV", shuffledStable(movies + series, 2).take(10), RowStyle.TOP10),
        HomeRow("Series recomendadas", series.take(10)),
        HomeRow("Continuar viendo", shuffledStable(movies, 3).take(6), RowStyle.LANDSCAPE),
        HomeRow("Estrenos 2026", (movies.filter { it.year == "2026" || it.year == "2025" } + movies.take(4)).distinctBy { it.id }),
        HomeRow("Novelas latinas", shuffledStable(series, 4).take(10)),
        HomeRow("Acción y aventura", shuffledStable(movies, 5).take(10))
    )

    val dramas = listOf(
        DramaItem("d1", "La heredera oculta", 1, 80, "Tras años de humillaciones, descubre que es la única heredera de un imperio.", "12,4 mil", listOf("Venganza", "CEO")),
        DramaItem("d2", "Mi esposo millonario", 3, 60, "Un matrimonio por contrato que se convierte en algo más.", "8,9 mil", listOf("Romance", "Contrato")),
        DramaItem("d3", "El regreso del rey", 1, 100, "El heredero vuelve disfrazado para recuperar lo que le pertenece.", "21,7 mil", listOf("Acción", "Identidad")),
        DramaItem("d4", "Amor en la oficina", 5, 70, "La nueva asistente cambia la vida del jefe más frío de la ciudad.", "5,2 mil", listOf("Romance", "Oficina")),
        DramaItem("d5", "Gemelas separadas", 2, 90, "Dos hermanas separadas al nacer se reencuentran en el peor momento.", "15,1 mil", listOf("Familia", "Drama"))
    )

    /**
     * A Random built from the same seed yields the same sequence, so each seed gives one fixed
     * order on every run; shuffled returns a new list and leaves the input as it was.
     */
    private fun <T> shuffledStable(list: List<T>, seed: Int): List<T> =
        list.shuffled(Random(seed.toLong()))
}
