package com.bridalin.flujotv.testing

import com.google.gson.Gson
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Starts the stand-in servers of stubs/ (Xtream-style IPTV, Jellyfin, pairing panel) once per test JVM,
 * each on a free port of 127.0.0.1, and talks to their test-only endpoints.
 */
object StubServers {
    private val root: File = generateSequence(File("").absoluteFile) { it.parentFile }
        .first { File(it, "stubs/xtream_server.py").isFile }
    private val processes = mutableListOf<Process>()

    init {
        Runtime.getRuntime().addShutdownHook(Thread { processes.forEach { it.destroy() } })
    }

    val xtream: String by lazy { start("xtream_server.py") }
    val jellyfin: String by lazy { start("jellyfin_server.py") }
    val panel: String by lazy { startPanel() }

    /** A further panel, e.g. with `--expires-in 2`. */
    fun startPanel(vararg extra: String): String =
        start("panel_server.py", "--xtream", xtream, "--jellyfin", jellyfin, *extra)

    @Synchronized
    private fun start(script: String, vararg args: String): String {
        val p = ProcessBuilder(listOf("python3", "-u", "stubs/$script", "0") + args)
            .directory(root).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        processes += p
        val line = p.inputStream.bufferedReader().readLine()
            ?: error("$script did not start")
        val port = Regex("""127\.0\.0\.1:(\d+)""").find(line)!!.groupValues[1]
        return "http://127.0.0.1:$port"
    }

    /** Request lines (path and query) that a stand-in has seen. */
    fun requests(base: String): List<String> =
        Gson().fromJson(call("GET", "$base/__requests").second, Array<String>::class.java).toList()

    fun clearRequests(base: String) { call("DELETE", "$base/__requests") }

    /** The panel's web side: link a code shown by the app to a device (profiles: single, multi, jellyfin, empty). */
    fun link(code: String, profile: String = "single", deviceName: String = "Sala", panelBase: String = panel): Int =
        call("POST", "$panelBase/api/devices/link",
            """{"code":"$code","device_name":"$deviceName","profile":"$profile"}""").first

    fun revoke(deviceToken: String, panelBase: String = panel): Int =
        call("POST", "$panelBase/api/devices/revoke", """{"device_token":"$deviceToken"}""").first

    /** The panel's state as JSON (pairs and devices with their tokens). */
    fun panelState(panelBase: String = panel): String = call("GET", "$panelBase/__state").second

    fun call(method: String, url: String, body: String? = null): Pair<Int, String> {
        val c = URL(url).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.connectTimeout = 5000
        c.readTimeout = 10000
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val code = c.responseCode
        val text = (if (code < 400) c.inputStream else c.errorStream)?.bufferedReader()?.use { it.readText() }.orEmpty()
        return code to text
    }

    /** Polls [check] until it holds or [seconds] pass. */
    fun waitFor(seconds: Long = 10, check: () -> Boolean): Boolean {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (System.nanoTime() < end) {
            if (check()) return true
            Thread.sleep(100)
        }
        return check()
    }
}
