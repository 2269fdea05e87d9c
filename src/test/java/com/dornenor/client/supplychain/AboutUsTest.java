package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornenor.client.supplychain.activities.AboutUsActivity;
import com.dornenor.client.supplychain.activities.HelpActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ShopServer;

/**
 * AboutUsActivity: the version, the agreement and introduction rows, the update check.
 */
public class AboutUsTest extends ShopTestCase {

	@Test
	public void aboutShowsTheVersionAndItsRowsOpenTheirPages() {
		AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
		assertEquals("v1.2.1", ((TextView) about.findViewById(R.id.version)).getText().toString());
		for (int row : new int[] { R.id.User_service_agreement, R.id.SoftwareIntroduction }) {
			ViewGroup rowView = about.findViewById(row);
			rowView.performClick();
			Intent intent = shadowOf(about).getNextStartedActivity();
			assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
			// the page opened carries the row's own label as its title
			HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
			assertEquals(((TextView) rowView.getChildAt(0)).getText().toString(),
					((TextView) help.findViewById(R.id.help_name)).getText().toString());
		}
	}

	@Test
	public void updateCheckSaysUpToDateOrOffersTheServersPackage() {
		AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
		about.findViewById(R.id.btn_checkupdate).performClick();
		idleUntilToast("当前已是最新版本");

		synchronized (ShopServer.store()) {
			ShopServer.store().lastAndroidVersion = app.getVersionCode() + 1;
		}
		about.findViewById(R.id.btn_checkupdate).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新的客户端版本，是否更新到最新版本？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the package is fetched from the server into the app's own folder and handed to the installer
		idleUntilToast("下载完成");
		assertTrue(ShadowToast.showedToast("正在下载，请耐心等待"));
		assertEquals(1, ShopServer.store().updateDownloads);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(about.getFilesDir(), apk.getParentFile());
		assertTrue(apk.length() > 0);
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
