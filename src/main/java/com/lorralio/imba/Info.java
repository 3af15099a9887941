/*
 * Fills a TabHost with web pages and chooses the set of tabs by the running activity's local class
 * name. Each choice adds JSON entries holding a tab label, an icon resource name and a URL. The
 * loop then builds one tab per entry, binds it to a WebView found by the id name view0, view1 and
 * so on, and loads the URL. Bundled pages come from app assets, while schedule pages are fetched
 * from LorralioApplication.host and show a progress dialog until they load.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Info extends LorralioActivityGroup {

	/**
	 * Tab entries in display order; it stays empty for any class name not matched below, and then
	 * no tabs are added.
	 */
	ArrayList<JSONObject> reviewScreenList = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView title = (TextView) findViewById(R.id.top_title_TextView);
		title.setText(this.getViewTitle());

		try {
			if (this.getLocalClassName().equals("OPIcInfo")) {
				// org.json accepts these unquoted keys; indicator_text is stored, but the loop
				// below reads only indicator_icon and url.
				reviewScreenList.add(new JSONObject("{indicator_text:\"OPIc 소개\",indicator_icon:\"icon_m_opic_int\",url:\"file:///android_asset/opic_introduce.html\"}"));
				reviewScreenList.add(new JSONObject("{indicator_text:\"시험응시안내\",indicator_icon:\"icon_m_opic_inf\",url:\"file:///android_asset/opic_information.html\"}"));
				reviewScreenList.add(new JSONObject("{indicator_text:\"OPIc 활용기업\",indicator_icon:\"icon_m_opic_com\",url:\"file:///android_asset/opic_compnay.html\"}"));
			} else if (this.getLocalClassName().equals("OPIcTeleInfo")) {
				reviewScreenList.add(new JSONObject("{indicator_text:\"전화영어 소개\",indicator_icon:\"icon_m_opic_tel_inf\",url:\"file:///android_asset/opic_tel_introduce.html\"}"));
				reviewScreenList.add(new JSONObject("{indicator_text:\"전화영어 프로그램\",indicator_icon:\"icon_m_opic_tel_pro\",url:\"file:///android_asset/opic_tel_program.html\"}"));
			} else if (this.getLocalClassName().equals("FnAFPKInfo")) {
				reviewScreenList.add(new JSONObject("{indicator_text:\"AFPK 소개\",indicator_icon:\"icon_m_fn_afpk_int\",url:\"file:///android_asset/afpk_introduce.html\"}"));
				reviewScreenList.add(new JSONObject("{indicator_text:\"시험일정안내\",indicator_icon:\"icon_m_fn_afpk_inf\",url:\"http://" + LorralioApplication.host + "/main/fnScheduleView.crd?type=afpk\"}"));
			} else if (this.getLocalClassName().equals("FnCFPInfo")) {
				reviewScreenList.add(new JSONObject("{indicator_text:\"CFP 소개\",indicator_icon:\"icon_m_fn_cfp_int\",url:\"file:///android_asset/cfp_introduce.html\"}"));
				reviewScreenList.add(new JSONObject("{indicator_text:\"시험일정안내\",indicator_icon:\"icon_m_fn_cfp_inf\",url:\"http://" + LorralioApplication.host + "/main/fnScheduleView.crd?type=cfp\"}"));
			}

			final TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
			// A TabHost inside an activity group needs the group's LocalActivityManager passed to
			// setup before tabs are added.
			mTabHost.setup(this.getLocalActivityManager());

			int sc = reviewScreenList.size();
			JSONObject review;
			int viewId;

			for (int i = 0; i < sc; i++) {
				review = reviewScreenList.get(i);
				// Resolves the content view by name, so the layout must define view0 up to one
				// less than the number of entries, which is at most three here.
				viewId = getResources().getIdentifier("view" + i, "id", getPackageName());
				
				LayoutInflater mainInflater = LayoutInflater.from(this);
				View tabIndicatorView = mainInflater.inflate(R.layout.tab_indicator, null);
				tabIndicatorView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator_bg_blue));
				
				ImageView iconImageView = (ImageView)tabIndicatorView.findViewById(R.id.icon_ImageView);
				// Icon names are looked up as drawables at run time, so each indicator_icon must
				// match a drawable resource name.
				iconImageView.setImageResource(getResources().getIdentifier(review.getString("indicator_icon"), "drawable", getPackageName()));
				
				TabHost.TabSpec spec = mTabHost.newTabSpec("tab_" + i).setIndicator(tabIndicatorView).setContent(viewId);
				
				mTabHost.addTab(spec);

				WebView webview = (WebView) findViewById(viewId);
				// 기본 확대.축소 를 사용하지 않음
				WebSettings webSettings = webview.getSettings();
				webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
				webSettings.setSupportZoom(false);
				
				webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

				webview.loadUrl(review.getString("url"));

				// Remote pages show a progress dialog until loading finishes
				if (review.getString("url").startsWith("http")) {
					// One dialog is created per remote tab, and the client set on that tab's
					// WebView dismisses it in onPageFinished.
					final ProgressDialog progressDialog = ProgressDialog.show(this, "", "연결중입니다.");
					webview.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							progressDialog.dismiss();
						}
					});
				}
			}
		} catch (JSONException e) {
			// An entry that fails to parse or read stops the building of tabs; tabs added before
			// it remain on screen.
			e.printStackTrace();
		}

	}

}
