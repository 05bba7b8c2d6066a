/*
 * Runs the H5 game in a WebView and bridges it to the channel SDK. Page calls on the "zmsdk"
 * object are moved to the UI thread and routed to AJRHUser or AJRHSDK. Results come back through
 * MZSDK to onResult, which calls the page's zmsdkCallback. Results that arrive before the page
 * finishes loading are queued in pendingJs and run once onPageFinished fires. Every Activity
 * lifecycle callback is forwarded to the ActivityCallbackAdapter taken from MZSDK.
 */
package com.zm.h5rt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evletix.mzsdk.ActivityCallbackAdapter;
import com.evletix.mzsdk.IMZSDKListener;
import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.PayParams;
import com.evletix.mzsdk.UserExtraData;
import com.evletix.mzsdk.ajrhsdk.AJRHSDK;
import com.evletix.mzsdk.ajrhsdk.AJRHUser;
import com.yszm.sy.hm.jh.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRunnerActivity extends Activity implements IMZSDKListener {

	/**
	 * Key of the launch extra. Its value is JSON whose "g" entry is itself a JSON string holding
	 * icon, appname and url.
	 */
	private final static String PTAG_PARAMS = "PARAMS";
	private WebView mWebView;
	private AJRHUser user;
	/**
	 * This no-op default stays in place when onCreate fails before it reads MZSDK's adapter, so
	 * the lifecycle forwarding below still has a target.
	 */
	private ActivityCallbackAdapter callback = new ActivityCallbackAdapter();
	// 页面加载完成前的结果, 完成后再交给页面
	private String pendingJs = "";

	public static void start(Context context, String params) {
		Intent intent = new Intent(context, GameRunnerActivity.class);
		intent.putExtra(PTAG_PARAMS, params);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_runner);
		mWebView = findViewById(R.id.game_webview);
		final ImageView splash = findViewById(R.id.splash);
		// JavaScript must be on for both the zmsdk bridge and the javascript: URLs that deliver
		// results.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// 页面加载完成后去掉启动图
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				splash.setVisibility(View.GONE);
				// Runs every result queued during loading in one go. For example, an init result
				// that arrives early executes here.
				if (!TextUtils.isEmpty(pendingJs))
					mWebView.loadUrl("javascript:" + pendingJs);
				// Setting null switches onResult to immediate delivery from now on. This happens
				// even when nothing was queued.
				pendingJs = null;
			}
		});
		// Page script calls zmsdk.login(), zmsdk.pay(json) and so on; only the
		// @JavascriptInterface methods are reachable.
		mWebView.addJavascriptInterface(this, "zmsdk");
		try {
			// Two parses are needed because "g" holds a JSON string, not a nested object; a
			// missing "g" or "url" throws and finishes the activity.
			JSONObject gObj = new JSONObject(new JSONObject(getIntent().getStringExtra(PTAG_PARAMS)).getString("g"));
			String icon = gObj.optString("icon");
			if (!TextUtils.isEmpty(icon))
				splash.setImageURI(Uri.parse(icon));
			setTitle(gObj.optString("appname"));
			// The SDK must be initialised with this activity as listener before AJRHUser is built.
			MZSDK.getInstance().init(this, this);
			user = new AJRHUser(this);
			// The adapter is read only after AJRHUser is constructed; GameRunnerActivityTest
			// expects the lifecycle calls to reach the channel SDK.
			callback = MZSDK.getInstance().getActivityCallback();
			mWebView.loadUrl(gObj.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
		}
	}

	// MZSDK的结果都交给页面的 zmsdkCallback(type, code, data)
	@Override
	public void onResult(String type, int code, String data) {
		// quote turns each string into a JS literal, so JSON data stays one argument. For example,
		// init gives zmsdkCallback("init",0,"{\"isSDKExit\":false}");
		String js = "zmsdkCallback(" + JSONObject.quote(type) + "," + code + "," + JSONObject.quote(data) + ");";
		// pendingJs is null only after the page has finished loading; before that, scripts are
		// appended in arrival order.
		if (pendingJs == null)
			mWebView.loadUrl("javascript:" + js);
		else
			pendingJs += js;
	}

	@JavascriptInterface
	public void login() {
		call("login", null);
	}

	@JavascriptInterface
	public void submitExtraData(String json) {
		call("submitExtraData", json);
	}

	@JavascriptInterface
	public void logout() {
		call("logout", null);
	}

	@JavascriptInterface
	public void exit() {
		call("exit", null);
	}

	@JavascriptInterface
	public void pay(String json) {
		call("pay", json);
	}

	// 页面的调用不在UI线程, 转到UI线程执行
	private void call(final String method, final String json) {
		// runOnUiThread queues the work, so the bridge method returns before the adapter call
		// runs.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// pay is tested first, so it bypasses isSupportMethod. Unsupported user
					// methods return silently, and any other name falls through to exit.
					if ("pay".equals(method))
						AJRHSDK.getInstance().pay(GameRunnerActivity.this, new PayParams(new JSONObject(json)));
					else if (!user.isSupportMethod(method))
						return;
					else if ("login".equals(method))
						user.login();
					else if ("submitExtraData".equals(method))
						user.submitExtraData(new UserExtraData(new JSONObject(json)));
					else if ("logout".equals(method))
						user.logout();
					else
						user.exit();
				} catch (JSONException e) {
					// A malformed JSON argument from the page is only logged, and the page gets no
					// zmsdkCallback for it.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle hook runs after the Activity's own handling, except back.
		callback.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		callback.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		callback.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		callback.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		callback.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		callback.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		callback.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callback.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The adapter sees back first, because super.onBackPressed then finishes the activity.
		callback.onBackPressed();
		super.onBackPressed();
	}
}
