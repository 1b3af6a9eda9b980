/*
 * Starts the app's launcher activity under Robolectric with native graphics, over a real folder,
 * and shows what a phone would. It builds only the current tab's activity. It adds tab labels and
 * that window's decor into the launcher by hand, then waits for the folder listing. Finally it
 * lays the screen out at the display size, prints every visible text in view tree order, and
 * writes a PNG.
 */
package org.welsalor.fm;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test (surefire's default includes don't match it): runs the file manager as a
 * phone would, with external storage at -Dstart.dir (default: a sample folder it makes), prints
 * the screen's text and draws it to target/start.png.
 * mvn -B test -Dtest=Start [-Dstart.dir=/some/folder]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@BeforeClass
	public static void storage() throws IOException {
		// An empty property selects the sample folder.
		String dir = System.getProperty("start.dir", "");
		// Relative paths resolve against the working directory.
		File root = new File(dir.isEmpty() ? "target/start-sample" : dir).getAbsoluteFile();
		// The sample is made only when no folder is given, and a given folder is only read, never
		// written.
		if (dir.isEmpty()) {
			for (String d : new String[] {"Music", "Pictures", "Documents", "Download"}) {
				new File(root, d).mkdirs();
			}
			for (String f : new String[] {"Documents/notes.txt", "Music/song.mp3", "Pictures/photo.png", "readme.txt"}) {
				// Opening and closing an output stream leaves an empty file, and on a rerun it
				// truncates any existing one to zero bytes.
				new FileOutputStream(new File(root, f)).close();
			}
		}
		// set before the application starts, as a phone's storage is
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void start() throws Exception {
		// The launcher class is resolved from the manifest rather than named here.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity launcher = Robolectric.buildActivity(cls, main).setup().get();

		// Robolectric's TabHost neither starts a tab's activity nor shows tab indicators: do both,
		// as the real TabHost would (the window's decor goes into the tab content).
		TabHost tabHost = ((TabActivity) launcher).getTabHost();
		// Only the current tab's activity is built.
		TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(tabHost)).getCurrentTabSpec();
		Intent tabIntent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		Activity window = Robolectric.buildActivity(Class.forName(tabIntent.getComponent().getClassName())
				.asSubclass(Activity.class), tabIntent).create().start().postCreate(null).resume().get();
		TabWidget tabs = launcher.findViewById(android.R.id.tabs);
		// The spec list is a private field, read by reflection, and one label is made per spec in
		// tab order.
		for (TabHost.TabSpec s : ReflectionHelpers.<List<TabHost.TabSpec>>getField(Shadow.extract(tabHost), "tabSpecs")) {
			TextView label = new TextView(launcher);
			label.setText(((ShadowTabHost.ShadowTabSpec) Shadow.extract(s)).getIndicatorLabel());
			label.setGravity(Gravity.CENTER);
			label.setSingleLine();
			label.setTextSize(13);
			label.setPadding(0, 12, 0, 12);
			tabs.addView(label);
		}
		// This marks the indicator of the host's current tab as selected.
		tabs.setCurrentTab(tabHost.getCurrentTab());
		launcher.<ViewGroup>findViewById(android.R.id.tabcontent).addView(window.getWindow().getDecorView());

		// the folder is listed on a thread
		ListView list = window.findViewById(org.welsalor.fm.R.id.fileList);
		// This waits at most 100 passes of 50 ms, about 5 s, for the adapter to be set. A window
		// with no file list skips the wait.
		for (int i = 0; i < 100 && list != null && list.getAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One more idle delivers whatever was posted after the adapter was set.
		shadowOf(Looper.getMainLooper()).idle();

		View decor = launcher.getWindow().getDecorView();
		DisplayMetrics dm = launcher.getResources().getDisplayMetrics();
		// The decor is measured and laid out at exact display size so that printing and drawing
		// see real sizes.
		decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		StringBuilder text = new StringBuilder();
		print(decor, text);
		System.out.println("== " + launcher.getTitle() + " (" + cls.getName() + ", tab " + spec.getTag()
				+ ": " + window.getClass().getName() + ")\n" + text);

		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen drawn to " + png);
	}

	/**
	 * The view tree is walked depth first. An invisible view is skipped together with its whole
	 * subtree, and empty texts are left out.
	 */
	private static void print(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("  ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
