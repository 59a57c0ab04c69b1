/*
 * Mutable upload record whose fields all start null, with the score details held in a ScoreInfo.
 */
package com.ximalaya.ting.kid.domain.model.example

import com.ximalaya.ting.kid.domain.model.upload.ScoreInfo

class ExampleUploadData {
    
    var recordId: Long? = null
    var stars: Int? = null
    var answerIndexes: List<Int>? = null
    var upload: ScoreInfo? = null
    var text: String? = null
    var uploadId: Long? = null
    var readStatus: Int? = null

}
