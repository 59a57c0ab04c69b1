/*
 * Wraps a single string of image data as an immutable value.
 */
package com.albera.xmdisney.module.model

data class ImageData(val imageData: String)
