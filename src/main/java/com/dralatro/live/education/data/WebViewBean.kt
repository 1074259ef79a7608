package com.dralatro.live.education.data

/*
    {
        "datas": {
        "link": "https://www.baidu.com",
        "title": "完成随堂讲义"
        },
        "err_code": 0,
        "err_msg": "操作成功"
    }
 */


data class WebViewBean (
    val link:   String,
    val title:  String)
