/*
 * Open, mutable unit item that owns its exercise list, an optional draft and optional upload data,
 * tying the example models together. All ids start at zero and all references start null.
 */
package com.ximalaya.ting.kid.domain.model.example

open class ExampleUnitItem {

    var id: Long = 0
    var subjectId: Long = 0
    var albumId: Long = 0
    var unitId: Long = 0
    var instructionId: Long = 0

    var title: String? = null

    var type = 0             // 单元类型

    var coverPath: String? = null

    var stars = 0

    var finishStatus = 0
    var recordId: Long = 0

    var exercises: List<ExampleQuestion>? = null
    var draft: ExampleDraft? = null
    var uploadData: ExampleUploadData? = null

    /**
     * Omits draft and uploadData from the printed text.
     */
    override fun toString(): String {
        return "ExampleUnitItem(id=$id, subjectId=$subjectId, albumId=$albumId, unitId=$unitId, instructionId=$instructionId, title=$title, type=$type, coverPath=$coverPath, stars=$stars, finishStatus=$finishStatus, recordId=$recordId, exercises=$exercises)"
    }

}
