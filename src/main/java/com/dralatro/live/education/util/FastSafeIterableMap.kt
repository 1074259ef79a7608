/*
 * Shortens androidx's internal FastSafeIterableMap to this package's name, adding no behavior.
 */
package com.dralatro.live.education.util

typealias FastSafeIterableMap<K, V> = androidx.arch.core.internal.FastSafeIterableMap<K, V>
