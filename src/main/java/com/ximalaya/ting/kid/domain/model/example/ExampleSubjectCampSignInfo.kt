/*
 * Carries a sign-up status and an optional Rule through a Parcel. The rule is written as a flag
 * int, and when present Rule's own fields follow inline through its writeToParcel. Reading mirrors
 * this by handing the same parcel to Rule.createFromParcel. Both classes use a companion object
 * named CREATOR, which Kotlin exposes as a static field.
 */
package com.ximalaya.ting.kid.domain.model.example

import android.os.Parcel
import android.os.Parcelable

data class ExampleSubjectCampSignInfo(
    private val signStatus: Int,
    private val rule: Rule?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeCampSignInfo(flags)

    private fun Parcel.writeCampSignInfo(flags: Int) {
        writeInt(signStatus)
        // A present rule writes 1 and then its title and text. A null rule writes only 0.
        rule?.let { nonNullRule ->
            writeInt(1)
            nonNullRule.writeToParcel(this, flags)
        }?:let {
            writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ExampleSubjectCampSignInfo> {

        override fun newArray(size: Int): Array<ExampleSubjectCampSignInfo?> {
            return newCampSignInfoArray(size)
        }

        override fun createFromParcel(source: Parcel): ExampleSubjectCampSignInfo {
            return source.readCampSignInfo()
        }

        private fun newCampSignInfoArray(size: Int): Array<ExampleSubjectCampSignInfo?> {
            return arrayOfNulls(size)
        }

        private fun Parcel.readCampSignInfo(): ExampleSubjectCampSignInfo {
            return ExampleSubjectCampSignInfo(
                signStatus = readInt(),
                rule = readInt().let { nullFlag ->
                    if(nullFlag == 0) null else {
                        // Reads the rule from the current parcel position without a class header,
                        // because the writer wrote its fields inline.
                        Rule.createFromParcel(this)
                    }
                }
            )
        }
    }

    data class Rule(private val title: String, private val text: String) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeRule()

        private fun Parcel.writeRule() {
            writeString(title)
            writeString(text)
        }

        companion object CREATOR : Parcelable.Creator<Rule> {

            override fun createFromParcel(source: Parcel): Rule {
                return source.readRule()
            }

            override fun newArray(size: Int): Array<Rule?> {
                return newRuleArray(size)
            }

            private fun Parcel.readRule(): Rule {
                // Title is read before text, matching writeRule. The !! throws if either string
                // comes back null.
                return Rule(
                    title = readString()!!,
                    text = readString()!!
                )
            }

            private fun newRuleArray(size: Int): Array<Rule?> {
                return arrayOfNulls(size)
            }

        }

    }

}
