/*
 * Activity that enables edge-to-edge drawing before setting TvLauncherHome as its Compose content,
 * so the home screen lays out behind the system bars.
 */
package com.bridalin.flujotv

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { TvLauncherHome() }
    }
}
