/*
 * Builds city lists from two string resource arrays, one per language, and lets callers look
 * cities up by id or by name. Ids come from array position, so index i in both arrays gets
 * "city<i>". The lists live in companion fields shared by every instance. Each getInstance call
 * rebuilds them and returns a new Cities, so lookups need getInstance to have run first.
 */
package com.obmera.medachat.utils.city

import android.content.Context
import android.text.TextUtils

import com.obmera.medachat.R

import java.util.ArrayList

class Cities private constructor() {

    fun getCitiesEn(): List<City>? = citiesEn

    fun getCitiesAm(): List<City>? = citiesAm

    fun getAllCities(): List<City>? = allCities


    fun getCityById(id: String): City? {
        if (!TextUtils.isEmpty(id)) {
            // Only the English entries are searched, so an id resolves to its English-language
            // City.
            for (city in citiesEn!!) {
                if (city.id == id) return city
            }
        }
        return null
    }

    fun getCityByName(name: String): City? {
        if (!TextUtils.isEmpty(name)) {
            for (city in allCities!!) {
                if (city.name == name) return city
            }
        }
        return null
    }

    companion object {

        private var instance: Cities? = null
        private var context: Context? = null

        private var citiesEn: MutableList<City>? = null
        private var citiesAm: MutableList<City>? = null
        private var allCities: MutableList<City>? = null


        @Synchronized
        fun getInstance(c: Context?): Cities {
            context = c
            instance = Cities()

            allCities = ArrayList()

            citiesAm = ArrayList()
            citiesEn = ArrayList()

            val cityArrayAm = context!!.resources.getStringArray(R.array.cities_array_am)
            val cityArrayEn = context!!.resources.getStringArray(R.array.cities_array_en)


            for (i in cityArrayAm.indices) {
                citiesAm!!.add(City("city$i", "am", cityArrayAm[i]))
            }
            for (i in cityArrayEn.indices) {
                citiesEn!!.add(City("city$i", "en", cityArrayEn[i]))
            }

            // allCities holds the am entries before the en ones, so getCityByName returns the
            // first match in that order.
            allCities!!.addAll(citiesAm!!)
            allCities!!.addAll(citiesEn!!)

            return instance as Cities
        }
    }
}
