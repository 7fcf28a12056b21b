/*
 * Lazily created singleton that starts its own timer in the constructor, running first after 100
 * ms and then every 30 s. Each tick calls onTimeout on the registered listener, if one is set.
 * Only one listener is held, and setListener replaces it.
 */
package com.dorravex.OAConnect.im.timer;

public class TimeoutManager extends BaseTimerTaskManager {
	private static volatile TimeoutManager instance;
	private TimeoutManager.TimeoutListener listener;

	private static synchronized void createInstance() {
		if (instance == null) {
			instance = new TimeoutManager(new TimerBuilder().setPeriod(30000).setInitialDelay(100));
		}
	}

	/**
	 * Double-checked creation: the volatile field is read without locking, and createInstance
	 * checks again under the class lock.
	 */
	public static TimeoutManager getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}

	private TimeoutManager(TimerBuilder timerBuilder) {
		super(timerBuilder);
		try {
			// The timer starts at construction, so ticks that come before setListener is called do
			// nothing.
			startTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void performTask() {
		if (listener != null) {
			listener.onTimeout();
		}
	}

	public void setListener(TimeoutManager.TimeoutListener listener) {
		this.listener = listener;
	}

	public interface TimeoutListener {
		void onTimeout();
	}
}
