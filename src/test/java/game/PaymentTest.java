/*
 * Drives in-app payment and the SDK's recharge screens end to end through IAPXindong, XDPlatform
 * and PlatformServer. It checks the coded reports the game receives, the toasts and dialogs shown,
 * and what the recharge history table says afterwards. Each test starts an IAPXindong and either
 * logs an account in or deliberately leaves it out. It then calls payForProduct or walks the
 * recharge screens by clicking views and waiting on the main looper. The helpers keep the waiting
 * consistent: select clears the submit button's listener so that a wait can tell a fresh answer
 * from an old one, and historyCell reads the table by row and column.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.elravik.framework.IAPXindong;
import com.elravik.framework.UserXindong;
import com.elravik.framework.Wrapper;
import com.xd.sdklib.R;
import com.xd.sdklib.helper.Result;
import com.xd.sdklib.helper.XDView;
import com.xd.xdsdk.XDPlatform;

import java.util.Hashtable;

import org.cocos2dx.lib.NativeEngine;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

public class PaymentTest extends GameHarness {

	/**
	 * Set by startLoggedIn or directly by a test, so that the order id can be read after a
	 * payment.
	 */
	private IAPXindong iap;

	/**
	 * Creates the payment object and consumes its first report, code 5 with empty text, so that
	 * later received calls see only payment results. It then logs the named account in with the
	 * servers it has played.
	 */
	private IAPXindong startLoggedIn(String name, String... played) throws Exception {
		iap = new IAPXindong(activity);
		assertEquals("", received(IAP + "5 "));
		logInAs(new UserXindong(activity), name, played);
		return iap;
	}

	/** The recharge screen of an account that played s1, where it has a role, and s2, where it has none. */
	private void rechargeWithARoleOnS1() throws Exception {
		// alice played s2 and s1, but only s1 gets a role, so tests can submit on a server with a
		// role and on one without.
		startLoggedIn("alice", "s2", "s1");
		PlatformServer.addRole("alice", "s1");
		openRecharge();
	}

	/**
	 * A complete product description; tests remove or change one entry to provoke a failure, as
	 * aMissingFieldOrARefusedOrderFails does with Role_Name and Product_Price.
	 */
	private static Hashtable<String, String> product() {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("Product_Id", "gem60");
		info.put("Product_Name", "60元宝");
		info.put("Product_Price", "6");
		info.put("Product_Count", "1");
		info.put("Role_Id", "r1");
		info.put("Role_Name", "hero");
		info.put("Server_Id", "s1");
		info.put("EXT", "gift");
		return info;
	}

	private static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Returns once dialogField("history") is non-null, which is taken as the sign that the
	 * recharge screen is built.
	 */
	private static void openRecharge() throws Exception {
		XDPlatform.getInstance().openRecharge();
		idleUntil(() -> dialogField("history") != null);
	}

	/** Chooses another server once the platform answered for the one chosen before. */
	private static void select(int position) throws Exception {
		// Waits for the answer to the earlier choice and lets pending work settle before clearing
		// the listener. Otherwise that late answer could reinstall a listener after the clear, and
		// the wait at the end would pass too early.
		idleUntil(() -> view(R.id.submitButton).hasOnClickListeners());
		settle();
		// With the listener cleared, the next wait passes only once the answer for the new
		// position has set it again.
		view(R.id.submitButton).setOnClickListener(null);
		((Spinner) view(R.id.Spinner01)).setSelection(position);
		idleUntil(() -> view(R.id.submitButton).hasOnClickListeners());
		settle();
	}

	/** Opens the recharge history and waits for its table or notice. */
	private static void openHistory() throws Exception {
		// Reopening the recharge screen each time requests the history anew, which the paid-order
		// loop relies on.
		openRecharge();
		click(R.id.open_history);
		idleUntil(() -> view(R.id.history_list) != null);
	}

	@Test
	public void payForProductPaysTheOrderThroughAlipay() throws Exception {
		// Without AliPay.setPaid the payment is cancelled: the game gets a code 1 report and the
		// cancel toast, but an order id starting with "G" has already been created.
		startLoggedIn("alice").payForProduct(product());
		assertTrue(received(IAP + "1 ").length() >= 0);
		assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
		String unpaidOrder = iap.getOrderId();
		assertTrue(unpaidOrder.startsWith("G"));

		AliPay.setPaid(true);
		iap.payForProduct(product());
		received(IAP + "0 ");
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		// Each payForProduct call creates its own order, so the paid order's id differs from the
		// cancelled one.
		assertTrue(!unpaidOrder.equals(iap.getOrderId()));

		// the platform checked the sign, answered it good and holds the order as paid
		idleUntil(() -> Result.isSignOk);
		// The history can still show the order as unpaid right after payment, so it is reopened up
		// to 100 times until row 2, column 4 reads "已支付". Row 1 then still holds the cancelled
		// order as "未支付".
		for (int i = 0; !"已支付".equals(historyCell(2, 4)); i++) {
			assertTrue(i < 100);
			openHistory();
		}
		// Column 1 holds the amount, so the price "6" appears as "6.0元".
		assertEquals("6.0元", historyCell(2, 1));
		assertEquals("未支付", historyCell(1, 4));
	}

	/**
	 * Skips the SDK's own XDView, which is itself the latest dialog while shown, so the wait ends
	 * only when a separate dialog carries this exact text.
	 */
	private static void dialogSays(String message) throws Exception {
		idleUntil(() -> ShadowDialog.getLatestDialog() != XDView.getInstance() && message.equals(latestDialogMessage()));
	}

	/** A cell of the recharge history table, row 0 its header; null while the table is not shown. */
	private static String historyCell(int row, int column) {
		// With no records, the list's first child is a notice TextView rather than a table, as
		// rechargeWithVouchersAndItsHistory shows; the instanceof check then returns null.
		ViewGroup list = (ViewGroup) view(R.id.history_list);
		if (list == null || !(list.getChildAt(0) instanceof ViewGroup)) {
			return null;
		}
		TableRow cells = (TableRow) ((ViewGroup) list.getChildAt(0)).getChildAt(row);
		return ((TextView) cells.getChildAt(column)).getText().toString();
	}

	@Test
	public void payForProductWhileLoggedOutLogsInFirst() throws Exception {
		// With nobody logged in, payForProduct first shows the login view, and closing it fails
		// the payment with a report starting "login fail".
		iap = new IAPXindong(activity);
		received(IAP + "5 ");
		iap.payForProduct(product());
		idleUntil(() -> XDView.getInstance().isShowing());
		click(R.id.close);
		assertTrue(received(IAP + "1 ").startsWith("login fail"));

		// On the second attempt, logging in inside that view lets the payment go on, and with
		// AliPay set to paid it ends in a code 0 report.
		PlatformServer.addAccount("alice", "secret1");
		AliPay.setPaid(true);
		iap.payForProduct(product());
		idleUntil(() -> XDView.getInstance().isShowing());
		logIn("alice", "secret1");
		received(IAP + "0 ");
	}

	@Test
	public void payForProductBeforeTheSdkIsReadyFailsOnlyOnce() throws Exception {
		// An empty XDAppId makes SDK initialisation fail, reported under code 6.
		Wrapper.getDeveloperInfo().put("XDAppId", "");
		iap = new IAPXindong(activity);
		assertEquals("XindongWrapper.initSDK false", received(IAP + "6 "));
		// Paying before a successful init fails at once with "init fail". After settling, nothing
		// further is left in NativeEngine.received, so no second report follows.
		iap.payForProduct(product());
		assertEquals("init fail", received(IAP + "1 "));
		settle();
		assertEquals("[]", NativeEngine.received.toString());
	}

	@Test
	public void aMissingFieldOrARefusedOrderFails() throws Exception {
		startLoggedIn("alice");
		Hashtable<String, String> info = product();
		info.remove("Role_Name");
		iap.payForProduct(info);
		// A missing entry fails before any order exists, so getOrderId stays null.
		assertEquals("some param is empty in productInfo ", received(IAP + "1 "));
		assertNull(iap.getOrderId());

		info = product();
		// A zero price passes the field check, but the order is refused and reported as "status
		// error".
		info.put("Product_Price", "0");
		iap.payForProduct(info);
		assertEquals("status error", received(IAP + "1 "));
	}

	@Test
	public void rechargeWithAlipayOnAServerWithARole() throws Exception {
		rechargeWithARoleOnS1();
		click(R.id.open_alipay);
		Spinner servers = (Spinner) view(R.id.Spinner01);
		// Position 0 is s1, where alice has a role, and position 1 is s2, where she has none.
		assertEquals("1服 龙腾", servers.getItemAtPosition(0));
		assertEquals("2服 虎跃", servers.getItemAtPosition(1));
		((Spinner) view(R.id.Spinner02)).setSelection(5);
		// Position 5 of the amount spinner must show "5000元宝" as the fee; the wait covers the
		// label updating after the selection.
		idleUntil(() -> text(R.id.fee_val).equals("5000元宝"));

		// s2 has no role, so submitting brings up the no-role message and no payment starts.
		select(1);
		click(R.id.submitButton);
		assertEquals("该服务器没有游戏角色", latestDialogMessage());

		// On s1 a notice dialog appears first, and only its positive button starts the Alipay
		// payment. The payment is cancelled here because AliPay was not set to paid, giving an
		// empty code 1 report and the cancel toast.
		select(0);
		click(R.id.submitButton);
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(latestDialogMessage().startsWith("请用户认准"));
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("", received(IAP + "1 "));
		assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingTheAlipayScreenBeforeTheServerCheckAnswers() throws Exception {
		rechargeWithARoleOnS1();
		click(R.id.open_alipay);
		settle();
		Spinner servers = (Spinner) view(R.id.Spinner01);
		// Calls the listener directly for position 1, so a server check for s2 is in flight, then
		// goes back at once. After settling, the recharge menu with open_alipay must still be
		// shown despite the late answer.
		servers.getOnItemSelectedListener().onItemSelected(servers, null, 1, 1);
		click(R.id.back);
		settle();
		assertTrue(view(R.id.open_alipay) != null);
	}

	@Test
	public void rechargeWithVouchersAndItsHistory() throws Exception {
		rechargeWithARoleOnS1();
		click(R.id.open_liquan);
		idleUntil(() -> view(R.id.liquan_list) != null);
		// With no vouchers, the list holds one notice text instead of buttons, and the history
		// likewise shows its empty notice.
		assertEquals("您现在还没有礼券！", ((TextView) ((ViewGroup) view(R.id.liquan_list)).getChildAt(0)).getText());
		openHistory();
		assertEquals("没有您的充值记录！", ((TextView) ((ViewGroup) view(R.id.history_list)).getChildAt(0)).getText());
		click(R.id.back);
		assertTrue(view(R.id.open_liquan) != null);

		PlatformServer.addVoucher("alice", "LQ1", "50", "新手");
		click(R.id.open_liquan);
		idleUntil(() -> view(R.id.liquan_list) != null);
		// Each voucher becomes a button labelled with its value and name. Pressing it fills the
		// confirmation screen with the amount and the account.
		Button voucher = (Button) ((ViewGroup) view(R.id.liquan_list)).getChildAt(0);
		assertEquals("50元 新手礼券", voucher.getText());
		voucher.performClick();
		assertEquals("充值金额：50元", text(R.id.per_value));
		assertEquals("账    号：alice", text(R.id.username));
		// The server rule applies to vouchers too: s2 is refused and s1 accepted.
		select(1);
		click(R.id.submitButton);
		assertEquals("该服务器没有游戏角色", latestDialogMessage());
		select(0);
		click(R.id.submitButton);
		dialogSays("充值成功！");
		// the voucher is spent: the platform refuses it a second time
		click(R.id.submitButton);
		dialogSays("充值失败，请重试");

		click(R.id.back);
		openHistory();
		// The voucher payment fills row 1: server, amount, method "礼券", a time matching yyyy-MM-dd
		// HH:mm, and the paid status.
		assertEquals("服务器", historyCell(0, 0));
		assertEquals("1服 龙腾", historyCell(1, 0));
		assertEquals("50元", historyCell(1, 1));
		assertEquals("礼券", historyCell(1, 2));
		assertTrue(historyCell(1, 3).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("已支付", historyCell(1, 4));
		// Closing from the history hides the whole XDView.
		click(R.id.close);
		assertTrue(!XDView.getInstance().isShowing());
	}

	@Test
	public void rechargeScreensOpenBeforeThePlayedServersArrive() throws Exception {
		startLoggedIn("alice", "s1");
		// openRecharge is not waited on, so the Alipay screen opens while the played servers are
		// still unknown and the spinner is empty.
		XDPlatform.getInstance().openRecharge();
		click(R.id.open_alipay);
		assertEquals(0, ((Spinner) view(R.id.Spinner01)).getCount());
		// makeSureInfo given voucher JSON fills the confirmation amount even in that state.
		XDView.getInstance().makeSureInfo(new JSONObject().put("liquan_code", "LQ1").put("par_value", "50").put("liquan_name", "新手"));
		assertEquals("充值金额：50元", text(R.id.per_value));
	}

	@Test
	public void rechargeLoggedOutOpensLoginAndGotoRechargeOpensTheServersPage() throws Exception {
		iap = new IAPXindong(activity);
		received(IAP + "5 ");
		// While logged out, openRecharge shows the login view inside XDView instead.
		XDPlatform.getInstance().openRecharge();
		assertTrue(view(R.id.loginButton) != null && XDView.getInstance().isShowing());
		click(R.id.close);

		logInAs(new UserXindong(activity), "alice");
		// gotoRecharge starts an ACTION_VIEW intent for the portal's recharge page, carrying app
		// jsandroid and sid s8.
		XDPlatform.getInstance().gotoRecharge();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.sdkportal.example/m/recharge?app=jsandroid&sid=s8", browser.getDataString());
	}
}
