/*
 * Form for the security question and answer, prefilled from Config, that saves both back to Config
 * on submit. The "_init_" extra marks first-time setup, which changes the title and submit label
 * and skips the answer check.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.os.Bundle;

import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.input.EditInput;
import org.welsalor.base.other.QuestionInput;

public class ChangeSecurityQuestionWrapper extends EditableActivityWrapper {
    private EditInput mQuestionInput;
    private EditInput mAnswerInput;
    private boolean mInit;
    
    public ChangeSecurityQuestionWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String question;
        // Falls back to the first built-in question when Config holds none.
        if (Config.me().getSecurityQuestion() != null)
            question = Config.me().getSecurityQuestion();
        else
            question = getString(R.string.question_1);
        mQuestionInput = new QuestionInput(getActivity(),
                R.string.question, question, true, false);
        // QuestionInput is constructed directly rather than through createEditInput, so it is
        // passed to onInputAdd here.
        onInputAdd(mQuestionInput);
        mAnswerInput = createEditInput(R.string.answer, Config.me().getSecurityAnswer(), true, true);
        mInit = getIntent().getBooleanExtra("_init_", false);
        mAnswerInput.showIME();
    }
    
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(mInit ? R.string.init_security : R.string.change_security_question);
    }
    
    @Override
    public int getSubmitText() {
        return mInit ? R.string.finish : R.string.ok;
    }
    
    @Override
    protected int validateInput() {
        if (mQuestionInput.isInvalid())
            return R.string.please_input_question;
        // In setup mode the answer check is skipped, so only the question has to be valid.
        if (!mInit) {
            if (mAnswerInput.isInvalid())
                return R.string.please_input_answer;
        }
        return -1;
    }

    @Override
    protected void onSave() {
        // Both values are written even in setup mode, where the answer has not passed its check.
        Config.me().setSecurityAnswer(mAnswerInput.getValue());
        Config.me().setSecurityQuestion(mQuestionInput.getValue());
    }

}
