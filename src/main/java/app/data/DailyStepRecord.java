/*
 * Serializable holder for one day's step totals, an hourly byte breakdown and the daily goal, with
 * calories and distance derived once in the constructor from StepsCalculator's per-step rates.
 */
package app.data;

import java.io.Serializable;

public class DailyStepRecord implements Serializable {
	public long recordId;
	public long date;
	public double calories;
	public double distance;
	public long steps;
	public long activeTime;
	/**
	 * The array reference is stored as given, so later writes to the caller's array show up in
	 * this record.
	 */
	public byte[] hourSteps;

	public int target;

	public DailyStepRecord(long id, long date, long steps, long activeTime,
			byte[] hourSteps, int target) {
		recordId = id;
		this.date = date;
		this.steps = steps;
		this.activeTime = activeTime;
		// Calories and distance are computed once here from the current profile. setSteps does not
		// update them.
		calories = StepsCalculator.getCaloriesPerStep() * steps;
		distance = StepsCalculator.getDistancePerStep() * steps;

		this.hourSteps = hourSteps;

		this.target = target;
	}

	public void setActiveTime(long at) {
		activeTime = at;
	}

	public void setSteps(long s) {
		steps = s;
	}
}
