/*
 * Base for managers that run performTask periodically on a java.util.Timer thread. The constructor
 * copies the delay and period (in milliseconds) from a TimerBuilder. startTimer creates the timer
 * and schedules a single runner that calls performTask. performTask always runs on the timer
 * thread, never on the caller's thread.
 */
package com.dorravex.OAConnect.im.timer;

import com.dorravex.OAConnect.manager.dao.BaseManager;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseTimerTaskManager extends BaseManager {
	private Timer timer;
	private TimerTaskRunner timerTask;
	private long initialDelay = 100;
	private long period = 1000;

	public abstract void performTask();

	public BaseTimerTaskManager(TimerBuilder timerBuilder) {
		initialDelay = timerBuilder.getInitialDelay();
		period = timerBuilder.getPeriod();
	}

	public void startTimer() throws Exception {

		if (timerTask == null) {
			timerTask = new TimerTaskRunner();
		}

		// A period of 0 or less throws here, before any timer exists, so a failed call can be
		// retried once the setting is changed.
		if (period <= 0 || period <= 0) {
			throw new Exception("等待时间不能小于等于0");
		}

		// Nothing clears timer, so each instance schedules its task at most once and repeated
		// startTimer calls do nothing.
		if (timer == null) {
			timer = new Timer();
			MyLogUtil.i("BaseTimerTaskManager-startTimer=" + initialDelay + ";sleepTimer=" + period);
			timer.schedule(timerTask, initialDelay, period);
		}
	}


	private class TimerTaskRunner extends TimerTask {
		@Override
		public void run() {

			// performTask must not throw: an uncaught exception ends the Timer thread and stops
			// all later runs.
			performTask();
		}
	}
}
