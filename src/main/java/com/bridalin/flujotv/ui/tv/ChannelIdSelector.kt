package com.bridalin.flujotv.ui.tv

import com.bridalin.flujotv.data.catalog.CatLive

// Clave de cada canal: su id.
private object ChannelIdSelector : (CatLive) -> Any? {
    /**
     * The channel id is the key and must be unique within the list.
     */
    override fun invoke(c: CatLive): Any? = c.id
}
