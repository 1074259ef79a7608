/*
 * Groups service strings into before, middle and after lists.
 */
package com.dralatro.live.education.data

/**
 * 服务
 */
data class CourseServers(
    var F_before: List<String>,
    var F_middle: List<String>,
    var F_after: List<String>
) {
    /**
     * Starts with three empty lists.
     */
    constructor() : this(emptyList(), emptyList(), emptyList())
}
