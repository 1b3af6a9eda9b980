/*
 * Password form with two entry fields and a show-password checkbox; on a valid submit it stores
 * the new password and marks the user as logged in. The boolean extra "_init_" switches it into
 * first-time setup. In that mode the title and submit label change, and after saving it opens the
 * subclass's security question screen with the same flag instead of showing a toast. Subclasses
 * only supply that screen's class.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.input.CheckboxInput;
import org.welsalor.base.input.EditInput;

public abstract class ChangePasswordActivityWrapper extends EditableActivityWrapper {
    private EditInput mPassword1Input;
    private EditInput mPassword2Input;
    private boolean mInit;
    
    public ChangePasswordActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPassword1Input = createEditInput(R.string.please_input_new_password, null);
        mPassword2Input = createEditInput(R.string.please_input_new_password_again, null);
        CheckboxInput showPasswordInput = createCheckboxInput(false, R.string.show_password, true);
        showPasswordInput.setListener(new CheckboxInput.OnCheckChangedListener() {

            @Override
            public void onCheckChanged(boolean newValue) {
                onPasswordCheckedChanged(newValue);
            }
        });
        // Read here in onCreate because onPostCreate and getSubmitText depend on it, and both run
        // later.
        mInit = getIntent().getBooleanExtra("_init_", false);
        mPassword1Input.showIME();
        // Masks both fields at the start; after that, the checkbox listener switches them.
        onPasswordCheckedChanged(false);
    }
    
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(mInit ? R.string.init_password : R.string.change_password);
    }
    
    @Override
    public int getSubmitText() {
        return mInit ? R.string.next_step : R.string.ok;
    }
    
    protected void onPasswordCheckedChanged(final boolean newValue) {
        // true shows plain text and false masks it; both fields always switch together.
        mPassword1Input.setInputType(newValue
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPassword2Input.setInputType(newValue == false
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }
    
    @Override
    protected int validateInput() {
        // Returns a string resource for the first error, or -1 once both fields are valid and
        // equal. The comparison ignores letter case, so "Abc" and "abc" count as matching.
        if (mPassword1Input.isInvalid() || mPassword2Input.isInvalid())
            return R.string.please_input_password;
        if (!mPassword1Input.getValue().equalsIgnoreCase(mPassword2Input.getValue())) {
            return R.string.wrong_new_password;
        }
        return -1;
    }
    
    @Override
    protected void onSave() {
        Config.me().setPassword(mPassword1Input.getValue());
        // Saving the password also sets the login flag.
        Config.me().setLogin(true);
        if (!mInit)
            toastShort(R.string.change_password_success);
        else {
            // In setup mode the flag is passed on to the security question screen.
            Intent i = new Intent(getActivity(), getChangeSecurityQuestionClass());
            i.putExtra("_init_", mInit);
            startActivity(i);
        }
    }
    
    protected abstract Class getChangeSecurityQuestionClass();

}
