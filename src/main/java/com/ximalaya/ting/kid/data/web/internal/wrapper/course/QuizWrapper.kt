/*
 * Turns a quiz reply, made of question rows, into a Quiz domain object. QuizWrapper.convert builds
 * the quiz id and passes the rows to BaseWrapper.bulkConvert. Each Item parses its selections JSON
 * string with the shared ResultCallback Gson instance into Selection rows, which become options.
 * Unsupported question or cover types throw HigherVersionNeeded.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.course

import com.google.gson.reflect.TypeToken
import com.ximalaya.ting.kid.data.web.internal.http.ResultCallback
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.exception.HigherVersionNeeded
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.course.Quiz

internal data class QuizWrapper(
    val msg: String = "",
    val ret: Long = 0,
    val data: List<Item> = emptyList()
) : Convertible<Quiz?> {

    /**
     * An empty list gives null. Otherwise the quiz id comes only from the first row, and the ids
     * in later rows are never checked.
     */
    override fun convert(): Quiz? {
        return if (data.isEmpty()) {
            null
        } else {
            val ees = data[0]
            return Quiz(
                id = ResId(
                    3,
                    ees.testId,
                    ees.albumId,
                    ees.unitId
                ),
                questions = BaseWrapper.bulkConvert(data)
            )

        }
    }

    /**
     * The three id fields are public because QuizWrapper.convert reads them from the first row.
     */
    data class Item(
        val testId: Long = 0,
        val albumId: Long = 0,
        val unitId: Long = 0,
        private val sortIndex: Long = 0,
        private val coverType: Long = 0,
        private val questionType: Long = 0,
        private val coverContent: String = "",
        private val question: String = "",
        private val answerDesc: String = "",
        private val selections: String = "",
    ) : Convertible<Quiz.Question> {

        /**
         * Selections are parsed before the type check, so malformed JSON throws even for a
         * question that would be rejected anyway.
         */
        override fun convert(): Quiz.Question {
            // The anonymous TypeToken subclass keeps the generic List<Selection> type, so Gson
            // builds Selection objects rather than raw maps.
            val type = object : TypeToken<List<Selection>>() {}.type
            val realSelectionItems =  ResultCallback.gson.fromJson<List<Selection>>(
                selections, type
            )
            // only question type 1 is supported; cover type 0 is text, 1 is image
            if (questionType != 1L) {
                throw HigherVersionNeeded()
            } else {
                when (coverType) {
                    // Cover type 0 gives a text question, and coverContent is ignored.
                    0L -> {
                        return Quiz.SimpleQuestion(
                            sortIndex = sortIndex,
                            question = question,
                            options = BaseWrapper.bulkConvert(realSelectionItems),
                            answerDesc = answerDesc
                        )
                    }
                    // Cover type 1 gives an image question, with coverContent used as the cover
                    // URL.
                    1L -> {
                        return Quiz.ImageQuestion(
                            sortIndex = sortIndex,
                            coverUrl = coverContent,
                            question = question,
                            options = BaseWrapper.bulkConvert(realSelectionItems),
                            answerDesc = answerDesc
                        )
                    }
                    else -> {
                        // Any other cover type, such as 2, is rejected the same way as an
                        // unsupported question type.
                        throw HigherVersionNeeded()
                    }
                }
            }
        }
    }

    /**
     * One answer choice from the selections JSON: sort becomes the option flag, and right marks
     * the correct answer.
     */
    data class Selection(
        private val sort: String = "",
        val info: String = "",
        val right: Boolean = false
    ) : Convertible<Quiz.Question.Option> {

        override fun convert(): Quiz.Question.Option {
            return Quiz.Question.Option(
                flag = sort,
                answer = info,
                correct = right
            )
        }
    }
}
