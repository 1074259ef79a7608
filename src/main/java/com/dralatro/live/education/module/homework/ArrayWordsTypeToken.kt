/*
 * Captures the generic type ArrayList<Words> so Gson can deserialize JSON into it.
 */
package com.dralatro.live.education.module.homework

import cn.dorvemex.exerciseanalysis.bean.Words

import com.google.gson.reflect.TypeToken

class ArrayWordsTypeToken : TypeToken<ArrayList<Words>>()
