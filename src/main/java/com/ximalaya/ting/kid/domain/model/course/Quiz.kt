/*
 * Immutable model of a course quiz: an ordered list of questions, each either text-only or with a
 * cover image. Each question holds its options, and each option carries a correct flag. A chosen
 * answer ties a question's sort index to the flag of the option that was picked.
 */
package com.ximalaya.ting.kid.domain.model.course

import com.ximalaya.ting.kid.domain.model.ResId

/**
 * A quiz of a course unit: its id and its questions in the order given.
 */
data class Quiz(
    val id: ResId,
    val questions: List<Question>
) {

    /**
     * Sealed, so every question is a SimpleQuestion or an ImageQuestion, and a when expression
     * over them can cover both without an else branch.
     */
    sealed class Question {
        abstract val sortIndex: Long
        abstract val question: String
        abstract val options: List<Option>
        abstract val answerDesc: String

        /**
         * One choice: its flag (the letter shown), its text, and whether it is a right answer.
         */
        data class Option(
            val flag: String,
            val answer: String,
            val correct: Boolean
        )
    }

    /** A question with a text cover. */
    data class SimpleQuestion(
        override val sortIndex: Long,
        override val question: String,
        override val options: List<Question.Option>,
        override val answerDesc: String
    ) : Question()

    /** A question with an image cover. */
    data class ImageQuestion(
        override val sortIndex: Long,
        val coverUrl: String,
        override val question: String,
        override val options: List<Question.Option>,
        override val answerDesc: String
    ) : Question()

    /**
     * Only a namespace for Answer; it holds no state of its own.
     */
    class Answers {
        /** The flag chosen for the question of the given sort index. */
        data class Answer(
            val sortIndex: Long,
            val choose: String
        )
    }
}
