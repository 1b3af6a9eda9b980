// Shared set-up of the gdbase screen tests: external storage in a temporary folder, starting a
// screen, pressing its action-bar items and dialog buttons, and a framework database.
package org.welsalor.gdbase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import greendroid.app.GDActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.welsalor.base.dao.BaseDao;

@RunWith(RobolectricTestRunner.class)
public abstract class GDTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A fresh folder per test, set as external storage. It is removed with the temporary folder.
	 */
	protected File sd;

	@Before
	public void setUpStorage() throws Exception {
		sd = tmp.newFolder("sd");
		// Every file the screens write under external storage stays inside this test's folder.
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	/** Starts the screen that the given activity asked for last. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> cls) throws Exception {
		// Each call takes the next started intent off the queue. If the activity started nothing,
		// next is null and the next line fails with a NullPointerException instead of an
		// assertion.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return start(cls, next);
	}

	protected static void idle() {
		// Runs the tasks queued on the main looper, so work that clicks and dialogs post is done
		// before checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void clickBar(Activity a, int position) {
		((GDActivity) a).getGDActionBar().getItem(position).getItemView().performClick();
		idle();
	}

	protected static AlertDialog dialog() {
		// A dialog that is not an AlertDialog fails here with a ClassCastException.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static void press(int button) {
		// getButton returns null for a button the dialog does not have.
		dialog().getButton(button).performClick();
		idle();
	}

	/** The views of a class on a screen, in layout order. */
	protected static <T> List<T> views(Activity a, Class<T> cls) {
		return views(a.getWindow().getDecorView(), cls);
	}

	protected static <T> List<T> views(View root, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		collect(root, cls, out);
		return out;
	}

	protected static List<EditText> edits(Activity a) {
		return views(a, EditText.class);
	}

	/**
	 * Parent before children, depth first: the order the views sit in the layout.
	 */
	private static <T> void collect(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v))
			out.add(cls.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), cls, out);
	}

	/** Taps a select row and picks an entry of its choice dialog. */
	protected static void choose(View input, int which) {
		input.performClick();
		idle();
		// which is the 0-based position in the choice list.
		shadowOf(dialog().getListView()).performItemClick(which);
		idle();
	}

	/** The position of the list row whose text view shows the text. */
	protected static int row(ListView list, int textId, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds a fresh row, so rows not laid out on screen can be found
			// too.
			View v = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) v.findViewById(textId)).getText().toString()))
				return i;
		}
		throw new AssertionError("no row " + text);
	}

	/** Waits for work on a background thread that posts back to the main thread. */
	protected static void await(Callable<Boolean> done) throws Exception {
		// Five-second deadline by wall clock.
		long end = System.currentTimeMillis() + 5000;
		// The condition is checked before the first sleep, so work already done returns at once.
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
			// Background work posts its result to the main thread, which only runs while the
			// looper is idled.
			idle();
		}
	}

	/**
	 * The database of a framework app that uses the date picker, alarms, ringtones, categories and
	 * the log: its createTablese picks the framework's tables (the file manager's picks none).
	 */
	protected static void useFrameworkDb() {
		// The constructor assigns the inherited instance before init runs.
		FrameworkDao dao = new FrameworkDao();
		dao.init(app(), false);
	}

	static class FrameworkDao extends BaseDao {
		FrameworkDao() {
			instance = this;
		}

		@Override
		protected String getTableName() {
			// No table of its own. The tables come from createTablese below.
			return null;
		}

		@Override
		public String getDbName() {
			return "framework.db";
		}

		@Override
		protected void internalInit(Context context, boolean importMode) {
			// Version 1 with an empty upgradeTable. Raising the version would run no migration.
			dbHelper = new DatabaseHelper(context, getDbName(), 1, false) {
				@Override
				protected void createTablese(SQLiteDatabase db) {
					createRingtoneTable(db);
					createAlarmTable(db);
					createDateimeTable(db);
					createCategoryTable(db);
					createLogTable(db);
					createLogFilterTable(db);
				}

				@Override
				protected void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
	}
}
