/*
 * Holds practice questions together with a submitted flag and a writing flag.
 */
package com.dralatro.live.education.data

import cn.dorvemex.exerciseanalysis.entity.EBagQuestion

data class Questions(
    var F_is_submitted: Int,
    var F_is_writing: Boolean,
    var F_practice_list: Array<EBagQuestion>
)
