package com.zm.h5rt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.evletix.mzsdk.ajrhsdk.AJRHApplication;
import com.evletix.mzserver.MZServer;
import com.sun.net.httpserver.HttpServer;
import com.yszm.sy.hm.jh.R;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CenterActivityTest {
	private CenterActivity activity;
	private WebView webView;

	@Before
	public void setUp() throws Exception {
		Field fromSdk = CenterActivity.class.getDeclaredField("isFromSdk");
		fromSdk.setAccessible(true);
		// isFromSdk is static, so it is forced to false before each test rather than left as an
		// earlier test set it.
		fromSdk.setBoolean(null, false);
		open(new Intent());
	}

	private void open(Intent intent) {
		// setup drives the activity through creation to a resumed, visible state.
		activity = Robolectric.buildActivity(CenterActivity.class, intent).setup().get();
		webView = (WebView) activity.findViewById(R.id.zm_webview);
	}

	private void launch(String icon) {
		// The text after the scheme is JSON whose "g" object carries icon, app name and game URL;
		// game() later reads these back from the runner's intent.
		alert("zmsoeasy://{\"g\":{\"icon\":\"" + icon + "\",\"appname\":\"Game\",\"url\":\"http://h5.example/game\"}}");
	}

	private void alert(String message) {
		// true from onJsAlert means the activity consumed the alert; the JsResult callback does
		// nothing.
		assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "", message, new JsResult(r -> {})));
	}

	// waits for a background thread, running what it posts to the main thread
	static <T> T await(Supplier<T> value) throws InterruptedException {
		// Up to 500 rounds with 10 ms sleeps, so it gives up after at least about 5 s and returns
		// null. Each round first idles the main looper and then checks the value.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T got = value.get();
			if (got != null) return got;
			Thread.sleep(10);
		}
		return null;
	}

	static Intent nextStarted() throws InterruptedException {
		// Each call removes the intent it returns, so repeated calls see successive starts.
		return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	static JSONObject game(Intent runner) throws Exception {
		assertEquals(GameRunnerActivity.class.getName(), runner.getComponent().getClassName());
		// The PARAMS extra stores "g" as a JSON string, hence the double parse, matching
		// GameRunnerActivity.onCreate.
		return new JSONObject(new JSONObject(runner.getStringExtra("PARAMS")).getString("g"));
	}

	@Test
	public void startsWithDefaultOrGivenUrlAndProgress() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof AJRHApplication);
		// Without a URL extra, this exact default URL with its query string is loaded.
		assertEquals("http://h5.example/?sys=android&zmext=&p=51ring", shadowOf(webView).getLastLoadedUrl());
		View pb = activity.findViewById(R.id.progressbar);
		// Progress below 100 shows the bar, and 100 hides it.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, pb.getVisibility());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, pb.getVisibility());
		open(new Intent().putExtra("URL", "http://h5.example/center"));
		assertEquals("http://h5.example/center", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void launchesGameWithDownloadedIconOrNoneAndRefusesBadPayloads() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		Files.write(new File(site, "icon.png").toPath(), new byte[] {1, 2, 3});
		// Port 0 lets the system choose a free port, which getAddress reports.
		MZServer server = new MZServer(0, site);
		try {
			launch("http://localhost:" + server.server.getAddress().getPort() + "/icon.png");
			JSONObject g = game(nextStarted());
			// The runner gets a local file path, not the URL, and that file holds the served bytes
			// {1,2,3}.
			assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(g.getString("icon")).toPath()));
			assertEquals("http://h5.example/game", g.getString("url"));
		} finally {
			// Stopped in finally so that a failed assertion does not leave the port bound.
			server.server.stop(0);
		}
		launch("");
		// An empty icon is passed on as an empty string, with no download.
		assertEquals("", game(nextStarted()).getString("icon"));
		// The three bad payloads are: nothing after the scheme, JSON without "g", and text that is
		// not JSON.
		for (String bad : new String[] {"zmsoeasy://", "zmsoeasy://{}", "zmsoeasy://oops"}) {
			// Cleared each round so that a toast from the previous payload cannot satisfy the
			// check; the payload doubles as the failure message.
			ShadowToast.reset();
			alert(bad);
			assertEquals(bad, "游戏异常", ShadowToast.getTextOfLatestToast());
		}
		// None of the bad payloads may start a runner.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void iconSavedOnLastAttemptStartsRunner() throws Exception {
		final AtomicInteger tries = new AtomicInteger();
		HttpServer flaky = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		flaky.createContext("/", ex -> {
			// Requests 1 and 2 get 500, and request 3 gets 200 with no body (length -1).
			ex.sendResponseHeaders(tries.incrementAndGet() < 3 ? 500 : 200, -1);
			ex.close();
		});
		flaky.start();
		try {
			launch("http://localhost:" + flaky.getAddress().getPort() + "/i.png");
			// The icon file exists even though the successful reply was empty.
			assertTrue(new File(game(nextStarted()).getString("icon")).exists());
			// Exactly 3 requests: a retry after each 500, and none after the first success.
			assertEquals(3, tries.get());
		} finally {
			flaky.stop(0);
		}
	}

	@Test
	public void weixinLinksOpenOutside() {
		// A weixin: link is handled outside (true), and an ACTION_VIEW intent carries the same
		// URI.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?x=1"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("weixin://wap/pay?x=1", view.getDataString());
		// An http link stays in the WebView (false) and starts nothing.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://h5.example/a"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backGoesBackThenWarnsThenFinishes() {
		// Keys other than back are not consumed and never finish the activity.
		for (int i = 0; i < 2; i++) assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		assertFalse(activity.isFinishing());
		shadowOf(webView).setCanGoBack(true);
		// With history, back only calls goBack once.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		shadowOf(webView).setCanGoBack(false);
		// With no history, the first back only shows the warning toast.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The second back, right after the warning, finishes.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startFromSdkNeedsUrlAndSkipsWarning() {
		// An empty URL is refused with a toast, and no activity starts.
		CenterActivity.start(activity, "");
		assertEquals("启动异常", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		CenterActivity.start(activity, "http://h5.example/sdk");
		// The intent from start becomes the activity under test.
		open(shadowOf(activity).getNextStartedActivity());
		assertEquals("http://h5.example/sdk", shadowOf(webView).getLastLoadedUrl());
		// When started this way, a single back finishes with no warning.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(activity.isFinishing());
	}
}
