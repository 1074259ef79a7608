package com.dralatro.live.education.data

/*
    "words": [{
    "word": "xxx",
    "score": 50
    }, {
    "word": "yyy",
    "score": 80
    }]
 */

data class WordBean (val word: String, val score: Int)
