package org.welsalor.fmbase;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.welsalor.fm.FmTestBase;
import org.welsalor.fm.activity.DirectoryBrowser;
import org.welsalor.fm.activity.MainActivity;
import org.welsalor.fmbase.activity.FileBrowser;

/**
 * What the file screens' tests share: the left window as the launcher starts it, the user's taps
 * (rows, context menu items, command bar buttons, dialog buttons), and running the worker
 * (FileMan, FileCompressor) a window starts, then handing its result back to the window.
 */
@Config(shadows = PlatformDialogs.class)
public abstract class FileTestBase extends FmTestBase {
	protected MainActivity main;
	/**
	 * Each started activity keeps its controller, so workers, results and recreation can drive its
	 * lifecycle.
	 */
	private Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	@Before
	public void clearClipBoard() {
		// The clipboard is one shared instance that outlives a test, so each test starts with it
		// empty.
		FileClipBoard.getInstance().clear();
	}

	protected DirectoryBrowser left() throws Exception {
		main = launch(new Intent(Intent.ACTION_MAIN));
		DirectoryBrowser window = open("left");
		// The listing is loaded after setup, so the adapter is waited for.
		waitFor(() -> window.mFileList.getAdapter() != null);
		return window;
	}

	/** Starts the window of the launcher's tab with the Intent the tab holds. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(String tag) throws Exception {
		if (main == null) {
			main = launch(new Intent(Intent.ACTION_MAIN));
		}
		Intent intent = tab(main, tag).getContentAsIntent();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The window made anew from its saved state, as after a rotation. */
	protected Activity recreate(Activity window) {
		// The new instance replaces the old one as the key.
		ActivityController<?> controller = controllers.remove(window).recreate();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets threads and posted work run until the condition holds (5 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 250 rounds of 20 ms are 5 s; the main looper runs each round so work posted from other
		// threads lands.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Thread.sleep(20);
			idle();
		}
		// One last check, so a timeout fails with a message instead of passing.
		assertTrue("timed out", condition.call());
	}

	protected View row(FileBrowser window, String name) {
		ListView list = window.mFileList;
		// getChildAt counts visible rows only, so a row scrolled out of view gives null.
		return list.getChildAt(rowOf(list, name) - list.getFirstVisiblePosition());
	}

	/** A tap on a row, in browse or edit mode. */
	protected void click(FileBrowser window, String name) {
		int pos = rowOf(window.mFileList, name);
		window.mFileList.performItemClick(row(window, name), pos, pos);
		idle();
	}

	/** A long press on a row, then the context menu item with this label. */
	protected void menu(FileBrowser window, String name, int label) {
		menu(row(window, name), label);
	}

	protected static void menu(View view, int label) {
		view.performLongClick();
		// The long press's context menu is looked up as the latest AlertDialog, its items
		// MenuItems.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = shadowOf(menu).getAdapter();
		String title = view.getContext().getString(label);
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getTitle().equals(title)) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		fail("no menu item " + title);
	}

	protected Button command(Activity window, int label) {
		ViewGroup bar = window.findViewById(R.id.commandBar);
		// A hidden bar yields no buttons, so a command not shown gives null.
		for (int i = 0; bar.isShown() && i < bar.getChildCount(); i++) {
			Button b = bar.getChildAt(i).findViewById(R.id.textButton);
			if (b.getText().toString().equals(window.getString(label))) {
				return b;
			}
		}
		return null;
	}

	/** A tap on the command bar's button with this label. */
	protected void tap(Activity window, int label) {
		Button b = command(window, label);
		if (b == null) {
			fail("no command " + window.getString(label));
		}
		b.performClick();
		idle();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** A tap on a button (AlertDialog.BUTTON_POSITIVE...) of the dialog shown last. */
	protected static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Types into the name dialog shown last and presses OK. */
	protected static void enter(String name) {
		EditText edit = dialog().findViewById(R.id.filename_edit);
		edit.setText(name);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Starts the worker the window asked for, as the system would: the window pauses. */
	protected Activity worker(FileBrowser window) throws Exception {
		// Peeked, not taken: the request stays queued for result().
		ShadowActivity.IntentForResult request = shadowOf(window).peekNextStartedActivityForResult();
		// The window is paused before the worker starts, as when the system opens another screen.
		controllers.get(window).pause();
		Class<?> cls = Class.forName(request.intent.getComponent().getClassName());
		ActivityController<?> worker = Robolectric.buildActivity(cls.asSubclass(Activity.class), request.intent).setup();
		controllers.put(worker.get(), worker);
		return worker.get();
	}

	/** The screen is left for another app, then brought back. */
	protected void leaveAndReturn(Activity screen) {
		controllers.get(screen).pause().stop().restart().start().resume();
		idle();
	}

	/** Waits until the worker finishes, then gives its result to the window. */
	protected void result(FileBrowser window, Activity worker) throws Exception {
		waitFor(worker::isFinishing);
		// Taking the request removes it, so the next worker is read afresh.
		ShadowActivity.IntentForResult request = shadowOf(window).getNextStartedActivityForResult();
		shadowOf(window).receiveResult(request.intent, shadowOf(worker).getResultCode(),
				shadowOf(worker).getResultIntent());
		// The window resumes only after it got the result, as on return from the worker.
		controllers.get(window).resume();
		idle();
	}

	/** Runs the worker the window asked for to its end. */
	protected Activity work(FileBrowser window) throws Exception {
		Activity worker = worker(window);
		result(window, worker);
		return worker;
	}

	protected static File write(File file, String content) throws IOException {
		// Parent folders are made first, so nested paths like "s/z.txt" can be written.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes("UTF-8"));
		}
		return file;
	}

	protected static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
