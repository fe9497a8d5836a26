/*
 * Home tab that shows a hybrid web page and decides which links stay inside the WebView. initView
 * attaches a page listener that shows the loading view while a page loads and shows or hides the
 * activity's tab bar by URL. The same listener sends booking links to the native order editor and
 * reloads index links with an app marker. It then turns on database and DOM storage and loads the
 * start page. IndexActivity calls onBack on the back key, so web history is walked before the app
 * exits.
 */
package com.pelretec.degree.activity.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleFragment;
import com.pelretec.degree.activity.index.IndexActivity;
import com.pelretec.degree.activity.order.EditOrderActivity;
import com.pelretec.degree.common.ui.widget.HybridWebView;

public class HomeFragment extends TitleFragment implements IndexActivity.TabOnBackListener{
	private HybridWebView webView;

	@Override
	protected void initView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		webView = (HybridWebView) rootView.findViewById(R.id.home_webview);
		final View loadingView = rootView.findViewById(R.id.common_loading_root);
		webView.setPageStatusListener(new HybridWebView.PageStatusAdapter(){
			@Override
			public void onPageFinished(WebView view, String url){
				loadingView.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				loadingView.setVisibility(View.VISIBLE);

				// The tab bar is visible only on index pages or the app start page and hidden on
				// every other page, including when the URL is empty.
				if (!TextUtils.isEmpty(url) && (url.contains("index.html") || url.contains("https://m.app.example/?sources=app"))) {
					getActivity().findViewById(android.R.id.tabhost).setVisibility(View.VISIBLE);
				} else {
					getActivity().findViewById(android.R.id.tabhost).setVisibility(View.GONE);
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				boolean isHandle = false;
				// Booking links open the native order editor with the pid query value, so
				// ".../booking.html?pid=12" passes "12". Returning true keeps the WebView from
				// loading the link itself.
				if (url.contains("booking.html")) {
					startActivity(EditOrderActivity.createIntent(getActivity(), parsePid(url)));
					isHandle = true;
				} else if(url.contains("index.html")){
					// The separator depends on whether a query is already present: "a/index.html"
					// becomes "a/index.html?sources=app", and "a/index.html?x=1" becomes
					// "a/index.html?x=1&sources=app".
					if(url.contains("?")){
						webView.loadUrl(url + "&sources=app");
					} else {
						webView.loadUrl(url + "?sources=app");
					}
					isHandle = true;
				}

				return isHandle;
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setDatabaseEnabled(true);
		// Uses a directory private to the app as the WebView database location.
		String databasePath = getActivity().getDir("webview_db", Context.MODE_PRIVATE).
			getPath();
		settings.setDatabasePath(databasePath);
		settings.setDomStorageEnabled(true);

		webView.loadUrl("https://m.app.example/?sources=app");
	}

	private String parsePid(String url) {
		// Returns null when the URL has no pid parameter.
		return Uri.parse(url).getQueryParameter("pid");
	}

	@Override
	protected int getMainLayoutId(){
		return R.layout.index_fragment_home;
	}


	@Override
	public boolean onBack(){
		boolean isOnBack = false;
		// Returns true only when the WebView had history to step back into. False lets
		// IndexActivity run its exit logic.
		if(webView.canGoBack()){
			webView.goBack();
			isOnBack = true;
		}
		return isOnBack;
	}
}
