/*
 * Runs posted Runnables on the Android main thread. A lazily created single instance holds a
 * Handler bound to the main Looper and forwards each post to it.
 */
package com.syrelix.fishmemo.executor.main;

import android.os.Handler;
import android.os.Looper;

import com.syrelix.fishmemo.executor.Poster;

public class MainThreadPoster implements Poster {
	private Handler handler;
	private static Poster instance = null;

	private MainThreadPoster() {
		handler = new Handler(Looper.getMainLooper());
	}

	public static Poster getInstance() {
		if (instance == null) {
			instance = new MainThreadPoster();
		}
		return instance;
	}

	@Override
	public void post(Runnable r) {
		handler.post(r);
	}
}
