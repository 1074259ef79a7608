/*
 * Captures the generic type List<Words> for Gson deserialization.
 */
package com.dralatro.live.education.module.homework

import cn.dorvemex.exerciseanalysis.bean.Words

import com.google.gson.reflect.TypeToken

class WordsTypeToken : TypeToken<List<Words>>()
