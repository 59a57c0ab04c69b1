/*
 * A scheduled JobService that starts a log upload each time the job runs.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class UploadService extends JobService {

	@Override
	public boolean onStartJob(JobParameters params) {
		LogUploadHandler.triggerUpload();
		// Returning false tells the scheduler the job is already finished, so no jobFinished call
		// is needed.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Returning false asks the scheduler not to reschedule a stopped job.
		return false;
	}
}
