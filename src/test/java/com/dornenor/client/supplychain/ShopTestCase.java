/*
 * Base class for the screen tests. Before each test it starts the in-process ShopServer, resets
 * it, clears static app flags and keeps the application. After each test it shuts down the
 * application's executor and waits for it. Its helpers log in through the same request path the
 * app uses and pump the main looper while background requests answer.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.biz.json.UserHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.ShopServer;

/**
 * Tests run against the backend stand-in, started in this process and reset to its seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
	protected ChenApplication app;

	@Before
	public void startBackend() {
		// start runs before every test, and reset then restores the seed data that every test's
		// numbers depend on.
		ShopServer.start();
		ShopServer.reset();
		// the app's static flags outlive one test's application
		ChenApplication.isLoginChange = false;
		ChenApplication.is2TabOrderHistory = false;
		app = (ChenApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Lets the requests of this test end, so that none answers into the next one.
	 */
	@After
	public void finishBackgroundWork() throws InterruptedException {
		// The executor is a private field of the application, read by reflection. shutdown lets
		// queued requests finish, and waiting up to 15 seconds keeps a late answer from reaching
		// the next test's fresh data.
		ExecutorService executor = ReflectionHelpers.getField(app, "executor");
		executor.shutdown();
		executor.awaitTermination(15, TimeUnit.SECONDS);
	}

	/**
	 * Logs in as the login screen does: the server's user is stored and marked logged in.
	 */
	protected void login(String telephone) {
		Request request = RemoteManager.getPostOnceRemoteManager()
				.createQueryRequest(Config.getConfig().getProperty("weidu.login.url"));
		request.addParameter("telephone", telephone);
		request.addParameter("psw", "123456");
		Response response = RemoteManager.getFullFeatureRemoteManager().execute(request);
		// Code 0 means success; on failure the server's message becomes the assertion's text.
		assertEquals(response.getMessage(), 0, response.getCode());
		// The model is turned into text and parsed into the user the app keeps, and changeLogin
		// then marks the session as logged in.
		app.saveLoginUserInfo(UserHelper.getUserInfo(response.getModel() + ""));
		app.changeLogin(true);
	}

	/**
	 * Runs the main looper until the condition holds, as background requests answer.
	 */
	protected static void idleUntil(BooleanSupplier condition) {
		// Polls every 20 ms for up to 15 s. The condition is checked after each idle, so tasks
		// posted by answers have run before every check.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits for a toast with this text.
	 */
	protected static void idleUntilToast(String text) {
		// Only the latest toast is compared, so the wait ends as soon as the most recent toast has
		// this text.
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
