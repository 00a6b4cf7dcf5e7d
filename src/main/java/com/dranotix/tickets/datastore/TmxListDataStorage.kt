package com.dranotix.tickets.datastore

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * Keeps a list of T as JSON in a file of the app's files folder, one file per class.
 */
class TmxListDataStorage<T>(context: Context?, private val clazz: Class<T>) {
    private val file = File(context!!.filesDir, "tmx_list_${clazz.simpleName}.json")

    fun save(items: List<T>) {
        file.writeText(Gson().toJson(items))
    }

    /** The stored list, empty when nothing was stored yet. */
    fun load(): List<T> {
        if (!file.exists()) return emptyList()
        return Gson().fromJson(file.readText(), TypeToken.getParameterized(List::class.java, clazz).type)
    }
}
