/*
 * Wraps a list of Group entries under the F_data field.
 */
package com.dralatro.live.education.data

data class Groups(
        val F_data: List<Group>
)
