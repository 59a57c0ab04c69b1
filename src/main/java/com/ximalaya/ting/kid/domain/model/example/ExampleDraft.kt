/*
 * Mutable draft whose fields all start null, so unset values differ from zero.
 */
package com.ximalaya.ting.kid.domain.model.example

class ExampleDraft {

    var id: Long? = null
    var parentId: Long? = null
    var text: String? = null
    var audio: String? = null
    var picture: String? = null
    var type: Int? = null
    var stars: Int? = null
    var finishStatus: Int? = null

}
