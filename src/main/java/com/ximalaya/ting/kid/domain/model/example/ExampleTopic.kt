/*
 * Prompt content of a question: text, audio, picture and read duration, all defaulted.
 */
package com.ximalaya.ting.kid.domain.model.example

data class ExampleTopic(
    var text: String = "",
    var audio: Long = 0,
    var picture: String = "",
    var readDuration: Long = 0
)
