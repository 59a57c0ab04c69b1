/*
 * Tests the child lock dialog. showLock prepares the shared preferences, shows the fragment in a
 * bare AppCompatActivity with alwaysLock set, and counts unlock callbacks. type creates and binds
 * one keypad cell per digit of the answer and clicks it. The test reads both factors from the
 * screen, so it holds whatever numbers the dialog draws.
 */
package com.ximalaya.huibenguan.android.childrenlock

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.talreto.common.android.lib.FineLib
import com.ximalaya.huibenguan.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The child lock in front of the parents' centre: a multiplication quiz whose right answer unlocks.
 */
@RunWith(RobolectricTestRunner::class)
class ChildrenLockDialogFragmentTest {

    /**
     * JUnit makes a new instance per test, so the count starts at zero in each.
     */
    private var unlocks = 0

    private fun showLock(): ChildrenLockDialogFragment {
        // What MainApplication.onCreate does first, before any screen.
        FineLib.initSharePreference(RuntimeEnvironment.getApplication(), "qiqi_sp")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val lock = ChildrenLockDialogFragment.newInstance(object : ChildrenLockDialogFragment.OnUnlockListener {
            override fun onUnLock() {
                unlocks++
            }
        }, alwaysLock = true)
        lock.show(activity.supportFragmentManager, "lock")
        ShadowLooper.idleMainLooper()
        return lock
    }

    private fun text(lock: ChildrenLockDialogFragment, id: Int) =
        lock.requireView().findViewById<TextView>(id).text.toString()

    /** Taps the keypad cells of the answer's digits, as bound by the keypad's adapter. */
    private fun type(lock: ChildrenLockDialogFragment, answer: Int) {
        val rv = lock.requireView().findViewById<RecyclerView>(R.id.rv)
        val keypad = rv.adapter as ChildrenLockNumListAdapter
        answer.toString().forEach { digit ->
            val cell = keypad.onCreateViewHolder(rv, 0)
            keypad.onBindViewHolder(cell, digit - '0')
            cell.itemView.performClick()
        }
    }

    @Test
    fun aWrongAnswerKeepsTheLockAndClearsTheFieldThenTheProductUnlocks() {
        val lock = showLock()
        val expected = text(lock, R.id.num1Tv).toInt() * text(lock, R.id.num2Tv).toInt()
        // A wrong answer with as many digits as the product, so that it is checked.
        val wrong = if (expected < 10) (expected + 1) % 10 else expected + 1

        type(lock, wrong)
        assertEquals(0, unlocks)
        assertTrue(lock.isAdded)
        // The field is checked only after 400 ms of looper time, as the clearing is not immediate.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        assertEquals("", text(lock, R.id.resultTv))

        type(lock, expected)
        // Lets the dismissal and the callback run before the count is checked.
        ShadowLooper.idleMainLooper()
        assertEquals(1, unlocks)
        assertFalse(lock.isAdded)
    }
}
