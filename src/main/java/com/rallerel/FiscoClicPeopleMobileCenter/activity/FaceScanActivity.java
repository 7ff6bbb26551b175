/*
 * Runs a face-capture step. After a five-second on-screen countdown it opens a camera, under
 * request code pic_id: the system capture intent writing into a FileProvider file on one named
 * device model, and NewCameraActivity on every other device. onActivityResult decodes the picture
 * and stores a Base64 JPEG of it through SharedPreferenceHandler. It then passes the picture's
 * Uri, together with every extra taken from the starting Intent, to UpdateFaceScanActivity and
 * finishes. profilefile is the shared state that tells onActivityResult which camera path was
 * taken, and the COLOR extra picks the background drawables.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FaceScanActivity extends AppCompatActivity {
    private RoundedImageView profileImg;
    private RoundedImageView logoImg;
    private FrameLayout fl_bg;
    Uri fileUri;
    String strColor;
    /**
     * The "" defaults are replaced in onCreate by getStringExtra, which returns null for a missing
     * extra; all of these are forwarded unchanged to UpdateFaceScanActivity.
     */
    String strValue = "", strFace, strQr = "", strFace2;
    private String strPin;
    String strlogoImg;
    private String strPhone;
    /**
     * qr, phone, face1 and face2 come from stored settings and are only logged in this class;
     * lastCheck and checkStatus come from the Intent and are forwarded.
     */
    private String qr, phone, face1, face2, lastCheck, checkStatus;
    /**
     * The same request code serves both camera launches, so onActivityResult handles either path
     * in one branch.
     */
    private static final int pic_id = 123;
    private LinearLayout ll_bg;
    private TextView txtProgress;
    private ProgressBar progress;
    private ProgressBar progressLoad;
    private int pStatus = 0;
    Handler handler = new Handler();
    Context mCtx;
    String strCheckin;
    private Uri ImageUri;
    /**
     * Set only on the system-camera path; when it is non-null, onActivityResult decodes the
     * picture from this file instead of reading the "data" extra.
     */
    File profilefile;
    /**
     * Still null whenever init runs from onCreate, so the countdown branch is taken on every
     * creation.
     */
    Bitmap myBitmap, scaleBitmap;
    CountDownTimer mCountDownTimer; // variable declaration for count down
    /**
     * Countdown value shown by progressLoad and txtProgress.
     */
    int i = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lets the window draw under the system bars; the flags are set before super.onCreate and
        // setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_scan);
        qr = SharedPreferenceHandler.getString(FaceScanActivity.this, "qrCheck", "");
        face1 = SharedPreferenceHandler.getString(FaceScanActivity.this, "Face1", "");
        phone = SharedPreferenceHandler.getString(FaceScanActivity.this, "phoneCheck", "");
        face2 = SharedPreferenceHandler.getString(FaceScanActivity.this, "Face2", "");
        System.out.println(qr+" _ "+face1+" _ "+phone+" _ "+face2);

        mCtx = this;
        progress = findViewById(R.id.progress);
        progressLoad = findViewById(R.id.progress_bar);
        txtProgress = findViewById(R.id.txtProgress);

        Intent intent = getIntent();
        if (intent != null) {
            lastCheck = intent.getStringExtra("lastScreen");
            strColor = intent.getStringExtra("COLOR");
            strValue = intent.getStringExtra("Check");
            strFace = intent.getStringExtra("Face1");
            strFace2 = intent.getStringExtra("Face2");
            strPin = intent.getStringExtra("pin");
            strCheckin = intent.getStringExtra("CI|CO");
            strQr = intent.getStringExtra("QR");
            strPhone = intent.getStringExtra("CheckP");
            checkStatus = intent.getStringExtra("checkStatus");
            System.out.println("strPin" + strPin);
        }
        // Glide loads this into logoImg in init.
        strlogoImg = SharedPreferenceHandler.getInstance().getLogo();

        // Runs after the Intent extras are read, because init switches on strColor.
        init();
    }

    private void init() {
        ll_bg = findViewById(R.id.ll_bg);
        fl_bg = findViewById(R.id.fl_bg);
        profileImg = findViewById(R.id.profileImg);
        logoImg = findViewById(R.id.logoImg);
        // The check is on the view, not on strlogoImg; a null or failing logo shows no_image
        // through the placeholder and error options.
        if (logoImg != null) {
            progress.setVisibility(View.GONE);
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.no_image);
            options.error(R.drawable.no_image);
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mCtx)
                    .load(strlogoImg)
                    .apply(options)
                    .into(logoImg);
        } else {
            progress.setVisibility(View.VISIBLE);
        }

        if (myBitmap == null) {
            progressLoad.setProgress(i);
            // Five one-second ticks. i starts at 5 and drops by one per tick, so the label reads
            // 4, 3, 2, 1. Ticks can be skipped or merged, so onFinish sets i to 0 itself and the
            // capture always starts there.
            mCountDownTimer = new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {
                    Log.v("Log_tag", "Tick of Progress" + i + millisUntilFinished);
                    i--;
                    progressLoad.setProgress(i);
                    txtProgress.setText(String.valueOf(i));
                }

                public void onFinish() {
                    progressLoad.setProgress(0);
                    i = 0;
                    System.out.println("biuuut "+myBitmap+" _ "+i);

                    // Only device models whose name contains this string use the system camera
                    // app; every other device uses NewCameraActivity, which returns a Uri under
                    // "data".
                    if (Build.MODEL.contains("Tab A7 Lite")) {
                        try {
                            profilefile = createImageFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Error occurred while creating the File
                        }
                        // Continue only if the File was successfully created
                        if (profilefile != null) {
                            // The authority must match a FileProvider declared by the app, or
                            // getUriForFile throws IllegalArgumentException; the content Uri lets
                            // the camera app write into profilefile.
                            Uri profileURI = FileProvider.getUriForFile(FaceScanActivity.this,
                                    "com.rallerel.FiscoClicPeopleMobileCenter.provider",
                                    profilefile);
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT the camera writes the full-size image into the
                            // file and returns no thumbnail, so onActivityResult reads the picture
                            // from profilefile.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, profileURI);
                            startActivityForResult(cameraIntent, pic_id);
                        }

                    } else {
                        Intent intent = new Intent(FaceScanActivity.this, NewCameraActivity.class);
                        startActivityForResult(intent, pic_id);
                    }

                }
            }.start();
        } else {
            profileImg.setImageBitmap(myBitmap);
        }

        // Each known name puts the same drawable on both containers; an unknown name leaves the
        // layout defaults and only shows a toast.
        switch (strColor) {
            case "SkyBlue":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_skybluebg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_skybluebg));
                break;
            case "Black":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_blackbg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_blackbg));
                break;
            case "NavyBlue":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_navybg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_navybg));
                break;
            case "Red":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_redbg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_redbg));
                break;
            case "Orange":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_orangebg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_orangebg));
                break;
            case "Yellow":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_yellowbg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_yellowbg));
                break;
            case "Green":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_greenbg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_greenbg));
                break;
            case "Blue":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_bg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_bg));
                break;
            case "Gray":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_graybg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_graybg));
                break;
            case "Purple":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_purplebg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_purplebg));
                break;
            case "White":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_whitebg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_whitebg));
                break;
            case "LightGreen":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_light_greenbg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_light_greenbg));
                break;
            default:
                Toast.makeText(mCtx, "ERRROOORRR", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Makes a new empty JPEG file for the camera to fill.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is JPEG_, then the yyyyMMdd_HHmmss time and an underscore; createTempFile
        // appends random digits and .jpg, so two calls in the same second still get distinct
        // files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific external pictures directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        DriverManager.println("mCurrentPhotoPath: " + image.getAbsolutePath());
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture skips all of this, and the screen stays with its countdown already
        // finished.
        Uri capturedImageUri=null;
        // Match the request 'pic id with requestCode
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == pic_id) {
                Log.e("comes", "ciomnes");
                // profilefile is non-null only after the system-camera path; otherwise the result
                // came from NewCameraActivity.
                if (profilefile != null) {
                    myBitmap = BitmapFactory.decodeFile(profilefile.getAbsolutePath());
                    capturedImageUri = Uri.fromFile(profilefile);
                } else {
                    try {
                        // NewCameraActivity puts the saved file's Uri under "data", and getBitmap
                        // loads the full image from it.
                        capturedImageUri = (Uri) data.getExtras().get("data");
                        myBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), capturedImageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Compresses the full-size bitmap at quality 50, not the scaled copy; with no
                // bitmap the stream stays empty.
                if (myBitmap != null) myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                try {
                    // Makes a 500 by 500 copy that ignores aspect ratio; the catch absorbs the
                    // exception createScaledBitmap throws when myBitmap is null, so the flow goes
                    // on.
                    scaleBitmap = Bitmap.createScaledBitmap(myBitmap, 500, 500, false);
                    scaleBitmap.getHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // Base64.DEFAULT wraps the output with line breaks every 76 characters.
                String profile = Base64.encodeToString(byteArray, Base64.DEFAULT);

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                profileImg.startAnimation(animation);

                // Saved before the null check below, so a failed decode still overwrites the
                // stored profile.
                SharedPreferenceHandler.getInstance().saveProfile(profile);

                profileImg.setImageBitmap(myBitmap);


                // Without a picture (nothing came back, or it could not be decoded) the screen
                // stays here.
                if (myBitmap != null) {
                    // Each extra read in onCreate is passed on under the same key, plus PROFILE
                    // with the picture's Uri; finish removes this screen from the back stack.
                    Intent updateFaceIntent = new Intent(FaceScanActivity.this, UpdateFaceScanActivity.class);
                    updateFaceIntent.putExtra("lastScreen", lastCheck);
                    updateFaceIntent.putExtra("QR", strQr);
                    updateFaceIntent.putExtra("Check", strValue);
                    updateFaceIntent.putExtra("Face1", strFace);
                    updateFaceIntent.putExtra("Face2", strFace2);
                    updateFaceIntent.putExtra("COLOR", strColor);
                    updateFaceIntent.putExtra("pin", strPin);
                    updateFaceIntent.putExtra("CI|CO", strCheckin);
                    updateFaceIntent.putExtra("PROFILE", capturedImageUri);
                    updateFaceIntent.putExtra("CheckP", strPhone);
                    updateFaceIntent.putExtra("checkStatus", checkStatus);
                    startActivity(updateFaceIntent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            }
        }
        // Passes the result on to the superclass.
        super.onActivityResult(requestCode,resultCode,data);

    }

    /**
     * Scales so the longer side equals bitmapWidth and keeps the aspect ratio. A 1000x500 image
     * with 400 has ratio 2 and becomes 400x200; a 500x1000 image has ratio 0.5 and becomes
     * 200x400.
     */
    public Bitmap getResizedBitmap(Bitmap image, int bitmapWidth) {

        float ratioBitmap = (float) image.getWidth() / (float) image.getHeight();
        int bitmapHeight;

        // A ratio above 1 is landscape, so the width is kept; otherwise the height takes the bound
        // and the width shrinks by the ratio.
        if (ratioBitmap > 1) {
            bitmapHeight = (int) (bitmapWidth / ratioBitmap);
        } else {
            bitmapHeight = bitmapWidth;
            bitmapWidth = (int) (bitmapHeight * ratioBitmap);
        }

        return Bitmap.createScaledBitmap(image, bitmapWidth, bitmapHeight, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCountDownTimer is set on every creation, and cancelling it stops a pending onFinish
        // from launching the camera after this screen is gone.
        mCountDownTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    /**
     * Example: manufacturer "acme" with model "X1" gives "Acme X1"; model "acme x1" starts with
     * the manufacturer and gives "Acme x1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases only the first character; null or empty gives "", and a string that already
     * starts upper-case is returned as is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


}
