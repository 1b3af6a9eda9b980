/*
 * Checks the answer to the stored security question and, when it matches, opens the
 * change-password screen. The question is shown as a disabled input, the answer input gets the
 * keyboard, and validateInput must pass before onSave starts the next screen.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.input.EditInput;

public class ForgetPasswordActivityWrapper extends EditableActivityWrapper {
	private EditInput mQuestionInput;
	private EditInput mAnswerInput;

	public ForgetPasswordActivityWrapper(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQuestionInput = createEditInput(R.string.question,
				Config.me().getSecurityQuestion());
		mQuestionInput.disable();
		mAnswerInput = createEditInput(R.string.answer, null, true, true);
		mAnswerInput.showIME();
	}

	@Override
	public int getSubmitText() {
		return R.string.ok;
	}

	@Override
	protected int validateInput() {
		// Returns the string resource id of the first problem; an empty answer is reported before
		// the comparison.
		if( mAnswerInput.isInvalid()) {
			return R.string.please_input_answer;
		}
		// Answers match without regard to case; a missing stored answer matches nothing.
		if( !mAnswerInput.getValue().equalsIgnoreCase(Config.me().getSecurityAnswer())) {
			return R.string.wrong_answer;
		}
		return super.validateInput();
	}

	@Override
	protected void onSave() {
		startActivity(new Intent(getActivity(), ActivityHelper.me()
				.getChangePasswordActivityClass()));
	}

}
