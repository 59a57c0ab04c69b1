/*
 * Turns a server response for one example-unit item into domain objects. Deserialized JSON lands
 * in these data classes, and the domain model comes from data.itemInfo.convert(). ItemInfo.convert
 * copies its own fields and hands each nested section to that section's wrapper: exercises go to
 * QuestionWrapper, read goes to ReadRecordWrapper and ugcInfo goes to UgcInfoWrapper. Some fields
 * carry JSON text rather than objects. The shared ResultCallback.gson decodes that text during
 * conversion. The outer msg, ret and errorCode are not copied by any convert here.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.example

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.ximalaya.ting.kid.data.web.internal.http.ResultCallback
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.example.ExampleDraft
import com.ximalaya.ting.kid.domain.model.example.ExampleQuestion
import com.ximalaya.ting.kid.domain.model.example.ExampleTopic
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadData
import com.ximalaya.ting.kid.domain.model.upload.ScoreInfo
import com.ximalaya.ting.kid.domain.model.upload.WrongWordList

/**
 * 例题
 */
data class ExampleUnitItemWrapper(
        val msg: String = "",
        val ret: Long = 0,
        val data: Data
) {

    /**
     * Payload of the response; no convert in this class reads errorCode.
     */
    data class Data(
            val itemInfo: ItemInfo,
            val errorCode: Int = 0
    )

    /**
     * A flat item record plus three optional nested sections, each with its own wrapper and
     * convert.
     */
    data class ItemInfo(
            val id: Long = 0,

            val subjectId: Long = 0,
            val albumId: Long = 0,
            /**
             * 所在的单元id
             */
            val unitId: Long = 0,
            val instructionId: Long = 0,

            val title: String? = null,
            val type: Int = 0,
            val coverPath: String? = null,
            /**
             * 评星
             */
            val stars: Int = 0,
            /**
             * 完成状态
             */
            val finishStatus: Int = 0,

            val recordId: Long = 0,
            /**
             * 练习
             */
            val exercises: List<QuestionWrapper>? = null,
            val read: ReadRecordWrapper? = null,
            val ugcInfo: UgcInfoWrapper? = null
    ) : Convertible<ExampleUnitItem> {

        /**
         * Builds a new ExampleUnitItem on every call. The safe calls on read and ugcInfo mean a
         * missing section leaves draft or uploadData null instead of throwing.
         */
        override fun convert(): ExampleUnitItem {
            return ExampleUnitItem().apply {
                id = this@ItemInfo.id
                subjectId = this@ItemInfo.subjectId
                albumId = this@ItemInfo.albumId
                unitId = this@ItemInfo.unitId
                instructionId = this@ItemInfo.instructionId
                title = this@ItemInfo.title
                type = this@ItemInfo.type
                coverPath = this@ItemInfo.coverPath
                stars = this@ItemInfo.stars
                finishStatus = this@ItemInfo.finishStatus
                recordId = this@ItemInfo.recordId
                // Each QuestionWrapper is a Convertible<ExampleQuestion>, so the whole nullable
                // list goes to BaseWrapper.bulkConvert instead of being mapped by hand.
                exercises = BaseWrapper.bulkConvert(this@ItemInfo.exercises)
                draft = this@ItemInfo.read?.convert()
                uploadData = this@ItemInfo.ugcInfo?.convert()
            }

        }

    }

    /**
     * One exercise. The question and answer fields arrive as JSON text and are decoded only when
     * convert runs, not when the wrapper itself is deserialized.
     */
    data class QuestionWrapper(
            val id: Long = 0,

            val type: Int = 0,

            val coverPath: String? = null,
            /**
             * 播放起始点
             */
            val playPoint: Long = 0,
            val questionType: Int = 0,
            val sortIndex: Int = 0,
            val answerType: Int = 0,
            val question: String? = null,
            val gradeType: Int = 0,
            /**
             * 答案内容
             */
            val answer: String? = null
    ) : Convertible<ExampleQuestion> {

        /**
         * Decoding goes through the shared ResultCallback.gson. Malformed JSON in question or
         * answer makes Gson throw, and that exception leaves convert for its caller to handle.
         */
        override fun convert(): ExampleQuestion {
            return ExampleQuestion().apply {
                id = this@QuestionWrapper.id
                type = this@QuestionWrapper.type
                coverPath = this@QuestionWrapper.coverPath
                playPoint = this@QuestionWrapper.playPoint
                questionType = this@QuestionWrapper.questionType
                answerType = this@QuestionWrapper.answerType
                score = this@QuestionWrapper.sortIndex
                sortOrder = this@QuestionWrapper.gradeType
                //question
                run {
                    // The question is decoded without an emptiness check. Gson returns null for
                    // null or empty input, so in those cases question ends up null.
                    val topicType = object : TypeToken<ExampleTopic>() {}.type
                    question = ResultCallback.gson.fromJson(this@QuestionWrapper.question, topicType)
                }
                // answer
                if (!TextUtils.isEmpty(this@QuestionWrapper.answer)) {
                    // The anonymous TypeToken subclass keeps the List<String> type argument that
                    // erasure would drop. Gson can then build a list of strings; for example,
                    // ["A","C"] yields a two-element list.
                    val choiceType = object : TypeToken<List<String>>() {}.type
                    answer = ResultCallback.gson.fromJson(this@QuestionWrapper.answer, choiceType)
                }
            }

        }

    }

    /**
     * Read-aloud record nested in the item. It becomes the item's draft through a plain
     * field-by-field copy.
     */
    data class ReadRecordWrapper(
            val setId: Long = 0,
            val recordId: Long = 0,
            val readText: String? = null,
            val readTitle: String? = null,
            val author: String? = null,

            val readType: Int = 0,
            val gradeType: Int = 0,

            val no: Int = 0
    ) : Convertible<ExampleDraft> {

        /**
         * Only copies values and parses nothing, so the content of the fields cannot make it
         * throw.
         */
        override fun convert(): ExampleDraft {
            return ExampleDraft().apply {
                id = this@ReadRecordWrapper.setId
                parentId = this@ReadRecordWrapper.recordId
                text = this@ReadRecordWrapper.readText
                audio = this@ReadRecordWrapper.readTitle
                picture = this@ReadRecordWrapper.author
                type = this@ReadRecordWrapper.readType
                stars = this@ReadRecordWrapper.gradeType
                finishStatus = this@ReadRecordWrapper.no
            }

        }

    }


    /**
     * Uploaded practice result. The wrongWord and scoreInfo fields hold JSON text that is decoded
     * during convert.
     */
    data class UgcInfoWrapper(
            val recordId: Long = 0,
            val readType: Int = 0,
            val wrongWord: String? = null,
            val scoreInfo: String? = null,
            val readTitle: String? = null,
            val duration: Long = 0,
            /**
             * 练习类型
             */
            val practiceType: Int = 0
    ) : Convertible<ExampleUploadData> {

        override fun convert(): ExampleUploadData {
            return ExampleUploadData().apply {
                recordId = this@UgcInfoWrapper.recordId
                stars = this@UgcInfoWrapper.readType
                // Every step of this chain is null-safe. If wrongWord is null, decodes to null or
                // has no wrongWords, answerIndexes is left unassigned and keeps its
                // ExampleUploadData default.
                ResultCallback.gson.fromJson(
                        this@UgcInfoWrapper.wrongWord,
                        WrongWordList::class.java
                )
                        ?.wrongWords
                        ?.let { answerIndexes = it }
                // This result is assigned without a check, so a null or empty scoreInfo sets
                // upload to null. Malformed scoreInfo throws out of convert.
                upload = ResultCallback.gson.fromJson(this@UgcInfoWrapper.scoreInfo, ScoreInfo::class.java)
                text = this@UgcInfoWrapper.readTitle
                uploadId = this@UgcInfoWrapper.duration
                readStatus = this@UgcInfoWrapper.practiceType
            }

        }
    }

}
