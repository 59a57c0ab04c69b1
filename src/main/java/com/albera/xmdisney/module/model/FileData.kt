/*
 * Wraps a single string of file data as an immutable value.
 */
package com.albera.xmdisney.module.model

data class FileData(val fileData: String)
