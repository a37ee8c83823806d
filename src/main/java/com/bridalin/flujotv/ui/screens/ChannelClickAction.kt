/*
 * Binds one channel to the context, the credentials and the two shared states. A row click can
 * then call openChannel for that channel without building a lambda in place.
 */
package com.bridalin.flujotv.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.bridalin.flujotv.data.LiveChannel
import com.bridalin.flujotv.data.XtreamCredentials

internal class ChannelClickAction(
  private val ch: LiveChannel,
  private val context: Context,
  private val credentials: XtreamCredentials,
  private val selectedChannel: MutableState<LiveChannel?>,
  private val usingPlaceholder: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        openChannel(context, credentials, selectedChannel, usingPlaceholder, ch)
    }
}
