/*
 * Base for the Robolectric tests. Before each test it inits WiCommon with test keys and starts a
 * PayServer over the apk folder, and it stops the server after. Helpers build flows and params,
 * open PayDialogActivity from a started intent, find views by type or shown text, and run the main
 * looper until a condition holds. LoggingTask shows which tasks a flow launched.
 */
package com.wiyun.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wiyun.common.WiCommon;
import com.wiyun.pay.core.PayFlowTask;
import com.wiyun.pay.core.PayTask;
import com.wiyun.pay.dialog3.PayDialogActivity;
import com.wiyun.pay.model.PayEvent;
import com.wiyun.pay.model.PayInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PayServer;

/**
 * Starts the SDK as an app does, with the pay server stand-in, and reads pages as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTest {
	protected PayServer server;

	@Before
	public void startSdk() throws Exception {
		WiCommon.init(RuntimeEnvironment.getApplication(), "key1", "ch1");
		server = new PayServer(0, new File("src/test/resources/apk"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected String serverUrl(String path) {
		return "http://127.0.0.1:" + server.getPort() + path;
	}

	protected static Map<String, String> params(String... pairs) {
		Map<String, String> params = new HashMap<String, String>();
		// Pairs go name, value, name, value. An odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		return params;
	}

	protected static PayFlowTask flow(String... pairs) {
		// Every flow runs for key1, token t1, channel ch1 and user u1, with debug off and sandbox
		// on.
		return new PayFlowTask(new PayInfo("key1", "t1", "ch1", "u1", false, true), params(pairs));
	}

	/** A task of the test's own: it notes its launch in the log, then completes or fails. */
	protected static class LoggingTask extends PayTask {
		private final List<PayTask> log;
		private final boolean succeeds;

		public LoggingTask(List<PayTask> log, boolean succeeds) {
			this.log = log;
			this.succeeds = succeeds;
		}

		@Override
		public void launch(PayEvent event) {
			log.add(this);
			if (succeeds) {
				complete();
			} else {
				fail();
			}
		}
	}

	protected static Intent nextStarted() {
		// Each call takes the most recently started intent off the list, or returns null when none
		// is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static Activity open(Intent intent) {
		// setup drives create, start and resume, so the page's views exist when this returns.
		return Robolectric.buildActivity(PayDialogActivity.class, intent).setup().get();
	}

	/** Views of the type under root, in layout order. */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The walk is depth-first with the parent before its children, so index 0 is the first
		// view in layout order.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	protected static TextView withText(Activity activity, String text) {
		for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
			// The shown text must match exactly. The first match is returned, or null if there is
			// none.
			if (text.equals(view.getText().toString())) {
				return view;
			}
		}
		return null;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for up to 30 s. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Each round sleeps 20 ms so background threads can run, then runs posted main-thread
		// work. Example: a condition that turns true after 100 ms takes about five rounds.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}
}
