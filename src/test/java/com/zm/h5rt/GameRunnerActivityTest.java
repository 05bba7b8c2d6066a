/*
 * Robolectric tests of GameRunnerActivity against the channel SDK's test classes. They check
 * splash, title and init, login through a local MZServer, role data, pay with its preconditions,
 * logout and exit, and lifecycle forwarding. Each test launches the runner with a temp icon and a
 * game URL. Results are read back as the last javascript: URL loaded into the WebView, and channel
 * calls are read from YYReleaseSDK log lines.
 */
package com.zm.h5rt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.ajrhsdk.AJRHSDK;
import com.evletix.mzserver.MZServer;
import com.yaoyue.release.YYReleaseSDK;
import com.yszm.sy.hm.jh.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameRunnerActivityTest {
	/**
	 * Left without its closing brace so that variants can be built from it; it has no extension.
	 */
	private static final String ORDER = "{\"orderID\":\"o1\",\"price\":6,\"productId\":\"p1\",\"productName\":\"Gems\"";
	/**
	 * Adds an extension whose value is the JSON string {"sign":"s1"} and closes the object; ORDER
	 * + "}" is the unsigned variant.
	 */
	private static final String SIGNED = ORDER + ",\"extension\":\"{\\\"sign\\\":\\\"s1\\\"}\"}";
	private ActivityController<GameRunnerActivity> controller;
	private GameRunnerActivity runner;
	private WebView webView;

	@Before
	public void setUp() throws Exception {
		// Clears both singletons so that state such as the paid flag starts fresh in each test.
		for (Field f : new Field[] {AJRHSDK.class.getDeclaredField("instance"), YYReleaseSDK.class.getDeclaredField("instance")}) {
			f.setAccessible(true);
			f.set(null, null);
		}
		// A one-byte temp file gives the splash a drawable to show.
		File icon = File.createTempFile("icon", ".png");
		Files.write(icon.toPath(), new byte[] {1});
		// g is serialised to a string and stored as a string under "g", matching the double parse
		// in onCreate.
		String g = new JSONObject().put("icon", icon.getPath()).put("appname", "Game").put("url", "http://h5.example/game").toString();
		Intent intent = new Intent().putExtra("PARAMS", new JSONObject().put("g", g).toString());
		// setup runs onCreate, so the init result is already queued in pendingJs before any test
		// body runs.
		controller = Robolectric.buildActivity(GameRunnerActivity.class, intent).setup();
		runner = controller.get();
		webView = (WebView) runner.findViewById(R.id.game_webview);
	}

	private String page() {
		// Results are delivered as javascript: URLs, so the last loaded URL is the latest
		// callback.
		return shadowOf(webView).getLastLoadedUrl();
	}

	private void pageFinished() {
		// Fires onPageFinished, which flushes pendingJs; after this, results load at once.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://h5.example/game");
	}

	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag("YYReleaseSDK").stream().anyMatch(item -> item.msg.contains(text));
	}

	private void role(int type, int level) {
		// dataType selects the role action (2, 3 and 4 in roleDataCreatesEntersAndLevelsUp), and
		// roleLevel is sent as a string.
		runner.submitExtraData("{\"dataType\":" + type + ",\"serverID\":3,\"serverName\":\"S3\",\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"" + level + "\"}");
	}

	@Test
	public void showsSplashTitleGameAndInitResult() {
		ImageView splash = (ImageView) runner.findViewById(R.id.splash);
		assertEquals("Game", runner.getTitle());
		assertNotNull(splash.getDrawable());
		// Before the page finishes, the init result is still queued, so the game URL is the last
		// load.
		assertEquals("http://h5.example/game", page());
		pageFinished();
		assertEquals(View.GONE, splash.getVisibility());
		assertEquals("javascript:zmsdkCallback(\"init\",0,\"{\\\"isSDKExit\\\":false}\");", page());
	}

	@Test
	public void loginGivesUidWithoutChannelPrefix() throws Exception {
		pageFinished();
		// Fixed port 18765 with no folder, since only /login is requested.
		MZServer server = new MZServer(18765, null);
		try {
			runner.login();
			// The reply arrives on a worker thread and is then posted to the main thread, so await
			// idles the looper until a login callback URL is loaded.
			CenterActivityTest.await(() -> page().contains("login") ? page() : null);
		} finally {
			server.server.stop(0);
		}
		role(3, 1);
		String uid = MZSDK.getInstance().getSdkOrderParam().getString("uid");
		// The order uid is non-empty and has no underscore.
		assertFalse(uid, uid.isEmpty() || uid.contains("_"));
		assertTrue(page(), page().startsWith("javascript:zmsdkCallback(\"login\",0,\"{\\\"userdata\\\""));
		// The page gets MZServer's <sdkid>_<user> form, here "66_" + uid. The \\\" in the source
		// is \" on the page because onResult quotes the data again.
		assertTrue(page(), page().contains("\\\"66_" + uid + "\\\""));
	}

	@Test
	public void roleDataCreatesEntersAndLevelsUp() throws Exception {
		role(2, 1);
		// GameInfo prints roleId/roleName/roleLevel@serverId/zoneId/zoneName, so this line means
		// serverId 3, zoneId 1 and zoneName S3.
		assertTrue(logged("createRole r1/Hero/1@3/1/S3"));
		role(3, 1);
		assertTrue(logged("setGameInfo r1/Hero/1@3/1/S3"));
		JSONObject order = MZSDK.getInstance().getSdkOrderParam();
		// Entering the game (type 3) also writes roleId and zoneId into the shared order
		// parameters.
		assertEquals("r1", order.getString("roleId"));
		assertEquals("1", order.getString("zoneId"));
		role(4, 9);
		assertTrue(logged("levelUpdate r1/Hero/9@3/1/S3"));
	}

	@Test
	public void payNeedsRoleAndSignThenAnswersUnpaidOrPaid() {
		pageFinished();
		runner.pay(SIGNED);
		// Paying before any role data fails with a toast and a -1 pay callback.
		assertEquals("支付失败[缺少角色信息]", ShadowToast.getTextOfLatestToast());
		assertTrue(page(), page().startsWith("javascript:zmsdkCallback(\"pay\",-1,"));
		role(3, 1);
		// Marks the page, so that a missing callback shows up as about:blank remaining.
		webView.loadUrl("about:blank");
		runner.pay(ORDER + "}");
		assertEquals("支付失败[signErr]", ShadowToast.getTextOfLatestToast());
		// A missing sign shows a toast but sends no callback.
		assertEquals("about:blank", page());
		runner.pay(SIGNED);
		// Until setPaid(true), the SDK's doPay reports the error "unpaid", which reaches the page
		// with code -1.
		assertTrue(page(), page().startsWith("javascript:zmsdkCallback(\"pay\",-1,") && page().contains("unpaid"));
		YYReleaseSDK.getInstance().setPaid(true);
		runner.pay(SIGNED);
		// On success the result's extension is the order id o1, not the sign JSON.
		assertTrue(page(), page().startsWith("javascript:zmsdkCallback(\"pay\",0,") && page().contains("\\\"extension\\\":\\\"o1\\\"")
				&& page().contains("\\\"productID\\\":\\\"p1\\\"") && page().contains("Gems"));
	}

	@Test
	public void logoutSwitchesAccountOrLogsOut() {
		pageFinished();
		runner.logout();
		// With ZMSCREORIEN in the metadata, logout hides the float and reports switchAccount with
		// "succ".
		assertTrue(logged("hideWinFloat"));
		assertEquals("javascript:zmsdkCallback(\"switchAccount\",0,\"succ\");", page());
		shadowOf(runner.getPackageManager()).getInternalMutablePackageInfo(runner.getPackageName()).applicationInfo.metaData
				.remove("ZMSCREORIEN");
		runner.logout();
		// Without that key, the plain logout callback arrives with empty data.
		assertEquals("javascript:zmsdkCallback(\"logout\",0,\"\");", page());
	}

	@Test
	public void exitFinishesAndExitsProcess() {
		SecurityManager old = System.getSecurityManager();
		// Turns System.exit into an exception carrying its status; the empty checkPermission lets
		// installing this manager and all other checks pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			runner.exit();
			fail("no System.exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager is restored even when the test fails.
			System.setSecurityManager(old);
		}
		// The runner has started finishing by the time exit is called.
		assertTrue(runner.isFinishing());
	}

	@Test
	public void lifecycleReachesChannelSdk() {
		// Drives pause, stop, restart, resume and a new intent through the controller.
		controller.pause().stop().restart().resume().newIntent(new Intent());
		runner.onActivityResult(1, 2, null);
		runner.onBackPressed();
		controller.pause().stop().destroy();
		// These are the channel SDK's log lines; "onActivityResult 1,2" is its
		// requestCode,resultCode form.
		for (String call : new String[] {"onSdkStart", "onSdkResume", "onSdkPause", "onSdkStop", "onRestart",
				"onNewIntent", "onActivityResult 1,2", "onBackPressed", "onSdkDestory"})
			assertTrue(call, logged(call));
	}
}
