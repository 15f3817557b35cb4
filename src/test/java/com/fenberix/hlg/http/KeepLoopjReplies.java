package com.fenberix.hlg.http;

import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Test support. loopj 1.4.4 holds a response handler only through a WeakReference once the reply waits in the main
 * looper's queue, and a Robolectric test runs that looper only when it idles: a GC in between drops the reply
 * unseen. This gives MobsHttpApi's client a thread pool that keeps each request (and so its handler) for the test.
 */
public final class KeepLoopjReplies {
	private KeepLoopjReplies() {
	}

	public static void install() throws ReflectiveOperationException {
		Field field = MobsHttpApi.class.getDeclaredField("httpClient");
		field.setAccessible(true);
		((AsyncHttpClient) field.get(null)).setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
				TimeUnit.SECONDS, new SynchronousQueue<>(), task -> {
					Thread thread = new Thread(task, "loopj");
					thread.setDaemon(true);
					return thread;
				}) {
			private final List<Runnable> requests = Collections.synchronizedList(new ArrayList<>());

			@Override
			public Future<?> submit(Runnable request) {
				requests.add(request);
				return super.submit(request);
			}
		});
	}
}
