package com.dralatro.live.education.feature

/**
 * funtion: MVP View 基础接口（父类）
 */
interface IView
