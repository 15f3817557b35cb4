// Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not part of this project): a plain
// Activity whose runOnGLThread runs each task, in order, on one "GL" thread of its own, as the engine's
// renderer thread would. No GL surface is made.
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
	private static final ExecutorService glThread = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "GL");
		thread.setDaemon(true);
		return thread;
	});

	public void runOnGLThread(Runnable task) {
		glThread.execute(task);
	}
}
