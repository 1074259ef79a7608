package com.dralatro.live.education.module.pay.data

/**
 *   取消订单
 */

class PayCancel
