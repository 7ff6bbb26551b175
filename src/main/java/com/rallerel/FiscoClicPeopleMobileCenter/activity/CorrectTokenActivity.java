/*
 * Confirms that a token was accepted by showing the business center name from the stored profile.
 * The next button moves on to PinActivity and finishes this screen.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.models.FiscoTabProfile;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

public class CorrectTokenActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView btn_next,tv_ename;
    FiscoTabProfile userResponse;
    String strbusiness;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct_token);
        init();
    }

    private void init() {
        // Reads the profile that ConfigurationOneActivity saved with saveUser just before starting
        // this screen.
        userResponse=SharedPreferenceHandler.getInstance().getUserInfo();
        strbusiness=userResponse.getBusinesscentername();

        tv_ename= findViewById(R.id.tv_ename);

        tv_ename.setText(strbusiness);

        btn_next= findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                startActivity(new Intent(CorrectTokenActivity.this, PinActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish follows the default back handling, so this screen closes when back is pressed.
        finish();
    }
}
