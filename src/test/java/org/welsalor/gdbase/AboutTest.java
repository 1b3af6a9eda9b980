// About (from the main screen's title) and "our apps".
package org.welsalor.gdbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.welsalor.fm.R;
import org.welsalor.fm.activity.MainActivity;
import org.welsalor.gdbase.activity.AboutActivity;
import org.welsalor.gdbase.activity.AppListActivity;

public class AboutTest extends GDTestBase {

	@Test
	public void mainTitleOpensAboutWithItsButtons() throws Exception {
		MainActivity main = start(MainActivity.class);
		// Child 0 of the action bar is the title. On the main screen it opens About.
		main.getGDActionBar().getChildAt(0).performClick();
		AboutActivity about = startNext(main, AboutActivity.class);

		// no offers: "recommend" is hidden; "our apps" is offered
		assertEquals(View.INVISIBLE, about.findViewById(R.id.recommend).getVisibility());
		assertEquals(View.VISIBLE, about.findViewById(R.id.downloadapp).getVisibility());
		// Feedback is clicked only to check that it runs. Nothing it starts is asserted.
		about.findViewById(R.id.feedbackBtn).performClick();

		// no market app: rating falls back to the web page
		about.findViewById(R.id.commentBtn).performClick();
		Intent rate = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("http://www.appchina.com/app/org.welsalor.fm/", rate.getDataString());

		// a screen that is not the main one keeps a plain title
		about.getGDActionBar().getChildAt(0).performClick();
		// Tapping About's title starts nothing.
		assertNull(shadowOf(about).getNextStartedActivity());

		about.findViewById(R.id.downloadapp).performClick();
		AppListActivity apps = startNext(about, AppListActivity.class);
		ListView list = apps.getListView();
		// The app list holds eight entries. The first row shows "App one".
		assertEquals(8, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("App one", ((TextView) row.findViewById(R.id.name)).getText().toString());

		// Tapping an app opens the same store page that rating uses.
		shadowOf(list).performItemClick(3);
		Intent store = shadowOf(apps).getNextStartedActivity();
		assertEquals("http://www.appchina.com/app/org.welsalor.fm/", store.getDataString());
	}
}
