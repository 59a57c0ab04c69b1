/*
 * Record and upload ids from a read, both zero unless set.
 */
package com.ximalaya.ting.kid.domain.model.example

data class ExampleReadResult(var recordId: Long = 0, var uploadId: Long = 0)
