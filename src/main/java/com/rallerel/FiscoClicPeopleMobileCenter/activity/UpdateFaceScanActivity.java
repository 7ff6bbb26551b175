/*
 * Shows a freshly taken face photo with the business logo, then sends it with a QR or PIN check to
 * the server. onCreate reads stored flags and intent extras, loads the photo from the "PROFILE"
 * Uri and starts a location lookup; init then builds the UI, encodes the photo and sets the
 * background colour. Taking a new picture goes through onActivityResult, which starts a new copy
 * of this activity with the same extras plus the new Uri and finishes the current one. The agree
 * button picks the QR or the phone request by the "lastScreen" extra. Each result dialog later
 * routes to the scanner or keypad screen according to the stored flags.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.alert.CustomAlert;
import com.rallerel.FiscoClicPeopleMobileCenter.models.QrScanBody;
import com.rallerel.FiscoClicPeopleMobileCenter.models.StatusResponse;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.ConnectivityReceiver;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;
import com.rallerel.FiscoClicPeopleMobileCenter.webservice.ResponseHandler;
import com.rallerel.FiscoClicPeopleMobileCenter.webservice.WebServiceCall;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements View.OnClickListener so that one onClick, switching on the view id, handles all five
 * tappable views set up in init.
 */
public class UpdateFaceScanActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * From the "COLOR" extra. init switches on it to pick the background, and every screen started
     * from here receives it again as "COLOR".
     */
    String strColor;
    String strValue;
    /**
     * strFace2 and strFace hold the "Face2" and "Face1" extras. In this class they are only passed
     * on to the next screens, never read for logic.
     */
    String strFace2;
    String strFace;
    private LinearLayout ll_config;
    private LinearLayout ll_phoneCheck;
    private LinearLayout ll_qrCheck;
    private LinearLayout ll_bg;
    private RoundedImageView profileImg;
    private RoundedImageView logoImg;
    Context mCtx;
    Bitmap takenImage;
    private TextView btn_newpic;
    private ProgressBar progressBar;
    private TextView agreebtn;
    private WebServiceCall webServiceCall;
    private CustomAlert customAlert;
    /**
     * photoFileName and APP_TAG are read only by Capture and getPhotoFileUri, which together build
     * the path FiscoTab/photo.jpg under the app's Pictures directory.
     */
    public String photoFileName = "photo.jpg";
    private final static String APP_TAG = "FiscoTab";
    /**
     * Base64 text of the JPEG photo, set in init. Both ApiQRHit and ApiPhoneHit append it to a
     * data-URI prefix.
     */
    String encodedImage;
    File photoFile;
    String strlogoImg;
    /**
     * strQr ("QR" extra) is sent as qr_data by ApiQRHit. strPin ("pin") is sent as
     * pin_check_number by ApiPhoneHit. strCheckin ("CI|CO") is only carried into the relaunched
     * copy.
     */
    String strQr, strPin, strCheckin;
    private Uri uri;
    String strToken;
    /**
     * Set only on the "Tab A7 Lite" capture path. Its being non-null makes onActivityResult decode
     * this file instead of reading the returned intent. Each relaunched copy starts with it null.
     */
    File profilefile;
    Bitmap profileBitmap;
    private FrameLayout fl_bg;
    /**
     * qr, face1, phone, face2 and phoneDone come from shared preferences with "" as the default.
     * qr and phone decide which check rows are visible and where the result dialogs go; phoneDone
     * is only printed.
     */
    private String qr;
    private String face1;
    private String phone;
    private String face2;
    private String strPhone;
    private String phoneDone;
    /**
     * From the "checkStatus" extra. "CI" selects the check-in success layout and any other value
     * the checkout one. The phone request also sends it as pin_action.
     */
    private String checkStatus;
    /**
     * myBitmap holds the decoded capture result. scaleBitmap is a 500x500 copy made both in init
     * and in onActivityResult.
     */
    Bitmap myBitmap,scaleBitmap,scaleBitmapNew;


    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;

    /**
     * Start as "0" and are overwritten asynchronously by getLastLocation or its callback. A
     * request sent before any fix arrives carries "0" for both.
     */
    String latitude = "0";
    String longitude = "0";
    /**
     * Request code used by Capture for the system camera intent it starts.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1034;
    /**
     * From the "lastScreen" extra. On agree, "qrCheck" runs ApiQRHit, "phoneCheck" runs
     * ApiPhoneHit, and any other string does nothing.
     */
    private String lastCheck;
    /**
     * Request code 123 is shared by both capture paths started from btn_newpic, so
     * onActivityResult tells them apart only by profilefile.
     */
    private static final int pic_id = 123;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen's decor limits. It is set
        // before super.onCreate and setContentView so the first layout already uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_face_scan);
        mCtx = UpdateFaceScanActivity.this;
        Log.e("update face scan"," update face scan");

        // The client must exist before getLastLocation runs, because that method and onDestroy
        // both use it.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        getLastLocation();

        // A missing key reads as "". init and the dialogs treat null or empty as "this check is
        // off".
        qr = SharedPreferenceHandler.getString(UpdateFaceScanActivity.this, "qrCheck", "");
        face1 = SharedPreferenceHandler.getString(UpdateFaceScanActivity.this, "Face1", "");
        phone = SharedPreferenceHandler.getString(UpdateFaceScanActivity.this, "phoneCheck", "");
        face2 = SharedPreferenceHandler.getString(UpdateFaceScanActivity.this, "Face2", "");
        phoneDone = SharedPreferenceHandler.getString(UpdateFaceScanActivity.this, "phoneDone", "");


        System.out.println(qr + " _ " + face1 + " _ " + phone + " _ " + face2 + " _ " + phoneDone);


        progressBar = findViewById(R.id.progress);
        customAlert = new CustomAlert(mCtx);
        webServiceCall = new WebServiceCall(mCtx);


        // The relaunch in onActivityResult puts back the same keys it reads here, so the flow
        // state survives any number of retakes.
        Intent intent = getIntent();
        if (intent != null) {
            lastCheck = intent.getStringExtra("lastScreen");
            strColor = intent.getStringExtra("COLOR");
            strValue = intent.getStringExtra("Check");
            strFace2 = intent.getStringExtra("Face2");
            strFace = intent.getStringExtra("Face1");
            uri = intent.getParcelableExtra("PROFILE");
            strPin = intent.getStringExtra("pin");
            strCheckin = intent.getStringExtra("CI|CO");
            strQr = intent.getStringExtra("QR");
            strPhone = intent.getStringExtra("CheckP");
            checkStatus = intent.getStringExtra("checkStatus");

            try {
                // The "PROFILE" extra is the image Uri passed on from the capture result. When it
                // is missing, profileBitmap stays null and init skips both the preview and the
                // encoding.
                if (uri != null) profileBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("img " + profileBitmap);
            System.out.println("lastCheck_" + lastCheck);
            System.out.println("strPin" + strPin);

        }
        // The token goes into every request body. The logo string is handed to Glide in init as
        // the image source.
        strToken = SharedPreferenceHandler.getInstance().getToken();
        strlogoImg = SharedPreferenceHandler.getInstance().getLogo();

        // Must come last: init reads profileBitmap, strColor, qr and phone, which are all set
        // above.
        init();

    }

    /**
     * Tries the cached last location first. If that is null, it starts high-accuracy updates every
     * 1000 ms that keep overwriting latitude and longitude until onDestroy removes the callback. A
     * non-null cached fix starts no updates at all.
     */
    private void getLastLocation() {
        // Passing the activity ties the success listener to this activity's lifecycle and runs it
        // on the main thread.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            } else {
                locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(1000);
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        if (locationResult == null) {
                            return;
                        }
                        // Only the first location of each batch is used. For example, a batch of
                        // three fixes updates the fields once, from the first fix.
                        for (Location location : locationResult.getLocations()) {
                            latitude = String.valueOf(location.getLatitude());
                            longitude = String.valueOf(location.getLongitude());
                            break;
                        }
                    }
                };

                // Looper.myLooper() is the main looper here, since the success listener runs on
                // the main thread. Updates therefore arrive on the same thread that builds the
                // requests.
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback,
                        Looper.myLooper());


            }
        });
    }

    private void init() {
        ll_bg = findViewById(R.id.ll_bg);
        fl_bg = findViewById(R.id.fl_bg);
        logoImg = findViewById(R.id.logoImg);
        profileImg = findViewById(R.id.profileImg);
        btn_newpic = findViewById(R.id.btn_newpic);
        agreebtn = findViewById(R.id.agreebtn);

        ll_qrCheck = findViewById(R.id.ll_qrCheck);
        ll_config = findViewById(R.id.ll_config);
        ll_phoneCheck = findViewById(R.id.ll_phoneCheck);
        ll_qrCheck.setOnClickListener(this);
        ll_config.setOnClickListener(this);
        ll_phoneCheck.setOnClickListener(this);
        btn_newpic.setOnClickListener(this);
        agreebtn.setOnClickListener(this);
        // requestOptions is declared further down as a field. It is created here before Glide uses
        // it.
        requestOptions = new RequestOptions();

        // When the logo view exists, the spinner is hidden and the logo loads with no_image as
        // both placeholder and error image. DiskCacheStrategy.ALL caches the source and the
        // transformed image.
        if (logoImg != null) {
            progressBar.setVisibility(View.GONE);
            requestOptions.placeholder(R.drawable.no_image);
            requestOptions.error(R.drawable.no_image);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mCtx).load(strlogoImg).apply(requestOptions).into(logoImg);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }


        // Each check row shows only when its stored flag is non-empty. The config row is always
        // present and clickable.
        if(qr!=null && !qr.isEmpty()){
            ll_qrCheck.setVisibility(View.VISIBLE);
        }else {
            ll_qrCheck.setVisibility(View.GONE);

        }

        if(phone != null && !phone.isEmpty()) {
            ll_phoneCheck.setVisibility(View.VISIBLE);
        }else {
            ll_phoneCheck.setVisibility(View.GONE);

        }


        if (profileBitmap != null) {
            System.out.println("hellooo" + profileBitmap);

            // encodedImage is what both API calls send. It is the JPEG at quality 50 of the full
            // bitmap, not of the 500x500 scaled copy. If profileBitmap is null, encodedImage stays
            // null and the request body carries the text "null" after the data-URI prefix.
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            profileBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bao);
            // The 500x500 copy ignores aspect ratio, with filtering off. A 3000x4000 photo shrinks
            // 6x in width but 8x in height, so it ends up squashed vertically.
            scaleBitmap = Bitmap.createScaledBitmap(profileBitmap, 500, 500, false);

            byte[] ba = bao.toByteArray();
            // Base64.DEFAULT wraps lines every 76 characters, so the encoded text contains
            // newlines.
            encodedImage = Base64.encodeToString(ba, Base64.DEFAULT);

            System.out.println("ON CREATE "+encodedImage);


            // The preview shows the full-size bitmap, not the scaled copy.
            profileImg.setImageBitmap(profileBitmap);

        }


        // Each named colour sets the same drawable on both ll_bg and fl_bg; "Blue" maps to
        // trans_bg. Any unlisted string shows a short toast and leaves both backgrounds as the
        // layout set them.
        switch (strColor) {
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
            case "LightGreen":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_light_greenbg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_light_greenbg));
                break;
            case "NavyBlue":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_navybg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_navybg));
                break;
            case "SkyBlue":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_skybluebg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_skybluebg));
                break;
            case "Purple":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_purplebg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_purplebg));
                break;
            case "White":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_whitebg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_whitebg));

                break;
            case "Gray":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_graybg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_graybg));
                break;
            case "Black":
                ll_bg.setBackground(getResources().getDrawable(R.drawable.trans_blackbg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_blackbg));

                break;
            default:
                Toast.makeText(mCtx, "ERRROOORRR", Toast.LENGTH_SHORT).show();
                break;
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // The phone and QR rows pass on COLOR, Check and CheckP and do not finish this
            // activity, so it stays under the new screen.
            case R.id.ll_phoneCheck:
                Intent intent_phone = new Intent(UpdateFaceScanActivity.this, KeyPadScreenActivity.class);
                intent_phone.putExtra("COLOR", strColor);
                intent_phone.putExtra("Check", strValue);
                intent_phone.putExtra("CheckP", strPhone);
                startActivity(intent_phone);
                break;

            // The configuration screen gets no extras.
            case R.id.ll_config:
                Intent i = new Intent(UpdateFaceScanActivity.this, ConfigurationPinActivity.class);
                startActivity(i);
                break;

            case R.id.ll_qrCheck:
                Intent intent_qr = new Intent(UpdateFaceScanActivity.this, ScannerActivity.class);
                intent_qr.putExtra("COLOR", strColor);
                intent_qr.putExtra("Check", strValue);
                intent_qr.putExtra("CheckP", strPhone);
                startActivity(intent_qr);
                break;

            case R.id.btn_newpic:
                // On devices whose model name contains "Tab A7 Lite", the system camera writes
                // into a new file shared through the app's FileProvider. All other devices use
                // NewCameraActivity. If createImageFile throws, profilefile stays as it was and,
                // when null, no camera starts.
                if (Build.MODEL.contains("Tab A7 Lite")) {
                    try {
                        profilefile = createImageFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (profilefile != null) {
                        Uri imageUri = FileProvider.getUriForFile(this, "com.rallerel.FiscoClicPeopleMobileCenter.provider", profilefile);
                        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(imageCaptureIntent, pic_id);
                    }
                } else {
                    Intent intent_cam = new Intent(UpdateFaceScanActivity.this, NewCameraActivity.class);
                    startActivityForResult(intent_cam, pic_id);
                }
                break;
            case R.id.agreebtn:

                    // Dispatches on lastCheck, which was fixed when this copy was started, so
                    // every retake keeps the same request type.
                    switch (lastCheck) {
                        case "qrCheck":
                            ApiQRHit();
                            break;
                        case "phoneCheck":
                            ApiPhoneHit();
                            break;
                    }

                break;


        }
    }


    /**
     * Creates an empty file named "JPEG_" plus a yyyyMMdd_HHmmss stamp, an underscore, random
     * digits and ".jpg", in the app's external Pictures directory. createTempFile's random part
     * keeps two captures in the same second apart.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        DriverManager.println("mCurrentPhotoPath: " + image.getAbsolutePath());
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Handles results for pic_id only, which both capture paths use. Whenever data is
        // non-null the result code is not checked, so a cancelled capture is handled like a
        // successful one. The system camera writing into profilefile may return no data at all,
        // so on that path a successful result is enough.
        if (requestCode == pic_id) {
            if (data != null || (resultCode == RESULT_OK && profilefile != null)) {
                Uri tempUri = null;
                if (profilefile != null) {
                    myBitmap = BitmapFactory.decodeFile(profilefile.getAbsolutePath());
                    tempUri = Uri.fromFile(profilefile);
                } else {
                    // The in-app camera path reads a Uri from the "data" extra of the returned
                    // intent and loads it through the content resolver.
                    tempUri = (Uri) data.getExtras().get("data");
                    try {
                        myBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), tempUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // myBitmap stays null if decoding fails or getBitmap throws; nothing is then
                // compressed, and the myBitmap != null check below does not relaunch the screen.
                if (myBitmap != null) myBitmap.compress(Bitmap.CompressFormat.PNG, 50, bao);


                // With a null myBitmap, createScaledBitmap throws. The catch lets the method
                // continue to the save and relaunch steps.
                try{
                    scaleBitmap = Bitmap.createScaledBitmap(myBitmap, 500, 500, false);
                    scaleBitmap.getHeight();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }


                byte[] ba = bao.toByteArray();
                // This copy is PNG, whose quality argument of 50 is ignored because PNG is
                // lossless. If myBitmap is null the byte array is empty and the encoded string is
                // too.
                String imgProfile = Base64.encodeToString(ba, Base64.DEFAULT);

                // The fade-in plays on the preview as the new bitmap replaces the old one.
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                profileImg.startAnimation(animation);
                // The PNG Base64 goes to shared preferences through saveProfile. The upload uses
                // the JPEG encoded from the Uri by the next copy's init.
                SharedPreferenceHandler.getInstance().saveProfile(imgProfile);


                profileImg.setImageBitmap(myBitmap);


                // Starts a new copy of this screen with every received extra plus the new PROFILE
                // Uri, then finishes this one. The back stack keeps a single copy, and the new
                // init re-encodes the photo.
                if (myBitmap != null) {
                    Intent intent_new = new Intent(UpdateFaceScanActivity.this, UpdateFaceScanActivity.class);
                    intent_new.putExtra("lastScreen", lastCheck);
                    intent_new.putExtra("QR", strQr);
                    intent_new.putExtra("Check", strValue);
                    intent_new.putExtra("Face1", strFace);
                    intent_new.putExtra("Face2", strFace2);
                    intent_new.putExtra("COLOR", strColor);
                    intent_new.putExtra("pin", strPin);
                    intent_new.putExtra("CI|CO", strCheckin);
                    intent_new.putExtra("PROFILE", tempUri);
                    intent_new.putExtra("CheckP", strPhone);
                    intent_new.putExtra("checkStatus", checkStatus);
                    startActivity(intent_new);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }


            }
        }


        // Runs for every request code, so results this method does not handle still reach the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationCallback is only created when the cached location was null. Without that, there
        // are no updates to remove.
        if (mFusedLocationClient != null && locationCallback != null)
            mFusedLocationClient.removeLocationUpdates(locationCallback);

    }

    /**
     * Starts the system camera with a front-facing hint, writing to FiscoTab/photo.jpg through the
     * "com.codepath.fileprovider" authority. The fixed file name means each capture overwrites the
     * last. resolveActivity keeps it from starting when no camera app can handle the intent.
     */
    private void Capture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        photoFile = getPhotoFileUri(photoFileName);
        Uri fileProvider = FileProvider.getUriForFile(UpdateFaceScanActivity.this, "com.codepath.fileprovider", photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);
        // If you call startActivityForResult() using an intent that no app can handle, your app will crash.
        // So as long as the result is not null, it's safe to use the intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Start the image capture intent to take photo
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }


    /**
     * Returns a File under Pictures/FiscoTab, creating the directory if needed. The file itself is
     * not created. If mkdirs fails, it only logs and still returns the path.
     */
    public File getPhotoFileUri(String fileName) {
        File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), APP_TAG);
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d(APP_TAG, "failed to create directory");
        }

        File file = new File(mediaStorageDir.getPath() + File.separator + fileName);

        return file;
    }


    /**
     * Shows a non-cancelable success dialog. After 2000 ms, if it is still showing, it closes and
     * opens the scanner when the stored qr flag is set, else the keypad when the phone flag is
     * set, else nothing. This activity is not finished, so it stays underneath.
     */
    private void CustomDialog(String msg) {

        AlertDialog.Builder mBuildTab = new AlertDialog.Builder(UpdateFaceScanActivity.this);
        View viewTab;
        // Only the exact string "CI" selects the check-in layout; "CO" or anything else gets the
        // checkout layout.
        if (checkStatus.equals("CI")) {
            viewTab = getLayoutInflater().inflate(R.layout.layout_checkinsuccess, null);
        } else {
            viewTab = getLayoutInflater().inflate(R.layout.layout_checkoutsuccess, null);
        }
        mBuildTab.setView(viewTab);
        AlertDialog dialog = mBuildTab.create();
        dialog.setCancelable(false);


        // The no-argument Handler posts to the looper of the thread that called this method.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    // The scanner branch passes the stored preference values (qr, face1, face2,
                    // phone). The keypad branch passes the values from this screen's intent
                    // (strQr, strFace, strFace2, strPhone).
                    if (qr != null && !qr.equals("")) {
                        Intent intent = new Intent(UpdateFaceScanActivity.this, ScannerActivity.class);
                        intent.putExtra("logo", strlogoImg);
                        intent.putExtra("Check", qr);
                        intent.putExtra("COLOR", strColor);
                        intent.putExtra("Face1", face1);
                        intent.putExtra("Face2", face2);
                        intent.putExtra("CheckP", phone);
                        startActivity(intent);
                    } else if (phone != null && !phone.equals("")) {
                        Intent intent = new Intent(UpdateFaceScanActivity.this, KeyPadScreenActivity.class);
                        intent.putExtra("logo", strlogoImg);
                        intent.putExtra("Check", strQr);
                        intent.putExtra("COLOR", strColor);
                        intent.putExtra("Face1", strFace);
                        intent.putExtra("Face2", strFace2);
                        intent.putExtra("CheckP", strPhone);
                        startActivity(intent);
                    }
                }
            }
        }, 2000);


        // The rounded background is applied before show, so the dialog first appears with it.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_shpare);


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        // Width and height are each 65% of the screen, truncated. On a 1080x1920 display that is
        // 702x1248 pixels.
        int dialogwidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.65);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.65);
        layoutParams.width = dialogwidth;
        layoutParams.height = dialogHeight;

        // setAttributes comes after show(), once the dialog window exists on screen, so the 65%
        // size is the one finally used.
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

    }


    /**
     * This does the same as CustomDialog for the phone flow. It sets an inset transparent
     * background first, but setBackgroundDrawableResource then replaces it with the rounded
     * drawable.
     */
    private void CustomPhoneDialog(String msg) {

        AlertDialog.Builder mBuildTab = new AlertDialog.Builder(UpdateFaceScanActivity.this);
        View viewTab;
        if (checkStatus.equals("CI")) {
            viewTab = getLayoutInflater().inflate(R.layout.layout_checkinsuccess, null);
        } else {
            viewTab = getLayoutInflater().inflate(R.layout.layout_checkoutsuccess, null);
        }
        mBuildTab.setView(viewTab);
        AlertDialog dialog = mBuildTab.create();
        dialog.setCancelable(false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 8, 0, 8, 0);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(insetDrawable);
        }


        // Uses the same 2000 ms timer and routing rules as CustomDialog, including the split
        // between stored and intent values.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    if (qr != null && !qr.equals("")) {
                        Intent intent = new Intent(UpdateFaceScanActivity.this, ScannerActivity.class);
                        intent.putExtra("logo", strlogoImg);
                        intent.putExtra("Check", qr);
                        intent.putExtra("COLOR", strColor);
                        intent.putExtra("Face1", face1);
                        intent.putExtra("Face2", face2);
                        intent.putExtra("CheckP", phone);
                        startActivity(intent);
                    } else if (phone != null && !phone.equals("")) {
                        Intent intent = new Intent(UpdateFaceScanActivity.this, KeyPadScreenActivity.class);
                        intent.putExtra("logo", strlogoImg);
                        intent.putExtra("Check", strQr);
                        intent.putExtra("COLOR", strColor);
                        intent.putExtra("Face1", strFace);
                        intent.putExtra("Face2", strFace2);
                        intent.putExtra("CheckP", strPhone);
                        startActivity(intent);
                    }
                }
            }
        }, 2000);


        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_shpare);


        // Sized like CustomDialog: 65% of each screen dimension, applied after show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        int dialogwidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.65);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.65);
        layoutParams.width = dialogwidth;
        layoutParams.height = dialogHeight;

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

    }


    RequestOptions requestOptions;


    /**
     * Without a connection, it shows a Spanish offline alert and sends nothing. Otherwise it posts
     * the token, strQr, the photo and the coordinates, with both PIN fields empty. "OK" opens the
     * success dialog and "ERROR" opens the failure dialog plus a toast. A null response, null
     * status or any other status changes nothing on screen.
     */
    private void ApiQRHit() {

        if (ConnectivityReceiver.isConnected()) {
            System.out.println("image64 " + encodedImage);


            QrScanBody qrScanBody = new QrScanBody();

            qrScanBody.setToken_business_center(strToken);
            qrScanBody.setPin_action("");
            qrScanBody.setPin_check_number("");
            qrScanBody.setQr_data(strQr);
            // The JPEG data-URI prefix matches the JPEG compression done in init.
            qrScanBody.setBase64_face_check_picture("data:image/jpeg;base64," + encodedImage);
            qrScanBody.setCheck_latitude(latitude);
            qrScanBody.setCheck_longitude(longitude);

            System.out.println("QR cODE " + strQr);
            System.out.println("IMAGE PROOO " + encodedImage);

            webServiceCall.scanApiData(qrScanBody, new ResponseHandler<StatusResponse>() {
                @Override
                public void onResponse(StatusResponse response) {
                    System.out.println("new Gson().toJson(response)");
                    System.out.println(new Gson().toJson(response));

                    // Nested checks so that a null response or a null status falls through
                    // silently instead of being compared.
                    if (response != null) {
                        if (response.getStatus() != null) {
                            if (response.getStatus().equals("OK")) {
                                String msg = response.getMessage();

                                CustomDialog(msg);
                            } else if (response.getStatus().equals("ERROR")) {
                                String msg = response.getMessage();
                                CustomQRFailedDialog(msg);
                                Toast.makeText(mCtx, "ERRROOOORRR", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    super.onError(error);

                    // Transport or server errors show a long failure alert with the error text and
                    // no follow-up navigation.
                    customAlert.showFailedAlertLong("Error", error, null);

                }
            });
        } else {
            customAlert.showFailedAlertLong("No tienes conexión a internet", "Necesitas conexión para ver la lista de asistencia!", null);
        }

    }


    /**
     * Differs from ApiQRHit only in the body and the dialogs. pin_action is checkStatus,
     * pin_check_number is strPin, qr_data is empty, and CustomPhoneDialog or
     * CustomPhoneFailedDialog handles the result. The offline and onError handling is the same.
     */
    private void ApiPhoneHit() {
        if (ConnectivityReceiver.isConnected()) {

            QrScanBody qrScanBody = new QrScanBody();

            qrScanBody.setToken_business_center(strToken);
            qrScanBody.setPin_action(checkStatus);
            qrScanBody.setPin_check_number(strPin);
            qrScanBody.setQr_data("");
            // Uses the same encodedImage and data-URI prefix as the QR request, so both flows
            // upload the identical JPEG.
            qrScanBody.setBase64_face_check_picture("data:image/jpeg;base64," + encodedImage);
            qrScanBody.setCheck_longitude(longitude);
            qrScanBody.setCheck_latitude(latitude);


            webServiceCall.scanApiData(qrScanBody, new ResponseHandler<StatusResponse>() {
                @Override
                public void onResponse(StatusResponse response) {
                    if (response != null) {
                        if (response.getStatus() != null) {
                            // Status strings are compared exactly, so "ok" or "Ok" counts as
                            // neither success nor failure.
                            if (response.getStatus().equals("OK")) {
                                String msg = response.getMessage();

                                CustomPhoneDialog(msg);
                            } else if (response.getStatus().equals("ERROR")) {
                                String msg = response.getMessage();
                                CustomPhoneFailedDialog(msg);
                                Toast.makeText(mCtx, "ERRROOOORRR", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    super.onError(error);

                    customAlert.showFailedAlertLong("Error", error, null);

                }
            });
        } else {
            customAlert.showFailedAlertLong("No tienes conexión a internet", "Necesitas conexión para ver la lista de asistencia!", null);
        }
    }

    /**
     * Shows the server's failure message. After 5000 ms, or at a tap on its OK button, it closes
     * and moves to the scanner or the keypad by the same flag rules as the success dialogs; unlike
     * them, the keypad branch passes qr and phone on as extras.
     */
    private void CustomQRFailedDialog(String msg) {

        AlertDialog.Builder mBuildTab = new AlertDialog.Builder(UpdateFaceScanActivity.this);
        mBuildTab.setTitle("Lo sentimos... ");
        View viewTab;
        viewTab = getLayoutInflater().inflate(R.layout.layout_failed_alert, null);
        mBuildTab.setView(viewTab);
        AlertDialog dialog = mBuildTab.create();
        dialog.setCancelable(false);

        // btn_ok and tv_title come from layout_failed_alert. The server message replaces the title
        // text, while the builder's own title stays "Lo sentimos... ".
        TextView ok = viewTab.findViewById(R.id.btn_ok);
        TextView tv_title = viewTab.findViewById(R.id.tv_title);
        tv_title.setText(msg);

        // The timer and the OK button share one Runnable. Its isShowing check makes it act once:
        // after a tap dismisses the dialog, the run at 5000 ms finds it closed and does nothing.
        Runnable goOn = new Runnable() {
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    if (qr != null && !qr.equals("")) {
                        Intent intent = new Intent(UpdateFaceScanActivity.this, ScannerActivity.class);
                        intent.putExtra("logo", strlogoImg);
                        intent.putExtra("Check", qr);
                        intent.putExtra("COLOR", strColor);
                        intent.putExtra("Face1", face1);
                        intent.putExtra("Face2", face2);
                        intent.putExtra("CheckP", phone);
                        startActivity(intent);
                    } else if (phone != null && !phone.equals("")) {
                        Intent intent = new Intent(UpdateFaceScanActivity.this, KeyPadScreenActivity.class);
                        intent.putExtra("logo", strlogoImg);
                        intent.putExtra("Check", qr);
                        intent.putExtra("COLOR", strColor);
                        intent.putExtra("Face1", strFace);
                        intent.putExtra("Face2", strFace2);
                        intent.putExtra("CheckP", phone);
                        startActivity(intent);
                    }

                }
            }
        };
        // The failure dialog waits 5000 ms, longer than the 2000 ms of the success dialogs.
        new Handler().postDelayed(goOn, 5000);
        ok.setOnClickListener(v -> goOn.run());


        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_shpare);


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        int dialogwidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.65);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.65);
        layoutParams.width = dialogwidth;
        layoutParams.height = dialogHeight;

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Same as CustomQRFailedDialog: the same layout, the same 5000 ms timer shared with the OK
     * button, and the same routing with qr and phone passed on the keypad branch.
     */
    private void CustomPhoneFailedDialog(String msg) {

        AlertDialog.Builder mBuildTab = new AlertDialog.Builder(UpdateFaceScanActivity.this);
        mBuildTab.setTitle("Lo sentimos... ");
        View viewTab;
        viewTab = getLayoutInflater().inflate(R.layout.layout_failed_alert, null);
        mBuildTab.setView(viewTab);
        AlertDialog dialog = mBuildTab.create();
        dialog.setCancelable(false);

        TextView ok = viewTab.findViewById(R.id.btn_ok);
        TextView tv_title = viewTab.findViewById(R.id.tv_title);
        tv_title.setText(msg);

        // isShowing guards against the second trigger here too, so a tap followed by the timer
        // starts only one screen.
        Runnable goOn = new Runnable() {
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    if (qr != null && !qr.equals("")) {
                        Intent intent = new Intent(UpdateFaceScanActivity.this, ScannerActivity.class);
                        intent.putExtra("logo", strlogoImg);
                        intent.putExtra("Check", qr);
                        intent.putExtra("COLOR", strColor);
                        intent.putExtra("Face1", face1);
                        intent.putExtra("Face2", face2);
                        intent.putExtra("CheckP", phone);
                        startActivity(intent);
                    } else if (phone != null && !phone.equals("")) {
                        Intent intent = new Intent(UpdateFaceScanActivity.this, KeyPadScreenActivity.class);
                        intent.putExtra("logo", strlogoImg);
                        intent.putExtra("Check", qr);
                        intent.putExtra("COLOR", strColor);
                        intent.putExtra("Face1", strFace);
                        intent.putExtra("Face2", strFace2);
                        intent.putExtra("CheckP", phone);
                        startActivity(intent);
                    }

                }
            }
        };
        // Only goOn navigates away. The dialog cannot be cancelled, so only the button or the
        // timer closes it.
        new Handler().postDelayed(goOn, 5000);
        ok.setOnClickListener(v -> goOn.run());


        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_shpare);


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        int dialogwidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.65);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.65);
        layoutParams.width = dialogwidth;
        layoutParams.height = dialogHeight;

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Closes this screen and returns to whatever is below it on the back stack. Since each retake
     * finishes the previous copy, back never returns to an older photo.
     */
    @Override
    public void onBackPressed() {

        finish();
        super.onBackPressed();
    }
}
