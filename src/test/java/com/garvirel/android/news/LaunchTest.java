/*
 * Checks the first-run flow from a new install: the app opens on the guide, 进入 leads to the home
 * screen, and a second launch goes straight home.
 */
package com.garvirel.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvirel.android.news.activity.GuideActivity;
import com.garvirel.android.news.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * The new install makes the guide due again for this test.
	 */
	@Before
	public void newInstall() {
		AppRun.newInstall();
	}

	@Test
	public void firstOpenShowsGuideThenHomeAndLaterOpensGoStraightHome() throws Exception {
		AppRun run = new AppRun().launch();
		assertEquals(GuideActivity.class, run.current.getClass());
		assertTrue(run.texts().contains("登录"));

		run.click("进入");
		assertEquals(MainActivity.class, run.current.getClass());
		assertTrue(run.texts().contains("最新"));

		run.launch();
		assertEquals(MainActivity.class, run.current.getClass());
	}
}
