/*
 * Subclassing TypeToken keeps the ArrayList<Words> generic type for Gson deserialization.
 */
package com.dralatro.live.education.fragment

import cn.dorvemex.exerciseanalysis.bean.Words

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class WordsListType:TypeToken<ArrayList<Words>>(){
}
