/*
 * Mutable question that nests its prompt as an ExampleTopic and keeps answers as an untyped list;
 * numbers default to zero.
 */
package com.ximalaya.ting.kid.domain.model.example

class ExampleQuestion {
    var id: Long = 0
    var type = 0
    var coverPath: String? = null
    var playPoint: Long = 0

    var questionType = 0
    var answerType = 0

    var score = 0
    var question: ExampleTopic? = null
    var answer: List<Any>? = null

    var sortOrder = 0

    /**
     * Leaves score and sortOrder out of the printed text.
     */
    override fun toString(): String {
        return "ExampleQuestion(id=$id, type=$type, coverPath=$coverPath, playPoint=$playPoint, questionType=$questionType, answerType=$answerType, question=$question, answer=$answer)"
    }

}
