package com.dralatro.live.education.feature

/**
 * funtion: MVP Model 基础接口（基类）
 */
interface IModel {

    /**
     * Paired hooks. Keep onDetach symmetric with onAttach so the same model can be attached again.
     */
    fun onAttach()
    fun onDetach()
}
