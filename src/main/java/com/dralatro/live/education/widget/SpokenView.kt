/*
 * Shows three horizontal rows of three icons, one row per sub-score, plus a numeric total. Each
 * row gets its own adapter, created once in init and kept for the view's lifetime. setDatas pushes
 * each sub-score into its adapter and then refreshes that adapter.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.dralatro.live.education.R

import kotlinx.android.synthetic.main.layout_spoken_view.view.*

class SpokenView(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {

    private var pronAdapter: SpokenAdapter? = null
    private var integrrityAdapter: SpokenAdapter? = null
    private var fluencyAdapter: SpokenAdapter? = null

    init {

        inflate(context, R.layout.layout_spoken_view, this)

        pronAdapter = SpokenAdapter()
        integrrityAdapter = SpokenAdapter()
        fluencyAdapter = SpokenAdapter()

        recyer_pron.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyer_pron.adapter = pronAdapter

        recyer_integrrity.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyer_integrrity.adapter = integrrityAdapter

        recyer_fluency.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyer_fluency.adapter = fluencyAdapter
    }

    // A null score falls back to 0, which lights no icons and shows 0 as the total.
    // notifyDataSetChanged is needed because the adapter's score setter does not refresh the list.
    fun setDatas(integrity: Int?, pron: Int?, fluency: Int?, myScore: Int?) {

        pronAdapter?.let {
            it.score = pron ?: 0
            it.notifyDataSetChanged()
        }
        integrrityAdapter?.let {
            it.score = integrity ?: 0
            it.notifyDataSetChanged()
        }
        fluencyAdapter?.let {
            it.score = fluency ?: 0
            it.notifyDataSetChanged()
        }

        // The total is shown as given and is not derived from the three sub-scores.
        final_score.text = (myScore ?: 0).toString()
    }
}
