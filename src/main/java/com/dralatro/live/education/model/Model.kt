package com.dralatro.live.education.model

import android.content.Context

import com.dralatro.live.education.feature.IModel

/**
 * Base of the MVP models: keeps the context its subclasses read and gives empty attach hooks.
 */
abstract class Model(val context: Context) : IModel {

    override fun onAttach() {
    }

    override fun onDetach() {
    }
}
