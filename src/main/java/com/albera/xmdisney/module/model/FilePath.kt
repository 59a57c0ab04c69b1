/*
 * Wraps a single file path string as an immutable value.
 */
package com.albera.xmdisney.module.model

data class FilePath(val filePath: String)
