/*
 * Opens the change password screen over a saved password, finds its two text inputs by walking the
 * view tree, and checks what Back does with typed changes. backAndAnswer types both fields,
 * presses Back, expects the save_modified question and presses the given button. Config is a
 * shared singleton, so the password and login state the screen writes are read back through it.
 */
package org.welsalor.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welsalor.gdbase.activity.ChangePasswordActivity;

/** An editor screen's inputs and the "save changes?" question on Back (change password). */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	private ChangePasswordActivity screen;
	private List<EditText> fields = new ArrayList<EditText>();

	@Before
	public void setUp() {
		// setUp is called again in the middle of a test, so the inputs of the earlier screen must
		// go first.
		fields.clear();
		Config.me().setPassword("old1");
		// As the privacy settings start it once a password exists.
		Intent i = new Intent().putExtra("_init_", Config.me().getPassword() == null);
		screen = Robolectric.buildActivity(ChangePasswordActivity.class, i).setup().get();
		collect(screen.getContentView());
		assertEquals(2, fields.size());
	}

	/**
	 * Walks the tree depth first and adds EditTexts in layout order; fields.get(0) and get(1) rely
	 * on that order.
	 */
	private void collect(View v) {
		if (v instanceof EditText)
			fields.add((EditText) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i));
	}

	/** Types the two passwords, presses Back and answers the question with the given button. */
	private AlertDialog backAndAnswer(String p1, String p2, int button) {
		fields.get(0).setText(p1);
		fields.get(1).setText(p2);
		screen.onBackPressed();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.save_modified), shadowOf(d).getMessage().toString());
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void saveChangesOnBack() {
		backAndAnswer("new1", "new1", DialogInterface.BUTTON_POSITIVE);
		assertEquals("new1", Config.me().getPassword());
		assertTrue(Config.me().isLogin());
		assertEquals(screen.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	// Unchanged inputs leave at once; differing passwords are refused and the screen stays;
	// "don't save" leaves without saving.
	@Test
	public void backWithoutChangesOrSaving() {
		screen.onBackPressed();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(screen.isFinishing());
		// Builds a fresh screen over the old password for the remaining cases.
		setUp();

		backAndAnswer("new1", "new2", DialogInterface.BUTTON_POSITIVE);
		assertEquals(screen.getString(R.string.wrong_new_password), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// The refused screen is still open, so Back asks the question again.
		backAndAnswer("new1", "new1", DialogInterface.BUTTON_NEUTRAL);
		assertTrue(screen.isFinishing());
		assertEquals("old1", Config.me().getPassword());
	}
}
