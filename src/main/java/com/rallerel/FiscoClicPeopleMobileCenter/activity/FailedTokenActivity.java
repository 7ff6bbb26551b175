package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.rallerel.FiscoClicPeopleMobileCenter.R;

/**
 * Tells that the server refused the token; the button goes back to the token form, which stays
 * open below this screen.
 */
public class FailedTokenActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failed_token);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // No screen is started; closing this one shows the token form that lies below it again.
        finish();
    }
}
