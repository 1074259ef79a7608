package com.dralatro.live.education.module.room.pk

import android.content.Context
import com.dralatro.live.education.R
import com.dralatro.live.education.util.Preference

object PKUtil {
    val PK_RANK_TONGSHENG = "童生"
    val PK_RANK_XIUCAI = "秀才"
    val PK_RANK_JVREN = "举人"
    val PK_RANK_JINSHI = "进士"
    val PK_RANK_TANHUA = "探花"
    val PK_RANK_BANGYAN = "榜眼"
    val PK_RANK_ZHUANGYUAN = "状元"

    /**
     * Rank name to order, 1 lowest to 7 highest. Keys must match the constants above.
     */
    val PKLevel = hashMapOf(
            PK_RANK_TONGSHENG to 1,
            PK_RANK_XIUCAI to 2,
            PK_RANK_JVREN to 3,
            PK_RANK_JINSHI to 4,
            PK_RANK_TANHUA to 5,
            PK_RANK_BANGYAN to 6,
            PK_RANK_ZHUANGYUAN to 7
    )

    val PKLevelDrawable = hashMapOf(
            PK_RANK_TONGSHENG to R.drawable.ic_tongsheng,
            PK_RANK_XIUCAI to R.drawable.ic_xiucai,
            PK_RANK_JVREN to R.drawable.ic_jvren,
            PK_RANK_JINSHI to R.drawable.ic_jinshi,
            PK_RANK_TANHUA to R.drawable.ic_tanhua,
            PK_RANK_BANGYAN to R.drawable.ic_bangyan,
            PK_RANK_ZHUANGYUAN to R.drawable.ic_zhuangyuan
    )

    /**
     * 该课程是否已记录为拒绝PK
     */
    fun isRefuseTheLive(context: Context, lessonId: String): Boolean {
        val refuseRecord = Preference.pkRefuse(context).value
        // Splits the comma-joined record and matches whole ids only.
        return refuseRecord != null && refuseRecord.split(",").contains(lessonId)
    }

    fun refuseTheLive(context: Context, lessonId: String) {
        if (isRefuseTheLive(context, lessonId)) {
            return
        }
        val refuseRecord = Preference.pkRefuse(context)
        var refuse = refuseRecord.value ?: ""
        // Bounds storage: once the record passes 100 characters it is wiped before this lesson is
        // added, forgetting older refusals.
        if (refuse.length > 100) {
            refuse = ""
        }
        // Stored as ",id1,id2"; the leading comma comes from the empty start.
        refuseRecord.value = "$refuse,$lessonId"
    }
}
