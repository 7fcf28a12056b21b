/*
 * Fluent holder of a timer's initial delay and period in milliseconds, defaulting to 100 and 1000.
 * Each setter returns this, so calls can be chained.
 */
package com.dorravex.OAConnect.im.timer;

public class TimerBuilder {
	private long initialDelay = 100;
	private long period = 1000;

	public TimerBuilder setInitialDelay(long initialDelay) {
		this.initialDelay = initialDelay;
		return this;
	}

	public TimerBuilder setPeriod(long period) {
		this.period = period;
		return this;
	}

	public long getInitialDelay() {
		return initialDelay;
	}

	public long getPeriod() {
		return period;
	}
}
