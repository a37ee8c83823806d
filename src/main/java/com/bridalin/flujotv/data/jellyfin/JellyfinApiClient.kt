/*
 * Talks to a Jellyfin server over HTTP and turns its JSON into the app's channel, movie, series
 * and episode DTOs. It also builds playback and image URLs that carry the access token as a query
 * parameter. Catalog loading goes through three layers. The public suspend functions move to
 * Dispatchers.IO and wrap everything in runCatching. The internal loaders page through the
 * server's listings. The parsers map each JSON object to a DTO. Every request goes through the one
 * shared OkHttpClient, and getJson (or a direct call) carries the client identity header. When
 * most channels have no group, groups are filled in from an M3U playlist by matching normalized
 * channel names.
 */
package com.bridalin.flujotv.data.jellyfin

import com.bridalin.flujotv.BuildConfig
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Stateless singleton apart from its constants and the shared client, so its functions can be
 * called from any coroutine or thread.
 */
object JellyfinApiClient {

    private const val CLIENT = "FlujoTV"
    private const val DEVICE = "Android"
    private const val VERSION = BuildConfig.VERSION_NAME
    /**
     * nameUUIDFromBytes is deterministic, so the same device id is produced on every run and sent
     * in the auth header and the stream URLs.
     */
    private val DEVICE_ID: String =
        "" + UUID.nameUUIDFromBytes("".toByteArray(Charsets.UTF_8))

    internal val jsonMedia = "application/json; charset=utf-8".toMediaType()
    /**
     * One client is shared by all calls, so the timeouts and redirect following apply to every
     * request here, including playlist downloads.
     */
    internal val http = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    /** URL de VOD de Jellyfin: base, id del item y query string. */
    private val JF_VOD_URL =
        Regex("""^(https?://[^/]+(?:/[^?]*?)?)/Videos/([0-9a-fA-F-]{32,36})/(?:stream(?:\.[A-Za-z0-9]+)?|master\.m3u8)\?(.*)$""")

    fun normalizeBaseUrl(raw: String): String {
        var u = raw.trim().trimEnd('/')
        if (!u.startsWith("http://", true) && !u.startsWith("https://", true)) {
            u = "http://$u"
        }
        return u.trimEnd('/')
    }

    /**
     * Builds the MediaBrowser authorization value that is sent both as Authorization and as
     * X-Emby-Authorization. The Token part is added only when the token is non-blank, so login
     * requests carry just the client identity.
     */
    internal fun authHeader(token: String? = null): String {
        val base = """MediaBrowser Client="$CLIENT", Device="$DEVICE", DeviceId="$DEVICE_ID", Version="$VERSION""""
        return if (token.isNullOrBlank()) base else "$base, Token=\"$token\""
    }

    /** Flujo HLS de un canal (master.m3u8 con token de usuario). */
    fun liveStreamUrl(baseUrl: String, channelId: String, accessToken: String): String {
        // The token travels in the api_key query parameter because players fetch this URL without
        // custom headers.
        val base = normalizeBaseUrl(baseUrl)
        return "$base/Videos/${channelId.trim()}/master.m3u8?api_key=${accessToken.trim()}"
    }

    /**
     * Película/serie como archivo real.
     * Usa stream con static=true (archivo directo, sin transcoding).
     */
    fun itemStreamUrl(baseUrl: String, itemId: String, accessToken: String): String {
        val base = normalizeBaseUrl(baseUrl)
        val id = itemId.trim()
        // MediaSourceId is set to the item id itself, and static=true asks for the file without
        // transcoding.
        return "$base/Videos/$id/stream?static=true&MediaSourceId=$id&DeviceId=$DEVICE_ID&ApiKey=${accessToken.trim()}"
    }

    /** Fallback HLS VOD (transcodificado a h264/aac). */
    fun itemHlsUrl(baseUrl: String, itemId: String, accessToken: String): String {
        val base = normalizeBaseUrl(baseUrl)
        val id = itemId.trim()
        // Forces H.264 video, AAC audio, at most two audio channels and TS segments, so the result
        // plays where the original file's codecs do not.
        return (
            "$base/Videos/$id/master.m3u8" +
                "?MediaSourceId=$id" +
                "&DeviceId=$DEVICE_ID" +
                "&VideoCodec=h264&AudioCodec=aac" +
                "&MaxAudioChannels=2&TranscodingMaxAudioChannels=2" +
                "&SegmentContainer=ts" +
                "&ApiKey=${accessToken.trim()}"
            )
    }

    /**
     * The whole trimmed string must match, meaning a /Videos/{id}/stream, stream.ext or
     * master.m3u8 URL that has a query string.
     */
    fun isVodUrl(url: String): Boolean = JF_VOD_URL.matches(url.trim())

    /**
     * Orden de intento: stream?static=true (archivo original) → master.m3u8 (HLS/transcode).
     */
    fun vodCandidates(url: String): List<String> {
        // A URL that is not a Jellyfin VOD URL comes back unchanged as the only candidate.
        val m = JF_VOD_URL.find(url.trim()) ?: return listOf(url)
        val (base, id, query) = m.destructured
        val key = query.split('&')
            .firstNotNullOfOrNull { kv ->
                val k = kv.substringBefore('=')
                // Both the ApiKey and the api_key spellings are accepted, case-insensitively, and
                // the first one found wins.
                if (k.equals("ApiKey", true) || k.equals("api_key", true)) kv.substringAfter('=', "") else null
            }
            ?: ""
        // Without a key the rebuilt URLs could not authenticate, so the original URL is kept as
        // is.
        if (key.isBlank()) return listOf(url)
        return listOf(
            itemStreamUrl(base, id, key),
            itemHlsUrl(base, id, key),
        )
    }

    /**
     * Returns null when the channel has no image tag, so callers can fall back without requesting
     * an image that does not exist.
     */
    fun channelLogoUrl(baseUrl: String, channelId: String, imageTag: String?, accessToken: String): String? {
        if (imageTag.isNullOrBlank()) return null
        val base = normalizeBaseUrl(baseUrl)
        return "$base/Items/${channelId.trim()}/Images/Primary?tag=$imageTag&maxHeight=96&api_key=${accessToken.trim()}"
    }

    fun itemImageUrl(
        baseUrl: String,
        itemId: String,
        imageTag: String?,
        accessToken: String,
        imageType: String = "Primary",
        maxHeight: Int = 400,
    ): String? {
        // A null result means there is no image of that type. The tag in the URL changes whenever
        // the image changes.
        if (imageTag.isNullOrBlank()) return null
        val base = normalizeBaseUrl(baseUrl)
        return "$base/Items/${itemId.trim()}/Images/$imageType?tag=$imageTag&maxHeight=$maxHeight&api_key=${accessToken.trim()}"
    }

    /**
     * Packs a Jellyfin id into a positive, non-zero Int. Example: "a1b2c3d4-…" gives 0xA1B2C3D4,
     * and masking with 0x7FFFFFFF gives 0x21B2C3D4. Ids whose first eight characters are not hex
     * use hashCode instead. Different ids can collide.
     */
    fun idToInt(id: String): Int =
        (id.replace("-", "").take(8).toLongOrNull(16) ?: id.hashCode().toLong())
            .and(0x7FFFFFFF)
            .toInt()
            .let { if (it == 0) 1 else it }

    /**
     * Sends username and Pw as JSON to AuthenticateByName, with an auth header that carries no
     * token. Any HTTP failure, parse error or missing token becomes a failed Result.
     */
    private suspend fun authenticate(
        serverUrl: String,
        username: String,
        password: String,
    ): Result<JellyfinAuthResult> = withContext(Dispatchers.IO) {
        runCatching {
            val base = normalizeBaseUrl(serverUrl)
            val auth = authHeader()
            val body = JsonObject().apply {
                addProperty("Username", username)
                addProperty("Pw", password)
            }.toString()
            val req = Request.Builder()
                .url("$base/Users/AuthenticateByName")
                .header("Authorization", auth)
                .header("X-Emby-Authorization", auth)
                .post(body.toRequestBody(jsonMedia))
                .build()
            // use closes the response even when error() throws inside the block.
            http.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) {
                    error("Login fallido (${resp.code}). Revisá usuario y contraseña.")
                }
                val json = JsonParser.parseString(text).asJsonObject
                val token = json.get("AccessToken")?.asString?.takeIf { it.isNotBlank() }
                    ?: error("El servidor no devolvió token.")
                val user = json.getAsJsonObject("User")
                // Falls back to the typed username when the server gives no display name. A
                // missing user Id becomes an empty string.
                val display = user?.get("Name")?.asString?.takeIf { it.isNotBlank() } ?: username
                JellyfinAuthResult(base, user?.get("Id")?.asString.orEmpty(), display, token)
            }
        }
    }

    /**
     * Loads channels, fills in their groups from M3U, then loads movies and series, one after
     * another. If any step throws, the whole catalog fails as a single Result failure.
     */
    suspend fun loadCatalog(
        serverUrl: String,
        userId: String,
        accessToken: String,
        extraPlaylistUrls: List<String> = emptyList(),
    ): Result<JellyfinCatalog> = withContext(Dispatchers.IO) {
        runCatching {
            val base = normalizeBaseUrl(serverUrl)
            val token = accessToken.trim()
            val uid = userId.trim()
            var channels = loadLiveChannelsInternal(base, uid, token)
            // Must run after the channel load because it only fills groups on channels that lack
            // one. The extra URLs are tried after the ones the server advertises.
            channels = applyM3uGroupsIfNeeded(base, token, channels, extraPlaylistUrls)
            JellyfinCatalog(
                channels = channels,
                movies = loadItemsInternal(base, uid, token, "Movie"),
                series = loadItemsInternal(base, uid, token, "Series"),
            )
        }
    }

    /**
     * Channels-only variant that skips the M3U group pass, leaving the movie and series lists
     * empty.
     */
    suspend fun loadLiveChannels(
        serverUrl: String,
        userId: String,
        accessToken: String,
    ): Result<JellyfinCatalog> = withContext(Dispatchers.IO) {
        runCatching {
            JellyfinCatalog(
                channels = loadLiveChannelsInternal(
                    normalizeBaseUrl(serverUrl),
                    userId.trim(),
                    accessToken.trim(),
                ),
                movies = emptyList(),
                series = emptyList(),
            )
        }
    }

    suspend fun loadSeriesEpisodes(
        serverUrl: String,
        userId: String,
        accessToken: String,
        seriesId: String,
    ): Result<List<JellyfinItemDto>> = withContext(Dispatchers.IO) {
        runCatching {
            val base = normalizeBaseUrl(serverUrl)
            val auth = authHeader(accessToken.trim())
            // Fetches a single request of up to 500 episodes, with no paging. A failed or non-JSON
            // response yields an empty list rather than a failure.
            val url = "$base/Shows/${seriesId.trim()}/Episodes" +
                "?userId=${userId.trim()}" +
                "&Fields=Overview,PrimaryImageAspectRatio,DateCreated,ProductionYear,Tags,ParentIndexNumber,IndexNumber" +
                "&EnableImageTypes=Primary&EnableTotalRecordCount=true&Limit=500"
            val root = getJson(url, auth) ?: return@runCatching emptyList()
            val items = root.getAsJsonArray("Items") ?: return@runCatching emptyList()
            // Episodes get no library name. Malformed entries or entries without an Id are
            // dropped.
            items.mapNotNull { parseItem(it, null) }
        }
    }

    /**
     * Pages through LiveTv/Channels 500 at a time. A failed page ends the loop but keeps the
     * channels already collected.
     */
    internal fun loadLiveChannelsInternal(base: String, userId: String, token: String): List<JellyfinLiveChannelDto> {
        val auth = authHeader(token)
        val all = mutableListOf<JellyfinLiveChannelDto>()
        var start = 0
        val pageSize = 500
        while (true) {
            val url = "$base/LiveTv/Channels" +
                "?UserId=$userId" +
                "&AddCurrentProgram=false" +
                "&EnableFavoriteSorting=true" +
                "&Fields=PrimaryImageAspectRatio,ChannelNumber,Tags,ChannelGroup" +
                "&EnableTotalRecordCount=true" +
                "&Limit=$pageSize" +
                "&StartIndex=$start"
            val root = getJson(url, auth) ?: break
            val items = root.getAsJsonArray("Items") ?: break
            if (items.size() == 0) break
            for (el in items) {
                // Non-object entries and entries without an Id are skipped. A missing name becomes
                // "Canal <id>".
                val o = el.takeIf(JsonElement::isJsonObject)?.asJsonObject ?: continue
                val id = o.get("Id")?.asString?.takeIf { it.isNotBlank() } ?: continue
                val name = o.get("Name")?.asString?.takeIf { it.isNotBlank() } ?: "Canal $id"
                // The channel number is taken from ChannelNumber, then Number, then IndexNumber,
                // and defaults to 0. Non-numeric strings such as "5.1" fall through to the next
                // field.
                val num = o.get("ChannelNumber")?.asString?.toIntOrNull()
                    ?: o.get("Number")?.asString?.toIntOrNull()
                    ?: o.get("IndexNumber")?.asInt
                    ?: 0
                val chType = o.get("ChannelType")?.asString ?: o.get("Type")?.asString
                val imgTag = o.getAsJsonObject("ImageTags")?.get("Primary")?.asString
                val group = o.get("ChannelGroup")?.asString?.takeIf { it.isNotBlank() }
                all += JellyfinLiveChannelDto(
                    id = id,
                    name = name,
                    number = num,
                    channelType = chType,
                    imageTag = imgTag,
                    channelGroup = group,
                    tags = parseStringList(o.get("Tags")),
                )
            }
            // Example: total 1200 gives pages of 500, 500 and 200, and the short last page stops
            // the loop. Without a TotalRecordCount, the count collected so far is used. The loop
            // also stops at 8000 channels.
            val total = root.get("TotalRecordCount")?.asInt ?: all.size
            start += items.size()
            if (start >= total || items.size() < pageSize || all.size >= 8000) break
        }
        return all
    }

    internal fun loadItemsInternal(
        base: String,
        userId: String,
        token: String,
        includeType: String,
    ): List<JellyfinItemDto> {
        val auth = authHeader(token)
        // Maps the item type to the view collection type. Any other type gets null, so every view
        // is scanned.
        val collectionType = when (includeType) {
            "Movie" -> "movies"
            "Series" -> "tvshows"
            else -> null
        }
        // Keyed by item id, so an item listed in several views appears once and keeps the first
        // position it was inserted at.
        val byId = LinkedHashMap<String, JellyfinItemDto>()

        val views = loadViews(base, userId, auth)
            .filter { collectionType == null || it.second.equals(collectionType, ignoreCase = true) }
        if (views.isNotEmpty()) {
            for ((viewId, _, viewName) in views) {
                val items = paginateItems(base, userId, auth, includeType, viewId, viewName)
                // A later view overwrites the entry from an earlier one, so the last view that
                // lists the item supplies its libraryName.
                for (item in items) byId[item.id] = item
            }
        }

        // Pasada global sin ParentId; completa items y bibliotecas faltantes
        for (item in paginateItems(base, userId, auth, includeType, null, null)) {
            val prev = byId[item.id]
            if (prev == null) {
                byId[item.id] = item.copy(
                    libraryName = item.libraryName
                        ?: if (includeType == "Movie") "Películas" else "Series",
                )
            } else if (prev.libraryName.isNullOrBlank() && !item.libraryName.isNullOrBlank()) {
                byId[item.id] = prev.copy(libraryName = item.libraryName)
            }
        }
        return byId.values.toList()
    }

    /**
     * Each Triple is (id, collectionType, name). Views without an id or a name are skipped, and a
     * missing collection type becomes an empty string.
     */
    private fun loadViews(base: String, userId: String, auth: String): List<Triple<String, String, String>> {
        val url = "$base/Users/$userId/Views"
        val root = getJson(url, auth) ?: return emptyList()
        val items = root.getAsJsonArray("Items") ?: return emptyList()
        val out = mutableListOf<Triple<String, String, String>>()
        for (el in items) {
            val o = el.takeIf(JsonElement::isJsonObject)?.asJsonObject ?: continue
            val id = o.get("Id")?.asString?.takeIf { it.isNotBlank() } ?: continue
            val name = o.get("Name")?.asString?.takeIf { it.isNotBlank() } ?: continue
            val ct = o.get("CollectionType")?.asString.orEmpty()
            out += Triple(id, ct, name)
        }
        return out
    }

    private fun paginateItems(
        base: String,
        userId: String,
        auth: String,
        includeType: String,
        parentId: String?,
        libraryName: String?,
    ): List<JellyfinItemDto> {
        val all = mutableListOf<JellyfinItemDto>()
        var start = 0
        val pageSize = 200
        while (true) {
            // With no parent id, the query covers all of the user's libraries recursively.
            val parentQ = if (parentId.isNullOrBlank()) "" else "&ParentId=$parentId"
            val url = "$base/Users/$userId/Items" +
                "?IncludeItemTypes=$includeType" +
                "&Recursive=true" +
                "&SortBy=SortName&SortOrder=Ascending" +
                parentQ +
                "&Fields=Overview,Genres,CommunityRating,DateCreated,ProductionYear,PrimaryImageAspectRatio,Tags,ParentId" +
                "&EnableImageTypes=Primary,Backdrop" +
                "&EnableTotalRecordCount=true" +
                "&Limit=$pageSize" +
                "&StartIndex=$start"

            val root = getJson(url, auth) ?: break
            val items = root.getAsJsonArray("Items") ?: break
            if (items.size() == 0) break
            for (el in items) {
                parseItem(el, libraryName)?.let { all += it }
            }
            // A total of -1 means the server sent no count, so only a short page or the 10000-item
            // cap ends paging. Example: total 450 gives pages of 200, 200 and 50, and the short
            // page stops the loop.
            val total = root.get("TotalRecordCount")?.asInt ?: -1
            start += items.size()
            if (items.size() < pageSize) break
            if (total >= 0 && start >= total) break
            if (all.size >= 10000) break
        }
        return all
    }

    /**
     * Returns null for non-objects and for entries without an Id, so callers can use mapNotNull.
     */
    internal fun parseItem(el: JsonElement, libraryName: String? = null): JellyfinItemDto? {
        val o = el.takeIf(JsonElement::isJsonObject)?.asJsonObject ?: return null
        val id = o.get("Id")?.asString?.takeIf { it.isNotBlank() } ?: return null
        val name = o.get("Name")?.asString?.takeIf { it.isNotBlank() } ?: "Item $id"
        val imageTags = o.getAsJsonObject("ImageTags")
        val backdropTags = o.getAsJsonArray("BackdropImageTags")
        val primaryTag = imageTags?.get("Primary")?.asString
        // The first BackdropImageTags entry is preferred, and ImageTags.Backdrop is the fallback.
        val backdropTag = backdropTags?.firstOrNull()?.asString ?: imageTags?.get("Backdrop")?.asString
        return JellyfinItemDto(
            id = id,
            name = name,
            overview = o.get("Overview")?.asString?.takeIf { it.isNotBlank() },
            genres = parseStringList(o.get("Genres")),
            communityRating = o.get("CommunityRating")?.takeIf { it.isJsonPrimitive }?.asDouble,
            productionYear = o.get("ProductionYear")?.takeIf { it.isJsonPrimitive }?.asInt,
            imageTag = primaryTag,
            backdropTag = backdropTag,
            dateCreated = parseJellyDate(o.get("DateCreated")?.asString),
            type = o.get("Type")?.asString.orEmpty(),
            libraryName = libraryName?.takeIf { it.isNotBlank() },
            parentIndexNumber = o.get("ParentIndexNumber")?.takeIf { it.isJsonPrimitive }?.asInt,
            indexNumber = o.get("IndexNumber")?.takeIf { it.isJsonPrimitive }?.asInt,
        )
    }

    /**
     * Keeps only non-blank primitive entries. A null or non-array value gives an empty list.
     */
    private fun parseStringList(el: JsonElement?): List<String> {
        if (el == null || !el.isJsonArray) return emptyList()
        return el.asJsonArray.mapNotNull { e ->
            when {
                e.isJsonPrimitive -> e.asString?.takeIf { it.isNotBlank() }
                else -> null
            }
        }
    }

    /**
     * Tries the patterns from most to least specific in UTC. SimpleDateFormat.parse reads a
     * prefix, so fractional seconds and zone suffixes after the seconds are ignored. A blank or
     * unparseable date gives 0.
     */
    private fun parseJellyDate(raw: String?): Long {
        if (raw.isNullOrBlank()) return 0L
        val patterns = arrayOf(
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd",
        )
        for (p in patterns) {
            try {
                val fmt = SimpleDateFormat(p, Locale.US)
                fmt.timeZone = TimeZone.getTimeZone("UTC")
                // The first pattern that parses returns right away. A ParseException just moves on
                // to the next pattern.
                return fmt.parse(raw)?.time ?: 0L
            } catch (_: Throwable) {
            }
        }
        return 0L
    }

    internal fun applyM3uGroupsIfNeeded(
        base: String,
        token: String,
        channels: List<JellyfinLiveChannelDto>,
        extraPlaylistUrls: List<String> = emptyList(),
    ): List<JellyfinLiveChannelDto> {
        if (channels.isEmpty()) return channels
        // Example: with 10 channels, 5 grouped is enough (10 >= 10) and the list comes back
        // untouched, while 4 grouped triggers the M3U lookup.
        val already = channels.count { !it.resolvedGroup().isNullOrBlank() }
        if (already * 2 >= channels.size) return channels

        val playlistUrls = mutableListOf<String>().apply {
            addAll(discoverPlaylistUrls(base, token))
            addAll(extraPlaylistUrls)
        }.distinct()

        var nameQueues: Map<String, ArrayDeque<String>> = emptyMap()
        // Only the first playlist that yields any name-to-group entries is used, and the rest are
        // not fetched.
        for (u in playlistUrls) {
            nameQueues = fetchM3uNameGroupQueues(u)
            if (nameQueues.isNotEmpty()) break
        }
        if (nameQueues.isEmpty()) return channels

        // Each channel consumes a group from its name's queue, so two channels both named "News"
        // get the first and second groups listed for that name, in playlist order.
        val queues = nameQueues.mapValues { ArrayDeque(it.value) }

        return channels.map { c ->
            if (!c.resolvedGroup().isNullOrBlank()) return@map c
            val key = normName(c.name)
            val g = queues[key]?.removeFirstOrNull()
            // Channels with no match in the playlist, or whose queue is used up, are kept
            // unchanged.
            if (g != null) c.copy(channelGroup = g) else c
        }
    }

    private fun discoverPlaylistUrls(base: String, token: String): List<String> {
        val auth = authHeader(token)
        val out = mutableListOf<String>()
        // A failing configuration request is swallowed here, so discovery just yields no URLs
        // instead of failing the catalog.
        val cfg = runCatching { getJson("$base/System/Configuration/livetv", auth) }.getOrNull()
        val hosts = cfg?.getAsJsonArray("TunerHosts")
        if (hosts != null) {
            for (el in hosts) {
                val host = el.takeIf(JsonElement::isJsonObject)?.asJsonObject ?: continue
                val u = host.get("Url")?.asString?.trim()?.takeIf { it.isNotBlank() } ?: continue
                // Each tuner host URL is added before any variant derived from it.
                out += u
                when {
                    u.endsWith("", true) -> out += u.dropLast(3) + "m3u_plus"
                    u.contains("type=m3u", ignoreCase = true) && !u.contains("m3u_plus", ignoreCase = true) ->
                        out += u.replace("type=m3u", "type=m3u_plus", ignoreCase = true)
                }
            }
        }
        return out.distinct()
    }

    /**
     * No auth header is sent, since the playlist URL comes from the tuner configuration or the
     * caller. Any network failure, non-2xx status or blank body gives an empty map.
     */
    private fun fetchM3uNameGroupQueues(playlistUrl: String): Map<String, ArrayDeque<String>> = runCatching {
        val req = Request.Builder()
            .url(playlistUrl)
            .header("User-Agent", "")
            .get()
            .build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return emptyMap()
            val body = resp.body?.string().orEmpty()
            if (body.isBlank()) emptyMap() else parseM3uNameGroupQueues(body)
        }
    }.getOrElse { emptyMap() }

    /** Cola de grupos por nombre normalizado, en orden de aparición en la lista M3U. */
    fun parseM3uNameGroupQueues(playlistBody: String): Map<String, ArrayDeque<String>> {
        val nameQueues = linkedMapOf<String, ArrayDeque<String>>()
        val groupTitleRegex = Regex("""group-title="([^"]*)""", RegexOption.IGNORE_CASE)
        // An #EXTINF line stores its group and name as pending. The next non-comment line, the
        // stream URL, commits them.
        var pendingGroup: String? = null
        var pendingName: String? = null

        for (raw in playlistBody.lineSequence()) {
            val line = raw.trim()
            if (line.isEmpty()) continue
            when {
                line.startsWith("#EXTINF", true) -> {
                    // Example: '#EXTINF:-1 group-title="News",CNN HD' sets the pending group to
                    // "News" and the pending name to "CNN HD". An empty group-title counts as no
                    // group.
                    pendingGroup = groupTitleRegex.find(line)?.groupValues?.getOrNull(1)
                        ?.trim()
                        ?.takeIf { it.isNotEmpty() }
                    // The name is the text after the last comma, because attribute values before
                    // it may themselves contain commas.
                    val comma = line.lastIndexOf(',')
                    pendingName = if (comma >= 0 && comma < line.length - 1) {
                        line.substring(comma + 1).trim().takeIf { it.isNotEmpty() }
                    } else {
                        null
                    }
                }
                // Other '#' lines, such as #EXTM3U, are ignored and do not clear the pending
                // entry.
                !line.startsWith("#") -> {
                    val g = pendingGroup
                    // Entries without a group are never stored. Their pending name stays until the
                    // next #EXTINF replaces it.
                    if (g != null) {
                        val key = pendingName?.let { normName(it) }
                        if (!key.isNullOrBlank()) {
                            nameQueues.getOrPut(key) { ArrayDeque() }.addLast(g)
                        }
                        pendingGroup = null
                        pendingName = null
                    }
                }
            }
        }
        return nameQueues
    }

    /** Solo nombres con un único grupo. */
    fun parseM3uNameGroups(playlistBody: String): Map<String, String> =
        parseM3uNameGroupQueues(playlistBody).mapNotNull { (name, queue) ->
            val distinct = queue.distinct()
            // Names seen with more than one different group are left out, because there is no
            // single answer for them.
            if (distinct.size == 1) name to distinct.first() else null
        }.toMap()

    private fun normName(s: String): String =
        s.lowercase()
            .replace(Regex(""), " ")
            .trim()
            .replace(Regex(""), " ")

    /**
     * Returns null for a non-2xx status, a blank body or JSON that is not an object. Network and
     * JSON syntax exceptions propagate, so callers must run it inside runCatching or a loop that
     * tolerates the throw.
     */
    internal fun getJson(url: String, auth: String): JsonObject? {
        val req = Request.Builder()
            .url(url)
            .header("Authorization", auth)
            .header("X-Emby-Authorization", auth)
            .get()
            .build()
        // The body is read before the status check, and use closes the response on every return
        // path.
        http.newCall(req).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            if (!resp.isSuccessful || text.isBlank()) return null
            val el = JsonParser.parseString(text)
            return if (el.isJsonObject) el.asJsonObject else null
        }
    }
}
