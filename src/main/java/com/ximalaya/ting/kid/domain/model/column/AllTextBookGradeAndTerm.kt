/*
 * Holds the text book terms and grades returned together as one value.
 */
package com.ximalaya.ting.kid.domain.model.column

data class AllTextBookGradeAndTerm(
    val terms: List<TextBookTerm>,
    val grades: List<TextBookGrade>
)
