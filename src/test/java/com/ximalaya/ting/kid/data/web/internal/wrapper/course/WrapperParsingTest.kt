/*
 * Feeds canned OkHttp responses through two paths. The first is anonymous ResponseHandler
 * subclasses for quizzes and saved answers, which return data or throw. The second is a
 * ResultCallback for tracks, which passes data to onSuccess and errors to onError of an
 * ApiCallbacks.Callback2. In quiz items and answers, the selections and answer fields are JSON
 * text inside JSON, so the wrappers parse them a second time. A question or cover type the
 * wrappers do not know makes the whole quiz throw HigherVersionNeeded.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.course

import com.ximalaya.ting.kid.data.web.internal.BaseDataSource
import com.ximalaya.ting.kid.data.web.internal.CancellableCall
import com.ximalaya.ting.kid.data.web.internal.http.ResultCallback
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.TracksWrapper
import com.ximalaya.ting.kid.domain.exception.BaseException
import com.ximalaya.ting.kid.domain.exception.HigherVersionNeeded
import com.ximalaya.ting.kid.domain.exception.PermissionDenied
import com.ximalaya.ting.kid.domain.exception.account.LoginRequired
import com.ximalaya.ting.kid.domain.exception.common.ServerError
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.course.Quiz
import com.ximalaya.ting.kid.domain.model.track.Track
import com.ximalaya.ting.kid.domain.service.ApiCallbacks
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The kid web wrappers as the data sources' response paths (ResponseHandler, ResultCallback) parse answers with them. */
@RunWith(RobolectricTestRunner::class)
class WrapperParsingTest {

    /**
     * The shared request builds every response and the Call that ResultCallback is given. That
     * call is never executed.
     */
    private val request = Request.Builder().url("http://localhost/mobile/course/quiz").build()

    private fun response(code: Int, body: String): Response = Response.Builder()
        .request(request).protocol(Protocol.HTTP_1_1).code(code).message("m")
        .body(ResponseBody.create(MediaType.parse("application/json"), body))
        .build()

    /**
     * handle returns whatever convert gives, so an empty quiz comes back as null rather than as an
     * exception.
     */
    private fun quiz(body: String): Quiz? =
        object : BaseDataSource.ResponseHandler<Quiz?, QuizWrapper>(response(200, body)) {
            override fun convert(w: QuizWrapper): Quiz? = w.convert()
        }.handle()

    /**
     * questionType and coverType choose the kind of question. sortIndex becomes both the question
     * number and the suffix of its text. selections is an escaped JSON array string holding one
     * right and one wrong option.
     */
    private fun item(questionType: Int, coverType: Int, sortIndex: Int) =
        """{"testId":9,"albumId":4,"unitId":2,"sortIndex":$sortIndex,"questionType":$questionType,"coverType":$coverType,
           "coverContent":"http://img/c.png","question":"Q$sortIndex","answerDesc":"why",
           "selections":"[{\"sort\":\"A\",\"info\":\"cat\",\"right\":true},{\"sort\":\"B\",\"info\":\"dog\",\"right\":false}]"}"""

    @Test
    fun aQuizAnswerBecomesItsTextAndImageQuestions() {
        // Item (1, 0) becomes a SimpleQuestion, and item (1, 1) becomes an ImageQuestion whose
        // image is coverContent. The quiz id is a quiz ResId made from testId 9, albumId 4 and
        // unitId 2.
        val quiz = quiz("""{"ret":0,"data":[${item(1, 0, 1)},${item(1, 1, 2)}]}""")!!

        assertEquals(ResId(ResId.RES_TYPE_QUIZ, 9, 4, 2), quiz.id)
        val options = listOf(Quiz.Question.Option("A", "cat", true), Quiz.Question.Option("B", "dog", false))
        assertEquals(
            listOf(
                Quiz.SimpleQuestion(1, "Q1", options, "why"),
                Quiz.ImageQuestion(2, "http://img/c.png", "Q2", options, "why")
            ),
            quiz.questions
        )
    }

    @Test
    fun unknownQuestionOrCoverTypesAskForANewerAppAndNoItemsGiveNoQuiz() {
        // Question type 2 fails the whole quiz even though the item before it is valid. Cover type
        // 3 fails it on its own.
        for (body in listOf(
            """{"ret":0,"data":[${item(1, 0, 1)},${item(2, 0, 2)}]}""",
            """{"ret":0,"data":[${item(1, 3, 1)}]}"""
        )) {
            try {
                quiz(body)
                fail(body)
            } catch (expected: HigherVersionNeeded) {
            }
        }
        // An empty data array gives null, not an empty quiz.
        assertNull(quiz("""{"ret":0,"data":[]}"""))
    }

    @Test
    fun savedAnswersAreReadBackAndPostedInTheirOrder() {
        val handler = { body: String ->
            object : BaseDataSource.ResponseHandler<List<Quiz.Answers.Answer>?, AnswersWrapper>(response(200, body)) {
                // The result is null when data or its answers are missing. Otherwise each answer
                // is converted with bulkConvert.
                override fun convert(w: AnswersWrapper) = w.data?.getAnswers()?.let { BaseWrapper.bulkConvert(it) }
            }.handle()
        }
        // The answer field is parsed from a string. The result keeps the order given, 2 then 1,
        // rather than sorting by sortIndex.
        val answers = handler("""{"ret":0,"data":{"stars":3,"answer":"[{\"sortIndex\":2,\"choose\":\"B\"},{\"sortIndex\":1,\"choose\":\"A\"}]"}}""")!!

        assertEquals(listOf(Quiz.Answers.Answer(2, "B"), Quiz.Answers.Answer(1, "A")), answers)
        // toPostAnswerData keeps the same order, one entry per answer.
        assertEquals(listOf(PostAnswersData(2, "B"), PostAnswersData(1, "A")), PostAnswersData.toPostAnswerData(answers))
        // An empty answer string yields null, not an empty list.
        assertNull(handler("""{"ret":0,"data":{"stars":0,"answer":""}}"""))
    }

    @Test
    fun theCallbackPathDeliversTracksAndTurnsErrorCodesIntoTheirErrors() {
        val delivered = mutableListOf<List<Track>>()
        val errors = mutableListOf<Throwable>()
        val listener = object : ApiCallbacks.Callback2<List<Track>> {
            override fun onSuccess(data: List<Track>) {
                delivered.add(data)
            }

            override fun onError(cause: Throwable) {
                errors.add(cause)
            }
        }
        val call = OkHttpClient().newCall(request)
        val callback = object : ResultCallback<List<Track>, TracksWrapper>(listener) {
            override fun deliver(obj: TracksWrapper, listener: ApiCallbacks.Callback2<List<Track>>) {
                listener.onSuccess(BaseWrapper.bulkConvert(obj.data.trackRecordList))
            }
        }
        callback.setCallHandle(CancellableCall(call))

        // onResponse is called directly with a canned response. The fields map as trackSourceId to
        // id, title to name, no to episodeNo, playCount to playTimes, isPaid to needCharge and
        // isTryOut to isSample. vipType 1 sets isVip.
        callback.onResponse(call, response(200,
            """{"ret":0,"data":{"trackRecordList":[{"trackSourceId":31,"title":"Song","no":3,"isPaid":true,"isTryOut":true,"vipType":1,"playCount":12}]}}"""))
        val track = delivered.single().single()
        assertEquals(31L, track.id)
        assertEquals("Song", track.name)
        assertEquals(3, track.episodeNo)
        assertEquals(12L, track.playTimes)
        assertTrue(track.needCharge && track.isSample && track.isVip)

        // Each failing response reaches onError rather than throwing. ret 50 gives LoginRequired.
        // ret 1 with 403 gives PermissionDenied. ret 3 with 500 gives ServerError, carrying msg
        // and the HTTP status.
        callback.onResponse(call, response(200, """{"ret":50,"msg":"expired"}"""))
        callback.onResponse(call, response(403, """{"ret":1}"""))
        callback.onResponse(call, response(500, """{"ret":3,"msg":"busy"}"""))
        // On this path a body that is not JSON gives a plain BaseException, not a ServerError as
        // the ResponseHandler path does.
        callback.onResponse(call, response(200, "<html>"))
        assertEquals(4, errors.size)
        assertTrue(errors[0] is LoginRequired)
        assertTrue(errors[1] is PermissionDenied)
        assertEquals("busy", (errors[2] as ServerError).message)
        assertEquals(500, (errors[2] as ServerError).code)
        assertTrue(errors[3].javaClass == BaseException::class.java)
        // No error response calls onSuccess, so the only delivery is the one successful track
        // list.
        assertEquals(1, delivered.size)
    }
}
