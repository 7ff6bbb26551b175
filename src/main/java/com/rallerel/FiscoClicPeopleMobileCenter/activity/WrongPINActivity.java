package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.rallerel.FiscoClicPeopleMobileCenter.R;

/**
 * Tells that the admin PIN was wrong; the button goes back to the PIN form, which stays open below
 * this screen.
 */
public class WrongPINActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_pin);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only finishing is needed; the PIN form below shows again.
        finish();
    }
}
