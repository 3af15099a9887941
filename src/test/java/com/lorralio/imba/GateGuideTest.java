/*
 * Drives the learning guide screens, the menu list and the asset pages under Robolectric. Each
 * test starts from the application GateLoginTest.reset returns, starts a screen through
 * Phone.start or Robolectric, clicks its views and then checks three things: what the screen
 * shows, the account preferences, and the intents it asks for, read one at a time through
 * nextIntent. The guide test sets LorralioActivity.mHashMap between its two halves, and the close
 * and back buttons behave differently depending on it. The menu test turns a JSON list into rows
 * and clicks each one to capture its intent. It then starts those intents, resolving activity
 * aliases itself, and reads what their web views loaded.
 */
package com.lorralio.imba;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.HashMap;

import com.lorralio.host.Phone;
import com.lorralio.imba.common.GetXmlParserMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.lorralio.imba.GateLoginTest.account;
import static com.lorralio.imba.GateLoginTest.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The learning guide (GuideHome, GuideCont with MyViewFlipper) and the asset pages (Menu, HelpDesk, Info). */
@RunWith(RobolectricTestRunner.class)
public class GateGuideTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		// Refreshed before every test; the tests build their intents against this application and
		// read its started activities.
		app = GateLoginTest.reset();
	}

	/**
	 * Started afresh each time it is called; the first test opens it twice, once for each mode it
	 * checks.
	 */
	Activity guideHome() throws Exception {
		return Phone.start(new Intent(app, GuideHome.class));
	}

	@Test
	public void guideHomePagesAndKeepsDontShowAgain() throws Exception {
		Activity guide = guideHome();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		// Phone layout: six pages, against the five the xlarge-qualified test expects.
		assertEquals(6, pager.getAdapter().getCount());
		pager.setCurrentItem(5);
		assertEquals(5, pager.getCurrentItem());
		// Two presses here followed by close leave checkGuide stored true, while the single press
		// followed by back in the second half leaves it false; both outcomes are pinned.
		guide.findViewById(R.id.ibGuideSee).performClick();
		guide.findViewById(R.id.ibGuideSee).performClick();
		// A map parsed from a lesson manifest puts the guide in lesson mode, where closing it
		// finishes the guide and returns to the lesson.
		LorralioActivity.mHashMap = GetXmlParserMap.getXmlParseMapInfo("http://m.academy.example/PV2027/docs/01/manifest.xml");
		guide.findViewById(R.id.ibGuideClose).performClick();
		assertTrue(account().getBoolean("checkGuide", false));
		assertTrue("lesson mode: back to the lesson", guide.isFinishing());

		// An empty map means lesson list mode: back keeps the guide running and starts loading the
		// lesson instead.
		LorralioActivity.mHashMap = new HashMap();
		// Clears dialogs recorded during the first half so the loading check below can only be met
		// by the second guide.
		ShadowDialog.reset();
		guide = guideHome();
		guide.findViewById(R.id.ibGuideSee).performClick();
		guide.onBackPressed();
		assertEquals(false, account().getBoolean("checkGuide", true));
		assertTrue("lesson list mode: the lesson is opened", Phone.until(GateLoginTest::loading, 5000));
		assertFalse(guide.isFinishing());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void guideHomeOnTabletsHasFivePages() throws Exception {
		assertEquals(5, ((ViewPager) guideHome().findViewById(R.id.vp_guide)).getAdapter().getCount());
	}

	@Test
	public void guideContPagesThroughItsImages() throws Exception {
		Activity guide = Phone.start(new Intent(app, GuideCont.class));
		TextView title = (TextView) guide.findViewById(R.id.tvTitle);
		View left = guide.findViewById(R.id.btn_arrowLeft), right = guide.findViewById(R.id.btn_arrowRight);
		MyViewFlipper flipper = (MyViewFlipper) guide.findViewById(R.id.flipper);
		assertEquals("학습기능 안내 (1/5)", title.getText().toString());
		assertEquals(View.GONE, left.getVisibility());
		// Five presses are one more than the four needed to get from 1/5 to 5/5; the title still
		// reads 5/5, so pressing past the end stays on the last page.
		for (int i = 0; i < 5; i++) right.performClick();
		assertEquals("학습기능 안내 (5/5)", title.getText().toString());
		assertEquals(View.GONE, right.getVisibility());
		assertEquals(View.VISIBLE, left.getVisibility());
		// The flipper's child index is not the page number: it is 1 on page 5 and 0 after one step
		// back to page 4.
		assertEquals(1, flipper.getDisplayedChild());
		assertNotNull(((ImageView) guide.findViewById(R.id.iv_flipper_02)).getDrawable());
		left.performClick();
		assertEquals("학습기능 안내 (4/5)", title.getText().toString());
		assertEquals(0, flipper.getDisplayedChild());

		((GuideCont) guide).goGuideHome(null);
		assertEquals(GuideHome.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	/** Starts an activity the app asked for by an activity-alias name, as the phone resolves it. */
	Activity startAlias(Intent intent) throws Exception {
		// The intent names an activity alias, which is no class; the package manager's
		// targetActivity gives the class to build.
		ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
		return Robolectric.buildActivity(Class.forName(info.targetActivity).asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * One menu entry as the Menu screen reads it; the description is derived from the title, for
	 * example "OPIc" gives "OPIc 안내".
	 */
	static JSONObject row(String icon, String title, String activity) throws Exception {
		return new JSONObject().put("icon", icon).put("title", title).put("desc", title + " 안내").put("activity", activity).put("jsonItem", "");
	}

	/** TabHost records its tabs (tab_0, tab_1, ...) without building them. */
	static int tabCount(Activity info) {
		// Counts tags from tab_0 upward and stops at the first one missing, so a gap in the
		// numbering would end the count early.
		int n = 0;
		while (shadowOf((TabHost) info.findViewById(android.R.id.tabhost)).getSpecByTag("tab_" + n) != null) n++;
		return n;
	}

	static String tabUrl(Activity info, int tab) {
		// Finds the tab's WebView by the id name "view" plus the tab number, for example view2 for
		// tab 2.
		return shadowOf((WebView) info.findViewById(info.getResources().getIdentifier("view" + tab, "id", info.getPackageName()))).getLastLoadedUrl();
	}

	@Test
	public void menuRowsOpenHelpDeskAndInfoTabs() throws Exception {
		JSONObject item = new JSONObject().put("list", new JSONArray().put(row("ibullet", "학습 도우미", "HelpDesk"))
				.put(row("icon_m_opic_int", "OPIc", "OPIcInfo")).put(row("icon_m_fn_afpk_int", "AFPK", "FnAFPKInfo")));
		Activity menu = Phone.start(new Intent(app, Menu.class).putExtra("jsonItem", item.toString()));
		ListView list = (ListView) menu.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		// Each row's intent is taken right after its click, so opened[i] belongs to row i and none
		// are left queued.
		Intent[] opened = new Intent[3];
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			list.performItemClick(row, i, i);
			opened[i] = nextIntent();
		}
		// A null convertView makes the adapter build a fresh row rather than reuse one.
		assertEquals("OPIc", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title_TextView)).getText().toString());

		Activity help = Phone.start(opened[0]);
		assertTrue(help instanceof HelpDesk);
		assertEquals("file:///android_asset/helpdesk.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());

		Activity opic = startAlias(opened[1]);
		assertTrue(opic instanceof Info);
		assertEquals(3, tabCount(opic));
		assertEquals("file:///android_asset/opic_compnay.html", tabUrl(opic, 2));

		Activity afpk = startAlias(opened[2]);
		assertEquals(2, tabCount(afpk));
		assertEquals("file:///android_asset/afpk_introduce.html", tabUrl(afpk, 0));
		assertEquals("http://m.academy.example/main/fnScheduleView.crd?type=afpk", tabUrl(afpk, 1));
	}
}
