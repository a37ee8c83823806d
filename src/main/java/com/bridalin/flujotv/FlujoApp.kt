/*
 * Supplies the app-wide Coil image loader: images are fetched through a dedicated OkHttp client
 * and decoded with SVG support and crossfade.
 */
package com.bridalin.flujotv

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.SvgDecoder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class FlujoApp : Application(), ImageLoaderFactory {

    override fun newImageLoader(): ImageLoader {
        // Caps a stalled poster fetch at 15 s to connect and 30 s per read, and follows redirects,
        // including HTTP to HTTPS.
        val http = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .build()
        return ImageLoader.Builder(this)
            .okHttpClient(http)
            // Soporta posters que vienen como SVG remoto.
            .components {
                add(SvgDecoder.Factory())
            }
            .crossfade(true)
            // Sin bitmaps hardware en posters.
            .allowHardware(false)
            .build()
    }
}
