/*
 * Shows the stored logo and a next button that opens the first ID-entry screen enabled in stored
 * settings: ScannerActivity when qrCheck is non-empty, otherwise KeyPadScreenActivity when
 * phoneCheck is non-empty, and nothing when both are empty. The COLOR, Check, Face1, Face2 and
 * CheckP extras from the starting Intent are passed on, together with the logo.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

public class LogoActivity extends AppCompatActivity implements View.OnClickListener {
    private ProgressBar progress;
    private TextView btn_next;
    Uri fileUri;
    private RoundedImageView logoImg;
    Context mCtx;
    String strlogoImg;
    String strColor;
    String strValue, strFace;
    private String qr, phone, face1, face2;
    String strFace2;
    private String strPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lets the window draw under the system bars before the content view is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);

        mCtx=this;
        progress = findViewById(R.id.progress);
        Intent intent = getIntent();
        // Extras that are absent stay null and are forwarded as null.
        if (intent != null) {
            strColor = intent.getStringExtra("COLOR");
            strValue = intent.getStringExtra("Check");
            strFace = intent.getStringExtra("Face1");
            strFace2 = intent.getStringExtra("Face2");
            strPhone = intent.getStringExtra("CheckP");

        }
        // A missing setting reads as "", which counts as disabled in onClick.
        qr = SharedPreferenceHandler.getString(LogoActivity.this, "qrCheck", "");
        face1 = SharedPreferenceHandler.getString(LogoActivity.this, "Face1", "");
        phone = SharedPreferenceHandler.getString(LogoActivity.this, "phoneCheck", "");
        face2 = SharedPreferenceHandler.getString(LogoActivity.this, "Face2", "");
        System.out.println(qr+" _ "+face1+" _ "+phone+" _ "+face2);
        strlogoImg = SharedPreferenceHandler.getInstance().getLogo();
        init();
    }

    private void init() {

        btn_next =findViewById(R.id.btn_next);
        logoImg = findViewById(R.id.logoImg);
         btn_next.setOnClickListener(this);

        // Unlike FaceScanActivity, this checks the logo string; with no logo the progress spinner
        // stays visible and nothing is loaded.
        if (strlogoImg!=null)  {
            System.out.println("DYGSS "+strlogoImg);
            progress.setVisibility(View.GONE);
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.no_image);
            options.error(R.drawable.no_image);
            // Caches both the source image and the resized result on disk, so later screens that
            // load the same logo can reuse it.
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mCtx)
                    .load(strlogoImg)
                    .apply(options)
                    .into(logoImg);
        } else {
            progress.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // QR takes priority: when both settings are set, the keypad screen is never opened
                // from here.
                if (qr != null && !qr.equals("")) {
                  Intent intent = new Intent(LogoActivity.this, ScannerActivity.class);
                    intent.putExtra("logo",strlogoImg);
                    intent.putExtra("Check",strValue);
                    intent.putExtra("COLOR",strColor);
                    intent.putExtra("Face1",strFace);
                    intent.putExtra("Face2",strFace2);
                    intent.putExtra("CheckP",strPhone);
                    startActivity(intent);
                } else if (phone != null && !phone.equals("")) {
                   Intent intent = new Intent(LogoActivity.this, KeyPadScreenActivity.class);
                   intent.putExtra("logo",strlogoImg);
                   intent.putExtra("Check",strValue);
                   intent.putExtra("COLOR",strColor);
                   intent.putExtra("Face1",strFace);
                   intent.putExtra("Face2",strFace2);
                   intent.putExtra("CheckP",strPhone);
                   startActivity(intent);
               }
                break;
        }
    }
}
