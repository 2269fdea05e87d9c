/*
 * Opens the agreement and introduction activities under Robolectric and inspects the data their
 * WebViews were given through loadDataWithBaseURL, as the shadow records it. The first two tests
 * look only for each page's heading. The third compares the loaded data exactly with the HTML
 * files in the assets folder, so any change to line breaks, whitespace or encoding on the way in
 * fails it.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dornenor.client.supplychain.activities.ArgeeMentActivity;
import com.dornenor.client.supplychain.activities.SoftwareIntroductionActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The two pages read from the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticPagesTest {

	@Test
	public void agreementPageShowsTheAgreement() {
		Activity activity = Robolectric.setupActivity(ArgeeMentActivity.class);
		WebView page = activity.findViewById(R.id.agree_webView);
		// This is a substring check, so the surrounding markup may change without failing the
		// test.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>用户服务协议</h3>"));
	}

	@Test
	public void introductionPageShowsTheIntroduction() {
		Activity activity = Robolectric.setupActivity(SoftwareIntroductionActivity.class);
		WebView page = activity.findViewById(R.id.sofwIntroduction_webView);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>软件介绍</h3>"));
	}

	@Test
	public void pagesKeepTheAssetsLineBreaks() throws Exception {
		WebView intro = Robolectric.setupActivity(SoftwareIntroductionActivity.class).findViewById(R.id.sofwIntroduction_webView);
		WebView agreement = Robolectric.setupActivity(ArgeeMentActivity.class).findViewById(R.id.agree_webView);
		// Uses assertEquals rather than contains, so every line break of the file must survive
		// loading.
		assertEquals(asset("introduction.html"), shadowOf(intro).getLastLoadDataWithBaseURL().data);
		assertEquals(asset("agreement.html"), shadowOf(agreement).getLastLoadDataWithBaseURL().data);
	}

	/**
	 * The path is relative, so the test must run with the module root as its working directory.
	 * The bytes are decoded as UTF-8 so the Chinese text compares correctly.
	 */
	private static String asset(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("src/main/assets/html", name)), StandardCharsets.UTF_8);
	}
}
