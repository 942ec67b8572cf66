package com.garvirel.android.news;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (not part of the test run): launches the launcher activity,
 * lets it settle, prints the texts the screen shows and saves target/start.png. -Dclick=a,b taps
 * the views showing those texts in turn, printing and saving each screen (target/start-1.png ...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		AppRun run = new AppRun().launch();
		show(run, "start");
		String clicks = System.getProperty("click", "");
		int n = 0;
		for (String text : clicks.split(",")) {
			// An empty property splits into one empty entry, skipped here. n counts only real
			// taps, so screenshot numbers have no gaps.
			if (!text.isEmpty()) {
				run.click(text);
				show(run, "start-" + (++n));
			}
		}
	}

	private static void show(AppRun run, String name) throws Exception {
		System.out.println("== " + run.current.getClass().getSimpleName());
		for (String text : run.texts()) {
			System.out.println(text);
		}
		System.out.println("screenshot: " + run.screenshot(name));
	}
}
