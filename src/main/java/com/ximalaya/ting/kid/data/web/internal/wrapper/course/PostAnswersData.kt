/*
 * Maps quiz answers to sortIndex and choose pairs for posting, one entry per answer in the same
 * order; an empty input gives an empty list.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.course

import com.ximalaya.ting.kid.domain.model.course.Quiz

data class PostAnswersData(val sortIndex: Long, val choose: String) {
        companion object {
            fun toPostAnswerData(answers: List<Quiz.Answers.Answer>): List<PostAnswersData> {
                val list = ArrayList<PostAnswersData>()
                answers.forEach {
                    list.add(PostAnswersData(it.sortIndex, it.choose))
                }
                return list
            }
        }
    }
