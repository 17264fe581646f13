package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.ExercisesListEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

class ApiGetExercisesChapterRunnable(
    private val study_id:String,
    private val callBack: Cback<ExercisesListEntity>
) :Runnable {
    override fun run() {
        try {
            val map: MutableMap<String, String> = mutableMapOf()
            map["study_id"] = study_id
            val res =
                OkHttpKit.connGet("https://api.service.example/exercises/chapter",
                    map)

            val entity =  Gson().fromJson(res.toString(), ExercisesListEntity::class.java)
            Api.handleResult(entity,callBack)
        }catch (E:Exception) {
            // Any exception, including a Gson parse failure, is reported as onErr with two empty
            // strings, as in ApiGetExercisesIndexRunnable and ApiGetExercisesListRunnable.
            callBack.onErr("","")
        }
    }

}
