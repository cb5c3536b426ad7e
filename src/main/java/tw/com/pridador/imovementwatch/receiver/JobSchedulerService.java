/*
 * Runs the calendar job on API 24 and later: job id 0 re-arms the calendar alarm and then calls
 * scheduleCalendarJob, while any other id is only logged.
 */
package tw.com.pridador.imovementwatch.receiver;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.Log;

import app.data.ReminderScheduler;

@TargetApi(Build.VERSION_CODES.N)
public class JobSchedulerService extends JobService {
    public static final String TAG = JobSchedulerService.class.getSimpleName();

    public JobSchedulerService() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        int id = params.getJobId();
        Log.i(TAG, "on start job: " + id);
        switch (id) {
            case 0:
                ReminderScheduler.setCalendarAlarm();
                ReminderScheduler.scheduleCalendarJob();
                break;
        }
        // Returning false tells the scheduler the work finished synchronously, so no jobFinished
        // call follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "on stop job: " + params.getJobId());
        return false;
    }
}
