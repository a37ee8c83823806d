/*
 * Renders the VOD browse screen: a Películas/Series tab bar, an optional status note, and a
 * three-column poster grid filtered by country, genre and year and sorted in one of three orders.
 * Movies come from the panel list held in state when the credentials are logged in and that list
 * is non-empty; otherwise, and always for series, the placeholder catalog is shown. A
 * LaunchedEffect keyed on the credentials starts the load and hands the movie and note state
 * holders to loadVodCatalog. The filter and sort state is read on every recomposition to derive
 * the visible list, and FilterRow draws one labelled, scrolling row of options.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.data.PlaceholderCatalog
import com.bridalin.flujotv.data.VodItem
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.ui.components.PosterCard
import com.bridalin.flujotv.ui.components.SearchPill
import com.bridalin.flujotv.ui.components.UnderlineTab
import com.bridalin.flujotv.ui.theme.FlujoBlack
import com.bridalin.flujotv.ui.theme.FlujoDark
import com.bridalin.flujotv.ui.theme.FlujoOnDark
import com.bridalin.flujotv.ui.theme.FlujoOnDarkFaint
import com.bridalin.flujotv.ui.theme.FlujoPanel
import com.bridalin.flujotv.ui.theme.FlujoGold
import kotlinx.coroutines.launch

internal val countries = listOf("Todos", "EE.UU.", "España", "México", "Corea", "Colombia", "Argentina")
internal val types = listOf("Todos", "Acción", "Comedia", "Drama", "Terror", "Romance", "Animación", "Ciencia ficción")
/**
 * "Anteriores" is not compared as text: it matches any item whose year parses below 2020.
 */
internal val years = listOf("Todos", "2026", "2025", "2024", "2023", "2022", "2021", "2020", "Anteriores")
/**
 * The position in this list is the sortTab value: 0 keeps source order, 1 sorts by year and 2
 * sorts by score.
 */
private val sorts = listOf("Popular", "Más reciente", "Mejor valorado")

@Composable
fun VodScreen(
    credentials: XtreamCredentials = XtreamCredentials(),
    contentPadding: PaddingValues = PaddingValues(),
) {
    // 0 selects movies and 1 selects series; only movies can come from the panel.
    var kindTab by remember { mutableIntStateOf(0) }
    // The MutableState holders themselves are kept so they can be passed to VodFilterItem, and the
    // delegated value is read below for filtering.
    val countryState = remember { mutableStateOf("Todos") }
    val country by countryState
    val typeState = remember { mutableStateOf("Todos") }
    val type by typeState
    val yearState = remember { mutableStateOf("Todos") }
    val year by yearState
    val sortTabState = remember { mutableIntStateOf(0) }
    val sortTab by sortTabState
    // Null means nothing has been loaded, and an empty list means the load found nothing; both
    // fall back to the placeholder movies.
    val apiMoviesState = remember { mutableStateOf<List<VodItem>?>(null) }
    var apiMovies by apiMoviesState
    val vodNoteState = remember { mutableStateOf<String?>(null) }
    var vodNote by vodNoteState

    // Restarts whenever any of the four credential fields changes, cancelling a load still running
    // for the previous values.
    LaunchedEffect(
        credentials.serverUrl,
        credentials.username,
        credentials.password,
        credentials.isLoggedIn,
    ) {
        // A blank server URL is treated like a logout, so no request is attempted and the panel
        // list is cleared.
        if (!credentials.isLoggedIn || credentials.serverUrl.isBlank()) {
            apiMovies = null
            vodNote = "Inicie sesi\u00f3n para cargar VOD del panel"
            return@LaunchedEffect
        }
        // Launched in the effect's own scope, so a credential change or logout cancels it.
        launch {
            vodNote = "Cargando VOD\u2026"
            // An empty result still shows a note, and the placeholder catalog is displayed instead.
            loadVodCatalog(credentials, apiMoviesState, vodNoteState)
        }
    }

    // Panel movies when loaded and non-empty, otherwise the bundled placeholder catalog
    val source = when {
        // The double-bang is sound here because the null check on the same line has just passed.
        kindTab == 0 && apiMovies?.isNotEmpty() == true -> apiMovies!!
        kindTab == 0 && apiMovies?.isEmpty() == true -> PlaceholderCatalog.movies
        kindTab == 0 -> PlaceholderCatalog.movies
        else -> PlaceholderCatalog.series
    }
    val filtered = source.filter { item ->
        (country == "Todos" || item.country.isBlank() || item.country == "Todos" || item.country == country) &&
            (type == "Todos" || item.genre.isBlank() || item.genre == "Todos" || item.genre == type) &&
            (year == "Todos" || item.year.isNullOrBlank() || item.year == year ||
                (year == "Anteriores" && (item.year?.toIntOrNull() ?: 0) < 2020))
    }
    val sorted = when (sortTab) {
        // Years are compared as strings, which orders four-digit years correctly; items with a
        // null year go last.
        1 -> filtered.sortedByDescending { it.year }
        // A comma decimal such as "7,5" becomes 7.5 before parsing. Scores that still fail to
        // parse become null and sort after all numeric scores.
        2 -> filtered.sortedByDescending { it.score.replace(',', '.').toFloatOrNull() }
        else -> filtered
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(FlujoBlack)
            .statusBarsPadding(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(FlujoDark)
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            UnderlineTab("Películas", kindTab == 0, { kindTab = 0 }, fontSize = 16.sp)
            UnderlineTab("Series", kindTab == 1, { kindTab = 1 }, fontSize = 16.sp)
            Spacer(Modifier.width(6.dp))
            // The weight lets the search pill take whatever width the tabs and the two icons
            // leave. The icons have no click handler.
            SearchPill("Buscar", Modifier.weight(1f))
            Icon(Icons.Filled.History, "Historial", tint = FlujoOnDark, modifier = Modifier.padding(start = 12.dp).size(22.dp))
            Icon(Icons.Filled.FavoriteBorder, "Favoritos", tint = FlujoOnDark, modifier = Modifier.padding(start = 12.dp, end = 6.dp).size(22.dp))
        }

        // The banner appears only while a note is set, either the login prompt, the loading text
        // or what the loader leaves behind.
        vodNote?.let { note ->
            Text(
                note,
                color = FlujoOnDarkFaint,
                fontSize = 11.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(FlujoPanel)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            )
        }

        // The bottom padding adds the caller's bottom inset to 16dp, so the last poster row can
        // scroll clear of any bar that overlaps the screen.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 12.dp,
                end = 12.dp,
                top = 0.dp,
                bottom = contentPadding.calculateBottomPadding() + 16.dp,
            ),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The filter block and the results header scroll with the grid as full items rather
            // than sitting fixed above it.
            item(span = VodGridItemSpan) {
                // VodFilterItem returns item content, which is invoked here with this grid item
                // scope as its receiver.
                VodFilterItem(countryState, typeState, yearState)(this)
            }
            item(span = VodGridItemSpan) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The count is taken after filtering and sorting, so it always equals the
                    // number of posters shown below.
                    Text(
                        "Resultados: ${sorted.size}",
                        color = FlujoOnDark,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.weight(1f))
                    Text("Ordenar por: ", color = FlujoOnDarkFaint, fontSize = 11.sp)
                    // The index i is compared with sortTab for the gold highlight and passed with
                    // the shared sort state to build the click handler.
                    sorts.forEachIndexed { i, s ->
                        Text(
                            s,
                            color = if (sortTab == i) FlujoGold else FlujoOnDarkFaint,
                            fontSize = 11.sp,
                            modifier = Modifier
                                .clickable(onClick = VodSortSelection(i, sortTabState))
                                .padding(start = 6.dp),
                        )
                    }
                }
            }
            // The empty message can appear even with placeholder data when the current filters
            // exclude every item.
            if (sorted.isEmpty()) {
                item(span = VodGridItemSpan) {
                    Text(
                        "No hay pel\u00edculas en VOD. Actualice la lista en Ajustes.",
                        color = FlujoOnDarkFaint,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(vertical = 24.dp).fillMaxWidth(),
                    )
                }
            }
            // Keys must be unique within sorted, or the lazy grid throws at runtime. Stable keys
            // also let each poster keep its item state when a new sort reorders the list.
            items(sorted, key = { it.id }) { item -> PosterCard(item, Modifier.fillMaxWidth()) }
        }
    }
}

/**
 * Lays out the bold label at a fixed 40dp width, a faint divider, and then the options in a
 * scrolling row.
 */
@Composable
internal fun FilterRow(label: String, options: List<String>, selected: String, onSelect: (String) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = FlujoOnDark, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 12.dp).width(40.dp))
        Box(Modifier.width(1.dp).height(12.dp).background(Color.White.copy(alpha = 0.15f)))
        // The item content is built once from the options, the current selection and the callback,
        // then shared by every row item.
        val itemContent = FilterRowItemContent(options, selected, onSelect)
        LazyRow(
            contentPadding = PaddingValues(horizontal = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The item count is options.size, so the row has exactly one item per option and the
            // content receives its index.
            items(options.size, contentType = FilterRowItemContentType(FilterRowDefaultContentType, options), itemContent = itemContent)
        }
    }
}
