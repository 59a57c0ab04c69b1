/*
 * Turns a course answers response into quiz answers: the nested data parses its answer string with
 * the shared Gson instance into items, and each item converts to a Quiz answer.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.course

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.ximalaya.ting.kid.data.web.internal.http.ResultCallback
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.course.Quiz

data class AnswersWrapper(
    val msg: String = "",
    val ret: Long = 0,
    val data: Data? = null
) {

    data class Item(
        val sortIndex: Long = 0,
        val choose: String = ""
    ) : Convertible<Quiz.Answers.Answer> {

        override fun convert(): Quiz.Answers.Answer {
            return Quiz.Answers.Answer(sortIndex, choose)
        }
    }

    data class Data(
        val answer: String = "",
        val stars: Int = 0
    ) {
        // The answer field holds a JSON array of items
        fun getAnswers(): List<Item>? {

            // An empty answer returns null rather than an empty list, so callers must handle null.
            if (TextUtils.isEmpty(answer)) {
                return null
            }

            return ResultCallback.gson.fromJson<List<Item>>(
                answer,
                object : TypeToken<List<Item>>() {}.type
            )
        }
    }
}
