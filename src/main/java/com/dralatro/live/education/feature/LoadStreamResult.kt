/*
 * Lists the outcomes of loading a stream, including a still-loading state.
 */
package com.dralatro.live.education.feature

enum class LoadStreamResult {
    SUCCESS, FAILURE, USE_MOBILE_DATA, NETWORK_DISCONNECTED, LOADING
}
