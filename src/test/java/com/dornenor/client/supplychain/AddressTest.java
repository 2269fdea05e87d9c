/*
 * Drives the address screens under Robolectric against the in-process ShopServer store. Each test
 * logs in as a seeded user and opens MyAddressActivity. It then inspects the list, picks a row for
 * an order, swipes to delete, or follows the Intent the list starts into AddAddressActivity or
 * EditAddressActivity, built by hand from that captured Intent. Results are checked on screen
 * (toasts, row colours, visibility) and in the store. The tests rely on the seeded data: user 1
 * has two addresses, id 1 flagged as default and id 2, and user 2 has none.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.supplychain.activities.AddAddressActivity;
import com.dornenor.client.supplychain.activities.EditAddressActivity;
import com.dornenor.client.supplychain.activities.MyAddressActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.ShopServer;
import backend.Store;

/**
 * Address list, picking an address for an order, adding, editing and deleting addresses.
 */
public class AddressTest extends ShopTestCase {

	/**
	 * Type 1 marks the list as opened to choose an address for an order; any other value sends no
	 * extra at all. setup() runs the activity through create, start and resume, so its load from
	 * the server begins at once.
	 */
	private ActivityController<MyAddressActivity> openList(int type) {
		Intent intent = new Intent(app, MyAddressActivity.class);
		if (type == 1) {
			intent.putExtra("type", 1); // as SubOrderActivity opens it
		}
		return Robolectric.buildActivity(MyAddressActivity.class, intent).setup();
	}

	private static ListView list(Activity a, int rows) {
		ListView list = a.findViewById(R.id.my_address_list);
		// Rows arrive from the server in the background, so this waits until exactly this many
		// rows are laid out before the caller reads them.
		idleUntil(() -> list.getChildCount() == rows);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the store directly rather than the screen, so a test can confirm what the server
	 * itself now holds.
	 */
	private static List<Store.Address> addressesOf(int userId) {
		return ShopServer.store().addressesOf(userId);
	}

	@Test
	public void listShowsTheAddressesWithTheDefaultMarked() {
		login("13800000001");
		MyAddressActivity a = openList(0).get();
		ListView list = list(a, 2);
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("张三", text(first, R.id.text_name));
		assertEquals("13800000001", text(first, R.id.text_phone));
		assertEquals("浙江省杭州市滨江区江南大道200号", text(second, R.id.text_address));
		// The first row is the one the list marks with the orange-red background; every other row
		// stays white.
		int orange = a.getResources().getColor(R.color.orange_red);
		assertEquals(orange, ((ColorDrawable) first.findViewById(R.id.address_items).getBackground()).getColor());
		assertEquals(a.getResources().getColor(R.color.white),
				((ColorDrawable) second.findViewById(R.id.address_items).getBackground()).getColor());
		assertEquals(View.GONE, a.findViewById(R.id.layout_empty).getVisibility());
		// not opened for an order: tapping an address picks nothing
		second.findViewById(R.id.text_address).performClick();
		assertFalse(a.isFinishing());
	}

	@Test
	public void noAddressShowsTheEmptyView() {
		login("13800000002");
		MyAddressActivity a = openList(0).get();
		// Waits on the empty view because the load finishes in the background; once it shows, both
		// the list and the add-address footer must be hidden.
		idleUntil(() -> a.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.my_address_list).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_addAddress).getVisibility());
	}

	@Test
	public void pickingForAnOrderReturnsTheAddress() {
		login("13800000001");
		MyAddressActivity a = openList(1).get();
		// Tapping the phone text of row 1, the second address (id 2), picks it when the list was
		// opened with type 1.
		list(a, 2).getChildAt(1).findViewById(R.id.text_phone).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		// The picked address comes back under the keys addrId, addrName, username and tele, all
		// taken from that one row.
		assertEquals(2, result.getIntExtra("addrId", 0));
		assertEquals("浙江省杭州市滨江区江南大道200号", result.getStringExtra("addrName"));
		assertEquals("李四", result.getStringExtra("username"));
		assertEquals("13900000002", result.getStringExtra("tele"));
	}

	@Test
	public void swipingARowOpenAndTappingDeleteRemovesIt() {
		login("13800000001");
		MyAddressActivity a = openList(0).get();
		ListView list = list(a, 2);
		View row = list.getChildAt(1);
		// y is the vertical middle of row 1, and the gesture starts 10 px in from the list's right
		// edge.
		int y = row.getTop() + row.getHeight() / 2, right = list.getWidth() - 10;
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		// Six MOVE events in 30 px steps, from right-30 down to right-180, so the finger travels
		// 180 px to the left in total.
		for (int x = right - 30; x >= right - 180; x -= 30) {
			touch(list, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(list, MotionEvent.ACTION_UP, right - 180, y);
		View holder = row.findViewById(R.id.holder);
		// The row is fully open when its horizontal scroll equals the width of its holder view,
		// which is the delete area.
		idleUntil(() -> row.getScrollX() == holder.getWidth());
		// the delete area now shows at the right edge of the row: tap it
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		touch(list, MotionEvent.ACTION_UP, right, y);
		// After the delete only address id 1 remains, both as the single row and in the store.
		idleUntil(() -> list.getChildCount() == 1);
		assertEquals("张三", text(list.getChildAt(0), R.id.text_name));
		assertEquals(1, addressesOf(1).size());
		assertEquals(1, addressesOf(1).get(0).id);
	}

	/**
	 * Builds a single-pointer event stamped with the current uptime and dispatches it to the view
	 * itself, so the list's own touch handling sees it. The event is recycled afterwards because
	 * obtain takes it from a shared pool.
	 */
	private static void touch(View v, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void fill(Activity a, int nameId, String name, int phoneId, String phone, int addrId, String addr) {
		((EditText) a.findViewById(nameId)).setText(name);
		((EditText) a.findViewById(phoneId)).setText(phone);
		((EditText) a.findViewById(addrId)).setText(addr);
	}

	/** Each rule stops the save with its message; nothing reaches the server. */
	private static void checkRules(Activity a, int save, int name, int phone, int addr, String wrongLength) {
		// Every step fills all three fields, so only one rule is broken at a time. The latest
		// toast is read straight after each click, which makes the order of steps matter. The
		// final count of 2 assumes user 1 is logged in.
		fill(a, name, "", phone, "13812345678", addr, "某地");
		a.findViewById(save).performClick();
		assertEquals("请输入收货人姓名！", ShadowToast.getTextOfLatestToast());
		fill(a, name, "王五", phone, "", addr, "某地");
		a.findViewById(save).performClick();
		assertEquals("请输入收货人联系电话！", ShadowToast.getTextOfLatestToast());
		// wrongLength is a phone number the screen under test must reject for its length: 10
		// digits on the add screen, 8 on the editor.
		fill(a, name, "王五", phone, wrongLength, addr, "某地");
		a.findViewById(save).performClick();
		assertEquals("收货人联系电话格式有误！", ShadowToast.getTextOfLatestToast());
		fill(a, name, "王五", phone, "13812345678", addr, "");
		a.findViewById(save).performClick();
		assertEquals("请输入收货人联系地址！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, addressesOf(1).size());
	}

	@Test
	public void addingSavesTheAddressAfterTheChecks() {
		login("13800000001");
		MyAddressActivity list = openList(0).get();
		list.findViewById(R.id.new_add).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		AddAddressActivity a = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
		checkRules(a, R.id.text_add, R.id.addr_name, R.id.addr_phone, R.id.textadd, "1381234567");
		// An 8-digit phone number is accepted by the add screen.
		fill(a, R.id.addr_name, "王五", R.id.addr_phone, "87654321", R.id.textadd, "浙江省杭州市上城区解放路1号");
		a.findViewById(R.id.checkBox1).performClick();
		a.findViewById(R.id.text_add).performClick();
		idleUntilToast("新增地址成功");
		assertTrue(a.isFinishing());
		// The new address is read at index 0, because the store lists it first; the total
		// afterwards is 2 + 1 = 3.
		Store.Address saved = addressesOf(1).get(0);
		assertEquals("王五", saved.userName);
		assertEquals("87654321", saved.cellphone);
		assertEquals("浙江省杭州市上城区解放路1号", saved.address);
		assertEquals(0, saved.defaultValue);
		assertEquals(3, addressesOf(1).size());
		// Adding the new address leaves address 1 with its defaultValue of 1.
		assertEquals(1, ShopServer.store().address(1).defaultValue);
	}

	@Test
	public void fromTheCartTheDefaultBoxIsCheckedAndFixed() {
		login("13800000002");
		// isDefault 1 is the extra the cart sends when settling without any address, as CartTest
		// checks.
		Intent intent = new Intent(app, AddAddressActivity.class).putExtra("isDefault", 1);
		AddAddressActivity a = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
		CheckBox box = a.findViewById(R.id.checkBox1);
		assertTrue(box.isChecked());
		assertFalse(box.isEnabled());
	}

	@Test
	public void locatingFillsTheAddressFromTheLocation() {
		login("13800000001");
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		// The fix is stamped with the current time and set as the network provider's last known
		// location, for the locate button to read.
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		AddAddressActivity a = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		EditText address = a.findViewById(R.id.textadd);
		// Old text is set first, so the wait below can only pass once the locate button has
		// overwritten the field.
		address.setText("旧地址");
		a.findViewById(R.id.img_localaddr).performClick();
		// Robolectric's Geocoder knows no address, so the fix comes with an empty address line
		idleUntil(() -> address.getText().toString().isEmpty());
	}

	/**
	 * Opens the editor through a row's edit button and builds it from the captured Intent. It
	 * waits for two rows, so it only works for user 1.
	 */
	private EditAddressActivity openEditor(MyAddressActivity list, int row) {
		list(list, 2).getChildAt(row).findViewById(R.id.but_edit).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
	}

	@Test
	public void editingStartsWithTheAddressAndSavesTheChange() {
		login("13800000001");
		ActivityController<MyAddressActivity> listScreen = openList(0);
		EditAddressActivity a = openEditor(listScreen.get(), 1);
		// Pausing the list now means the later resume() runs its reload, as when the user returns
		// from the editor.
		listScreen.pause();
		assertEquals("李四", ((EditText) a.findViewById(R.id.edit_addr_name)).getText().toString());
		assertEquals("13900000002", ((EditText) a.findViewById(R.id.editaddr_phone)).getText().toString());
		assertEquals("浙江省杭州市滨江区江南大道200号", ((EditText) a.findViewById(R.id.textedit)).getText().toString());
		assertFalse(((CheckBox) a.findViewById(R.id.checkBox2)).isChecked());
		// the editor takes 11 or 7 digits: 8 is wrong here
		checkRules(a, R.id.text_edit, R.id.edit_addr_name, R.id.editaddr_phone, R.id.textedit, "87654321");
		// A 7-digit phone number is accepted by the editor.
		fill(a, R.id.edit_addr_name, "王五", R.id.editaddr_phone, "7654321", R.id.textedit, "浙江省杭州市滨江区江南大道201号");
		a.findViewById(R.id.checkBox2).performClick();
		a.findViewById(R.id.text_edit).performClick();
		idleUntilToast("修改地址成功");
		assertTrue(a.isFinishing());
		// Address 2 holds every edited field after the save, and address 1 keeps its defaultValue
		// of 1.
		Store.Address saved = ShopServer.store().address(2);
		assertEquals("王五", saved.userName);
		assertEquals("7654321", saved.cellphone);
		assertEquals("浙江省杭州市滨江区江南大道201号", saved.address);
		assertEquals(0, saved.defaultValue);
		assertEquals(1, ShopServer.store().address(1).defaultValue);
		// back on the list, it reloads: the edited address is now the default, first
		listScreen.resume();
		ListView list = listScreen.get().findViewById(R.id.my_address_list);
		// Both conditions are waited on together, because the reload after resume finishes in the
		// background.
		idleUntil(() -> list.getChildCount() == 2 && "王五".equals(text(list.getChildAt(0), R.id.text_name)));
	}

	@Test
	public void deletingFromTheEditorRemovesTheAddress() {
		login("13800000001");
		EditAddressActivity a = openEditor(openList(0).get(), 1);
		a.findViewById(R.id.layout_del_addr).performClick();
		// The editor closes itself only after the server has answered the delete.
		idleUntil(a::isFinishing);
		assertNull(ShopServer.store().address(2));
		assertEquals(1, addressesOf(1).size());
	}

	@Test
	public void aFailedDeleteFromTheEditorSaysSoAndStays() {
		login("13800000001");
		EditAddressActivity a = openEditor(openList(0).get(), 1);
		// Removing address 2 from the store behind the editor's back makes the server refuse the
		// delete. The editor then shows the message and stays open.
		ShopServer.store().addresses.remove(ShopServer.store().address(2)); // deleted on another device
		a.findViewById(R.id.layout_del_addr).performClick();
		idleUntilToast("地址不存在");
		assertFalse(a.isFinishing());
	}

	@Test
	public void withNoDefaultLeftTheReloadedListMarksTheFirstRow() {
		login("13800000001");
		ActivityController<MyAddressActivity> listScreen = openList(0);
		EditAddressActivity a = openEditor(listScreen.get(), 0);
		// Row 0 is address 1, the one the list marked; its box is cleared below.
		listScreen.pause();
		((EditText) a.findViewById(R.id.edit_addr_name)).setText("王五");
		a.findViewById(R.id.checkBox2).performClick(); // no longer the default
		a.findViewById(R.id.text_edit).performClick();
		idleUntilToast("修改地址成功");
		listScreen.resume();
		ListView list = listScreen.get().findViewById(R.id.my_address_list);
		// The wait needs both two rows and the new name on top, so an old list still on screen
		// cannot pass.
		idleUntil(() -> list.getChildCount() == 2 && "王五".equals(text(list.getChildAt(0), R.id.text_name)));
		// Even with the box cleared, the reloaded list still colours its first row orange-red.
		assertEquals(app.getResources().getColor(R.color.orange_red),
				((ColorDrawable) list.getChildAt(0).findViewById(R.id.address_items).getBackground()).getColor());
	}
}
