/*
 * Names each pool thread with a running number starting at 1; the AtomicInteger keeps the numbers
 * unique across concurrent calls.
 */
package com.cyrevan.callback;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class RequestThreadFactory implements ThreadFactory {

	private final AtomicInteger counter;

	@Override
	public final Thread newThread(Runnable runnable) {
		return new Thread(runnable, "DRHttpReuqester #"
				+ this.counter.getAndIncrement());
	}

	RequestThreadFactory() {
		this.counter = new AtomicInteger(1);
	}
}
