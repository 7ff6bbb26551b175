package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.rallerel.FiscoClicPeopleMobileCenter.MainActivity;
import com.rallerel.FiscoClicPeopleMobileCenter.R;

/**
 * Tells that the token and the admin PIN are set; Next goes on to the check options.
 */
public class ConfigurationDoneActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration_done);
        // Next is the only way on from this screen.
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // finish() takes this screen off the back stack, so Back from the check options does not
        // come back here.
        startActivity(new Intent(ConfigurationDoneActivity.this, MainActivity.class));
        finish();
    }
}
