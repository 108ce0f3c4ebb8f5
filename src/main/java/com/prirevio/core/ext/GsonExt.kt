/*
 * Parses a JSON array string into a typed list with Gson, returning null for empty input, an empty
 * result or any exception.
 */
package com.prirevio.core.ext

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline fun <reified T>Gson.transformList(jsonString:String) : List<T>? {
     try {
         if (jsonString.isNotEmpty()){
             // Reified T lets TypeToken keep the element type.
             val type = object : TypeToken<List<T>>() {}.type
             val list = fromJson<List<T>>(jsonString,type)
             if (!list.isNullOrEmpty()){
                 return list
             }
         }
     }catch (e:Exception){

     }
    return  null;
}
