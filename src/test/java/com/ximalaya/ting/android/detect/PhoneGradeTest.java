/*
 * Checks that a callback registered on the PhoneGrade singleton gets the first grade a GradeTask
 * reports, 1, and not the second one.
 */
package com.ximalaya.ting.android.detect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneGradeTest {

    @Test
    public void aWaitingCallbackGetsTheGradeOnce() {
        List<Integer> grades = new ArrayList<>();
        PhoneGrade.getInstance().addGradeCallback(grades::add);
        GradeTask task = new GradeTask();
        task.grade = PhoneGrade.getInstance();

        task.onGradeResult(1);
        task.onGradeResult(2);

        assertEquals(Collections.singletonList(1), grades);
    }
}
