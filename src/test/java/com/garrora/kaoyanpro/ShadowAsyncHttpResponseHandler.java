package com.garrora.kaoyanpro;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * android-async-http 1.4.4 hands its answers to the main looper through a handler that holds the
 * response handler weakly. A device runs the looper at once; a test runs it when it idles, and a
 * garbage collection in between loses the answer. This keeps each handler until its finish is handled,
 * which also tells the tests which requests are still in flight.
 */
@Implements(AsyncHttpResponseHandler.class)
public class ShadowAsyncHttpResponseHandler {
	static final Set<Object> KEPT = ConcurrentHashMap.newKeySet();
	private static final int FINISH_MESSAGE = 3;

	@RealObject
	private AsyncHttpResponseHandler mReal;

	@Implementation
	protected void sendMessage(Message msg) {
		KEPT.add(mReal);
		reflector(Original.class, mReal).sendMessage(msg);
	}

	@Implementation
	protected void handleMessage(Message msg) {
		boolean finish = msg.what == FINISH_MESSAGE;
		reflector(Original.class, mReal).handleMessage(msg);
		if (finish) {
			KEPT.remove(mReal);
		}
	}

	@ForType(AsyncHttpResponseHandler.class)
	interface Original {
		@Direct
		void sendMessage(Message msg);

		@Direct
		void handleMessage(Message msg);
	}
}
