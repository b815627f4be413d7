/*
 * Handles a link opened with ACTION_VIEW whose "code" query parameter carries a password reset
 * code. The user enters an email and a new password twice, and after checks on format, length and
 * match, a NewPassword is sent through UserController.resetPassword. The eye icons switch each
 * field between masked and visible text. On success, the server message is shown and the login
 * screen opens; on failure, the error text is shown.
 */
package com.lordevo.elmahy.activities;

import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.listeners.IPassword;
import com.lordevo.elmahy.models.NewPassword;
import com.lordevo.elmahy.presenters.UserController;
import com.lordevo.elmahy.utils.Utils;

public class ResetPasswordActivity extends AppCompatActivity implements
        IPassword {

    private EditText etEmail, etPassword, etConfirmPassword;
    private ImageView imgShowPassword, imgConfirmShowPassword;
    private Button btnReset;
    /**
     * True while the field masks its text; each eye tap flips it together with the icon and input
     * type.
     */
    private boolean showPassword = true;
    private boolean showConfirmPassword = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        etEmail = (EditText) findViewById(R.id.et_reset_email);
        etPassword = (EditText) findViewById(R.id.et_reset_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_reset_confirm_password);
        imgShowPassword = (ImageView) findViewById(R.id.img_show_rest_password);
        imgConfirmShowPassword = (ImageView) findViewById(R.id.img_show_reset_confirm_password);
        btnReset = (Button) findViewById(R.id.btn_reset);

        Intent intent = getIntent();
        // Click listeners are attached only for ACTION_VIEW intents, so opened any other way, the
        // screen's buttons do nothing.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            // UrlQuerySanitizer parses the link's query string; getValue gives null when "code" is
            // absent, and that null would be sent as is.
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(data.toString());
            final String code = sanitizer.getValue("code");

            imgShowPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation animation = AnimationUtils.loadAnimation(ResetPasswordActivity.this, R.anim.image_click);
                    v.startAnimation(animation);
                    // The caret position is saved and restored so that changing the input type
                    // does not move it.
                    int cursorPosition = etPassword.getSelectionStart();
                    if (showPassword) {
                        showPassword = false;
                        imgShowPassword.setImageResource(R.drawable.ic_hide_password);
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        showPassword = true;
                        imgShowPassword.setImageResource(R.drawable.ic_show_password);
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    etPassword.setSelection(cursorPosition);
                }
            });

            imgConfirmShowPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation animation = AnimationUtils.loadAnimation(ResetPasswordActivity.this, R.anim.image_click);
                    v.startAnimation(animation);
                    int cursorPosition = etConfirmPassword.getSelectionStart();
                    if (showConfirmPassword) {
                        showConfirmPassword = false;
                        imgConfirmShowPassword.setImageResource(R.drawable.ic_hide_password);
                        etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        showConfirmPassword = true;
                        imgConfirmShowPassword.setImageResource(R.drawable.ic_show_password);
                        etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    etConfirmPassword.setSelection(cursorPosition);
                }
            });

            btnReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strEmail = etEmail.getText().toString();
                    String strPassword = etPassword.getText().toString();
                    String strConfirmPassword = etConfirmPassword.getText().toString();


                    // Checks run in order, and only the first failure is reported, as a toast and
                    // a field error.
                    if (strEmail.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
                        // A password needs at least six characters: "abc12" (5) is rejected, while
                        // "abc123" (6) passes.
                        if (strPassword.length() > 5) {
                            if (strPassword.equals(strConfirmPassword)) {


                                NewPassword newPassword = new NewPassword();
                                newPassword.setCode(code);
                                newPassword.setEmail(strEmail);
                                newPassword.setPassword(strPassword);
                                newPassword.setConfirmPassword(strConfirmPassword);
                                // Both passwords are sent along with the code and email, even
                                // though they were already compared here.
                                new UserController(ResetPasswordActivity.this)
                                        .resetPassword(ResetPasswordActivity.this, newPassword);
                            } else {
                                Utils.makeToast(getResources().getString(R.string.invalid_confirm_password), ResetPasswordActivity.this);
                                etConfirmPassword.setError(getResources().getString(R.string.invalid_confirm_password));
                            }
                        } else {
                            Utils.makeToast(getResources().getString(R.string.invalid_password), ResetPasswordActivity.this);
                            etPassword.setError(getResources().getString(R.string.invalid_password));
                        }
                    } else {
                        Utils.makeToast(getResources().getString(R.string.invalid_email), ResetPasswordActivity.this);
                        etEmail.setError(getResources().getString(R.string.invalid_email));
                    }
                }
            });
        }
    }

    @Override
    public void setPasswordResponse(String message) {
        // Shows the server's message as given, then replaces this screen with the login screen.
        Utils.makeToast(message, this);
        Utils.changeActivity(this, LoginActivity.class);
        finish();
    }

    @Override
    public void setPasswordError(String error) {
        Utils.makeToast(error, this);
    }

    @Override
    public void startLoading() {
        Utils.startProgressDialog(this);
    }

    @Override
    public void stopLoading() {
        Utils.stopProgressDialog();
    }
}
