/*
 * Checks an email address and sends it to the server to start a password reset. The send button
 * checks the address first and then the network, then passes an Email body to UserController,
 * which answers through the IPassword callbacks. On success the server's message is shown and
 * LoginActivity opens; on an error only a toast appears, so the user can try again. Back also
 * opens LoginActivity and finishes this screen.
 */
package com.lordevo.elmahy.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.listeners.IPassword;
import com.lordevo.elmahy.models.Email;
import com.lordevo.elmahy.presenters.UserController;
import com.lordevo.elmahy.utils.Utils;

/**
 * Asks the server to mail a reset link. Login was finished before this screen opened, so both the
 * server's answer and Back open it again.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements IPassword {

    private EditText etEmail;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        etEmail = (EditText) findViewById(R.id.et_forgot_email);
        btnSend = (Button) findViewById(R.id.btn_forgot_send);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click animation plays even when the address is then rejected.
                v.startAnimation(AnimationUtils.loadAnimation(ForgotPasswordActivity.this, R.anim.image_click));
                String strEmail = etEmail.getText().toString();
                // Same check as ResetPasswordActivity, told as a toast and a field error.
                if (strEmail.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
                    if (Utils.isNetworkAvailable(ForgotPasswordActivity.this)) {
                        // The request body carries only the address the user typed.
                        Email email = new Email();
                        email.setEmail(strEmail);
                        new UserController(ForgotPasswordActivity.this)
                                .forgotPassword(ForgotPasswordActivity.this, email);
                    } else {
                        Utils.makeToast(getResources().getString(R.string.toast_check_connection), ForgotPasswordActivity.this);
                    }
                } else {
                    Utils.makeToast(getResources().getString(R.string.invalid_email), ForgotPasswordActivity.this);
                    etEmail.setError(getResources().getString(R.string.invalid_email));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishing after starting LoginActivity keeps this screen out of the back stack.
        Utils.changeActivity(this, LoginActivity.class);
        finish();
    }

    @Override
    public void setPasswordResponse(String message) {
        Utils.makeToast(message, this);
        Utils.changeActivity(this, LoginActivity.class);
        finish();
    }

    @Override
    public void setPasswordError(String error) {
        // The screen stays open with the typed address, so the request can be sent again.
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
