package com.dralatro.live.education.data

/** A student's answer in a responder round: the same fields as NewAnswerBean. */
typealias UserAnswer = NewAnswerBean
