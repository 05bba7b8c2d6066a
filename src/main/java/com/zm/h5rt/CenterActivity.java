package com.zm.h5rt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.yszm.sy.hm.jh.R;
import com.zm.h5rt.utils.UpdateUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterActivity extends Activity {

	private final static String TAG = CenterActivity.class.getSimpleName();
	private final static String PTAG_SCRORI = "SCRORI";
	private final static String PTAG_URL = "URL";
	private Context mContext;
	private WebView mWebView;
	private ProgressBar pb;
	/**
	 * Set only by start and never cleared in this class; once it is true, back on the first page
	 * closes the Activity at once instead of asking for a second press.
	 */
	private static boolean isFromSdk = false;
	private String url = null;
	private final static String MESSAGEPRESTR = "zmsoeasy://";
	/**
	 * Time of the last back press that showed the exit hint, used for the two-second double-press
	 * rule.
	 */
	long exitTime = 0;

	private void initWebView() {
		pb = findViewById(R.id.progressbar);
		mWebView = findViewById(R.id.zm_webview);

		final WebSettings webSettings = mWebView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setGeolocationEnabled(true);

		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.getSettings().setDomStorageEnabled(true);
		// App cache limited to 8 MB (1024 * 1024 * 8 bytes) and kept in the app's cache directory.
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		final WebChromeClient wcc = new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// alerts prefixed with MESSAGEPRESTR carry the game launch parameters
				if (message != null && !TextUtils.isEmpty(message) && message.startsWith(MESSAGEPRESTR)) {
					// Confirming closes the JS alert so the page script can go on; returning true
					// stops the WebView from showing its own dialog.
					result.confirm();
					String pstr = message.substring(MESSAGEPRESTR.length());
					if(TextUtils.isEmpty(pstr)) {
						Toast.makeText(mContext, "游戏异常", Toast.LENGTH_LONG).show();
					}else {
						jumpToGameRunner(pstr);		
					}
					return true;		
				}else {
					return super.onJsAlert(view, url, message, result);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.e(TAG, "progress_:" + newProgress);
				pb.setProgress(newProgress);
				// The bar hides once loading reaches 100 and shows again for any later load.
				if (newProgress >= 100) {
					pb.setVisibility(View.GONE);
				} else {
					pb.setVisibility(View.VISIBLE);
				}
			}

		};
		mWebView.setWebChromeClient(wcc);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				Log.e(TAG, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.e(TAG, "pagefinished =============");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// These links are opened by another app through ACTION_VIEW; if starting it
					// throws, true is still returned so the WebView does not try to load the link
					// itself.
					if (url.startsWith("weixin://")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

						startActivity(intent);
						return true;

					}
				} catch (Exception e) {
					return true;
				}

				return super.shouldOverrideUrlLoading(view, url);
			}

		});

		mWebView.loadUrl(url);
	}

	private void jumpToGameRunner(String resStr) {
	try {
		// Expects {"g":{"icon":...,"appname":...}}; a missing g or icon shows the error toast, and
		// a missing appname throws and ends the same way.
		JSONObject pObj = new JSONObject(resStr);
		if(pObj.has("g") && !pObj.isNull("g")) {
			JSONObject gObj = pObj.getJSONObject("g");
			if(gObj.has("icon") && !gObj.isNull("icon")) {
				final String icon = gObj.getString("icon");
				final String gName = gObj.getString("appname");
				if(!TextUtils.isEmpty(icon) && icon.startsWith("http")) {
					/**
					 * 启用下载显示游戏图标
					 */
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The file name comes from the app name's hash without a minus sign,
							// e.g. hashCode -123 gives "123.png", so each game keeps one cached
							// icon.
							String iconFileName = String.valueOf(gName.hashCode()).replace("-", "") + ".png";
							File file = new File(mContext.getFilesDir().getAbsolutePath() + "/splashimgs");
							
							/**通过验证判断是否删除*/
							if (!file.exists() || file.isDirectory()) {
								file.deleteOnExit();
								file.mkdirs();
							}
							final String iconDirPath = file.getAbsolutePath() + File.separator;
							file = new File(iconDirPath + iconFileName);

							boolean isDownSucc = false;
							// trycount counts down from 2, giving at most three attempts; the loop
							// is skipped when the icon is already saved.
							int trycount = 2;
							if (!file.exists() || file.isDirectory()) {
								// up to three attempts
								while (trycount >= 0 && !isDownSucc) {
									isDownSucc = UpdateUtil.download(icon, iconDirPath, iconFileName);
									trycount--;
								}
							}
							
							// True when a download worked or none was needed (trycount still 2);
							// after three failures trycount is -1 and the error toast shows.
							if(isDownSucc || trycount >= 0) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										try {
											// g gets the local icon path and is then stored as a
											// JSON string, not an object, in the text passed to
											// GameRunnerActivity.
											gObj.put("icon", iconDirPath + iconFileName);
											pObj.put("g", gObj.toString());
											GameRunnerActivity.start(mContext, pObj.toString());
										}catch(JSONException e) {
											e.printStackTrace();
											showGameErr();
										}
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										showGameErr();
									}
								});
							}
						}
					}).start();						
				}else {
					// Icons that are empty or not http start the game at once with an empty icon,
					// in the same string form.
					gObj.put("icon", "");
					pObj.put("g", gObj.toString());
					GameRunnerActivity.start(mContext, pObj.toString());
				}
				return ;
			}
		}
		
		showGameErr();
	}catch(JSONException e) {
		e.printStackTrace();
		showGameErr();
	}	
	}
	
	private void showGameErr() {
		Toast.makeText(mContext, "游戏异常", Toast.LENGTH_LONG).show();
	}
	

	public static void start(Context context, String url) {
		// Set before the URL check, so even a call that only shows the toast changes the back key
		// behaviour.
		isFromSdk = true;
		Intent intent = new Intent(context, CenterActivity.class);
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(context, "启动异常", Toast.LENGTH_LONG).show();
		} else {
			intent.putExtra(PTAG_URL, url);
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;

		Intent inIntent = getIntent();
		url = inIntent.getStringExtra(PTAG_URL);
		if(TextUtils.isEmpty(url)) 
			url = "http://h5.example/?sys=android&zmext=&p=51ring";
		
		// The URL is read before super.onCreate, and requestWindowFeature above must come before
		// setContentView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center);
		initWebView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		// Back first steps through WebView history; on the first page outside the SDK flow, a
		// press more than 2000 ms after the last hint shows the hint again, and a second press
		// within 2000 ms finishes the Activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mWebView != null) && mWebView.canGoBack()) {
			mWebView.goBack();
		} else if ((System.currentTimeMillis() - exitTime) > 2000 && !isFromSdk) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}

		return true;
	}
}
