/*
 * Holds per-word scores and nullable integer scores, all defaulting to null; only F_range can be
 * reassigned.
 */
package com.dralatro.live.education.data

import cn.dorvemex.exerciseanalysis.bean.Words

data class Oralevaluation(
    val F_word_scores: List<Words>? = null,
    val F_integrity: Int? = null,
    val F_pron: Int? = null,
    val F_fluency: Int? = null,
    val F_total_score: Int? = null,
    var F_range: Int? = null
)
