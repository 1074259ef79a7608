/*
 * Records one answer slot by index, with a mutable status and selection flag, and compares all
 * three.
 */
package com.dralatro.live.education.data

data class HomeworkExerciseAnsBean (
    val index: Int,
    var status: Int,
    var select: Boolean) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeworkExerciseAnsBean) return false

        if (index != other.index) return false
        if (status != other.status) return false
        if (select != other.select) return false

        return true
    }

    /**
     * status and select are vars that feed the hash, so changing them while the object is a
     * HashSet member or map key strands it.
     */
    override fun hashCode(): Int {
        var result = index
        result = 31 * result + status
        result = 31 * result + (if (select) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "HomeworkExerciseAnsBean(index=$index, status=$status, select=$select)"
    }

}
