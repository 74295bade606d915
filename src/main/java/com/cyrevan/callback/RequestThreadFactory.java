package com.cyrevan.callback;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class RequestThreadFactory implements ThreadFactory {

	private final AtomicInteger counter;
	private RequestExecutor owner;

	@Override
	public final Thread newThread(Runnable runnable) {
		return new Thread(runnable, "DRHttpReuqester #"
				+ this.counter.getAndIncrement());
	}

	RequestThreadFactory(RequestExecutor instance1) {
		this.counter = new AtomicInteger(1);
	}
}
