/*
 * Both helpers copy key/value pairs into this Bundle through bundleOf and return the same Bundle;
 * a null input leaves it unchanged.
 */
package com.obmera.medabase.ext

import android.os.Bundle
import androidx.core.os.bundleOf

fun Bundle.addList(list: List<Pair<String, Any>>?): Bundle = apply {
    list?.let {
        putAll(bundleOf(*list.toTypedArray()))
    }
}

fun Bundle.addMap(map: Map<String, Any>?): Bundle = apply {
    map?.let {
        putAll(bundleOf(*map.toList().toTypedArray()))
    }
}
