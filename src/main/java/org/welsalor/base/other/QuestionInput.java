package org.welsalor.base.other;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.R;
import org.welsalor.base.input.EditInput;

/**
 * Security question row: a text field for a question of one's own, plus a button that fills it
 * with one of the preset questions.
 */
public class QuestionInput extends EditInput {

	public QuestionInput(final Activity activity, int labelRes, String value, boolean singleLine,
			boolean isLast) {
		// The label resource becomes text here, as this constructor is given a string.
		super(activity, activity.getString(labelRes), value, singleLine, isLast);
		Button select = createButton(activity, R.string.select_question);
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHelper.me().showItemsDialog(activity, R.string.question_list,
						R.array.security_question_list, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog is closed before the field changes.
								dialog.dismiss();
								// which indexes the same array the dialog lists, so both must name
								// R.array.security_question_list.
								setValue(getResources().getStringArray(
										R.array.security_question_list)[which]);
							}
						});
			}
		});
		addButton(select, mRow);
	}
}
