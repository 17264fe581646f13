/*
 * Fetches the exercises index with a parameterless GET and passes the parsed ExercisesIndexEntity
 * with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.ExercisesIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

class ApiGetExercisesIndexRunnable(
    private val callBack: Cback<ExercisesIndexEntity>
) : Runnable {

    override fun run() {
        try {
            val res =
                OkHttpKit.connGet("https://api.service.example/exercises/index", null)
            val entity = Gson().fromJson(res.toString(), ExercisesIndexEntity::class.java)

            Api.handleResult(entity, callBack)
        } catch (E: Exception) {
            // Any failure, including one from handleResult, reaches callBack as onErr with empty
            // code and message.
            callBack.onErr("", "")
        }
    }


}
