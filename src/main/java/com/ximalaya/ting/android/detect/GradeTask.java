/*
 * Runs PhoneGrade.detectGrade off the main thread, then on the main thread stores the result in
 * that PhoneGrade and notifies its callbacks; grade must be assigned before execute.
 */
package com.ximalaya.ting.android.detect;

import android.os.AsyncTask;

class GradeTask extends AsyncTask<Void,Void,Integer> {
    PhoneGrade grade;

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            return grade.detectGrade();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            grade.reportMessage("UnsatisfiedLinkError ");
        }
        // When the native library cannot be linked, the task still completes and delivers 0 to the
        // callbacks.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        onGradeResult(integer);
    }
    protected void onGradeResult(Integer result) {
        grade.mGrade = result;
        grade.dispatchGrade();
    }
}
