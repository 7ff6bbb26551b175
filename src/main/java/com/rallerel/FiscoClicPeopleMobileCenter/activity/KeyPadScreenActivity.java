/*
 * Runs a PIN keypad screen for check-in and check-out. On-screen digit keys append to a hidden
 * edit text, a text watcher copies each new character into ten display cells, and getPin reads the
 * PIN back from those cells. A check button needs ten digits. If the stored "Face2" preference is
 * non-empty, the PIN goes on to a face-scan screen once camera permission is granted. Otherwise
 * the PIN, the action code and the last known coordinates are posted to the server, and a success
 * dialog restarts the screen or a failure dialog clears the PIN. The digit counter, the chosen
 * action and the coordinates are fields shared by these paths.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.alert.CustomAlert;
import com.rallerel.FiscoClicPeopleMobileCenter.models.QrScanBody;
import com.rallerel.FiscoClicPeopleMobileCenter.models.StatusResponse;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.ConnectivityReceiver;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;
import com.rallerel.FiscoClicPeopleMobileCenter.webservice.ResponseHandler;
import com.rallerel.FiscoClicPeopleMobileCenter.webservice.WebServiceCall;

/**
 * The activity is its own click, focus, text and key listener, so one instance handles every
 * keypad button, display cell and the hidden field, and each handler tells them apart by view id.
 */
public class KeyPadScreenActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, View.OnKeyListener {

    /**
     * Created in onCreate; used for the cached fix, the fallback update request, and removing
     * those updates in onDestroy.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private TextView tv_reset,tv_one,tv_zero,tv_two,tv_three,tv_four,tv_five,tv_six,tv_seven,tv_eight,tv_nine;
    private ImageView iv_backspace,iv_checkin,iv_checkout;
    private LinearLayout ll_config,ll_qrCheck;
    private FrameLayout fl_bg;
    private RelativeLayout rl_bg;
    /**
     * pin_hidden_edittext holds the whole PIN as typed; edt_one to edt_ten each display one
     * character of it and are what getPin reads.
     */
    private AppCompatEditText pin_hidden_edittext,edt_one,edt_two,edt_three,edt_four,edt_five,edt_six,edt_seven,edt_eight,edt_nine,edt_ten;
    private WebServiceCall webServiceCall;
    private CustomAlert customAlert;
    private StringBuilder sb;
    /**
     * maxLength caps the digits that add accepts. currentLength counts digits appended and is not
     * read back from the hidden field, so backspace, reset and the failure dialog each adjust it
     * by hand.
     */
    private int maxLength = 10, currentLength;
    /**
     * Read from shared preferences in onCreate: a non-empty qr shows the QR button, a non-empty
     * face2 sends checks through the face-scan screen, and phone is forwarded to that screen as
     * "CheckP".
     */
    private String qr,face1,phone,face2;
    Context mCtx;
    Uri fileUri;
    /**
     * Holds "CI" or "CO" from the last check button. It is set before any permission request, so
     * onRequestPermissionsResult can resume the same action.
     */
    String checkStatus;
    Editable edtOne,edtTwo,edtThree,edtFour,edtFive,edtSix,edtSeven,edtEight,edtNine,edtTen;
    String strOne,strTwo,strThree,strFour,strFive,strSix,strSeven,strEight,strNine,strTen;
    /**
     * strToken is sent as the business-center token; strValue, strFace, strFace2 and strColor come
     * from the launching intent and are passed on to the next screens, and strColor also picks the
     * background.
     */
    String strToken,strlogoImg,strValue,strFace,strFace2,strColor;

    /**
     * Built only when no cached fix exists; a non-null locationCallback marks that updates were
     * requested, which onDestroy checks before removing them.
     */
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private boolean mPermissionGranted;
    /**
     * Request code matched in onRequestPermissionsResult so only this screen's camera request
     * resumes a check.
     */
    private static final int RC_PERMISSION = 10;

    /**
     * Sent as strings in the request body; a check made before any fix arrives sends "0" for both.
     */
    String latitude = "0";
    String longitude = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Let the window extend beyond the screen decorations
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_pad_screen);


        // The location lookup is asynchronous and starts before the views are set up, so
        // coordinates may still be "0" when the first check is tapped.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        getLastLocation();

        mCtx = this;
        // Read once per creation; the success dialog restarts the activity, which reads them
        // again.
        qr = SharedPreferenceHandler.getString(this, "qrCheck", "");
        face1 = SharedPreferenceHandler.getString(this, "Face1", "");
        phone = SharedPreferenceHandler.getString(this,"phoneCheck","");
        face2 = SharedPreferenceHandler.getString(this,"Face2","");

        // Debug print of the four preference values to standard output.
        System.out.println(qr + " _ " + face1 + " _ " + phone + " _ "+face2);

        webServiceCall = new WebServiceCall(mCtx);
        customAlert = new CustomAlert(mCtx);


        // These extras are only stored here and forwarded unchanged to the scanner and face-scan
        // screens.
        Intent intent = getIntent();
        if (intent != null) {
            strValue = intent.getStringExtra("Check");
            strFace = intent.getStringExtra("Face1");
            strFace2= intent.getStringExtra("Face2");
            strColor = intent.getStringExtra("COLOR");
        }



        // Token from the preference handler's singleton, sent with every PIN request.
        strToken = SharedPreferenceHandler.getInstance().getToken();


        // Called last because it reads qr for the QR button and strColor for the background, both
        // set above.
        init();


    }


    /**
     * Coordinates start as "0" and stay that way if no fix arrives. A cached fix fills them at
     * once. Otherwise updates are requested every 1000 ms, and each result overwrites latitude and
     * longitude with its first location.
     */
    private void getLastLocation() {
        // Registering with the activity ties the listener to its lifecycle; a cached fix fills the
        // coordinates straight away.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());


            }else {
                // Fallback when there is no cached fix: high-accuracy updates, kept running until
                // onDestroy removes them.
                locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(1000); //time is millis



                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        for (Location location : locationResult.getLocations()) {
                            latitude = String.valueOf(location.getLatitude());
                            longitude = String.valueOf(location.getLongitude());
                            break;
                        }
                    }
                };
                // Looper.myLooper() is the main looper here because the success listener runs on
                // the main thread, so the callback writes latitude and longitude on that thread.
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });
    }



    /**
     * Binds the views, points every click at onClick, shows or hides the QR button, focuses the
     * hidden field and applies the background colour.
     */
    private void init() {

        rl_bg = findViewById(R.id.rl_bg);
        fl_bg = findViewById(R.id.fl_bg);
        ll_config = findViewById(R.id.ll_config);
        ll_qrCheck = findViewById(R.id.ll_qrCheck);
        iv_backspace = findViewById(R.id.iv_backspace);
        iv_checkin = findViewById(R.id.iv_checkin);
        iv_checkout = findViewById(R.id.iv_checkout);

        tv_zero = findViewById(R.id.tv_zero);
        tv_reset = findViewById(R.id.tv_reset);
        tv_one = findViewById(R.id.tv_one);
        tv_two = findViewById(R.id.tv_two);
        tv_three = findViewById(R.id.tv_three);
        tv_four = findViewById(R.id.tv_four);
        tv_five = findViewById(R.id.tv_five);
        tv_six = findViewById(R.id.tv_six);
        tv_seven = findViewById(R.id.tv_seven);
        tv_eight = findViewById(R.id.tv_eight);
        tv_nine = findViewById(R.id.tv_nine);


        iv_backspace.setOnClickListener(this);
        iv_checkin.setOnClickListener(this);
        iv_checkout.setOnClickListener(this);
        tv_zero.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_one.setOnClickListener(this);
        tv_two.setOnClickListener(this);
        tv_three.setOnClickListener(this);
        tv_four.setOnClickListener(this);
        tv_five.setOnClickListener(this);
        tv_six.setOnClickListener(this);
        tv_seven.setOnClickListener(this);
        tv_eight.setOnClickListener(this);
        tv_nine.setOnClickListener(this);
        ll_config.setOnClickListener(this);
        ll_qrCheck.setOnClickListener(this);


        // The QR check button appears only when the "qrCheck" preference is non-empty, including
        // when it is null-safe empty.
        if (null != qr && !qr.isEmpty()) {
            ll_qrCheck.setVisibility(View.VISIBLE);
        } else {
            ll_qrCheck.setVisibility(View.GONE);
        }



        pin_hidden_edittext = findViewById(R.id.pin_hidden_edittext);
        edt_one = findViewById(R.id.edt_one);
        edt_two = findViewById(R.id.edt_two);
        edt_three = findViewById(R.id.edt_three);
        edt_four = findViewById(R.id.edt_four);
        edt_five = findViewById(R.id.edt_five);
        edt_six = findViewById(R.id.edt_six);
        edt_seven = findViewById(R.id.edt_seven);
        edt_eight = findViewById(R.id.edt_eight);
        edt_nine = findViewById(R.id.edt_nine);
        edt_ten = findViewById(R.id.edt_ten);

        // Listeners are attached before focus is requested, so focus moves among the cells are
        // already redirected to the hidden field.
        setPINListeners();
        setFocus(pin_hidden_edittext);


        // Maps the colour name from the intent to a drawable applied to both backgrounds; for
        // example "Gray" gives trans_graybg. An unmatched name shows a short toast and leaves the
        // layout's own backgrounds.
        switch(strColor) {
            case "Red" :
                rl_bg.setBackground(getResources().getDrawable(R.drawable.trans_redbg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_redbg));
                break;
            case "Blue" :
                rl_bg.setBackground(getResources().getDrawable(R.drawable.trans_bg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_bg));
                break;

            case "Gray" :
                rl_bg.setBackground(getResources().getDrawable(R.drawable.trans_graybg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_graybg));

                break;

            case "Black" :
                rl_bg.setBackground(getResources().getDrawable(R.drawable.trans_blackbg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_blackbg));

                break;

            case "Green" :
                rl_bg.setBackground(getResources().getDrawable(R.drawable.trans_greenbg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_greenbg));
                break;

            case "White" :
                rl_bg.setBackground(getResources().getDrawable(R.drawable.trans_whitebg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_whitebg));
                break;
            case "SkyBlue" :
                rl_bg.setBackground(getResources().getDrawable(R.drawable.trans_skybluebg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_skybluebg));
                break;
            case "Purple" :
                rl_bg.setBackground(getResources().getDrawable(R.drawable.trans_purplebg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_purplebg));
                break;
            case "LightGreen" :
                rl_bg.setBackground(getResources().getDrawable(R.drawable.trans_light_greenbg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_light_greenbg));
                break;

            case "Yellow" :
                rl_bg.setBackground(getResources().getDrawable(R.drawable.trans_yellowbg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_yellowbg));
                break;
            case "Orange" :
                rl_bg.setBackground(getResources().getDrawable(R.drawable.trans_orangebg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_orangebg));
                break;
            case "NavyBlue" :
                rl_bg.setBackground(getResources().getDrawable(R.drawable.trans_navybg));
                fl_bg.setBackground(getResources().getDrawable(R.drawable.trans_navybg));
                break;

            default:
                Toast.makeText(mCtx, "ERRROOORRR", Toast.LENGTH_SHORT).show();

        }




    }

    /**
     * Only the hidden field gets the text watcher; the ten cells get focus and key listeners so
     * they act as display only.
     */
    private void setPINListeners() {
        pin_hidden_edittext.addTextChangedListener(this);

        edt_one.setOnFocusChangeListener(this);
        edt_two.setOnFocusChangeListener(this);
        edt_three.setOnFocusChangeListener(this);
        edt_four.setOnFocusChangeListener(this);
        edt_five.setOnFocusChangeListener(this);
        edt_six.setOnFocusChangeListener(this);
        edt_seven.setOnFocusChangeListener(this);
        edt_eight.setOnFocusChangeListener(this);
        edt_nine.setOnFocusChangeListener(this);
        edt_ten.setOnFocusChangeListener(this);

        edt_one.setOnKeyListener(this);
        edt_two.setOnKeyListener(this);
        edt_three.setOnKeyListener(this);
        edt_four.setOnKeyListener(this);
        edt_five.setOnKeyListener(this);
        edt_six.setOnKeyListener(this);
        edt_seven.setOnKeyListener(this);
        edt_eight.setOnKeyListener(this);
        edt_nine.setOnKeyListener(this);
        edt_ten.setOnKeyListener(this);


    }

    /**
     * Makes the field focusable in touch mode before requesting focus, since a field not focusable
     * that way cannot take focus from a tap; null is ignored.
     */
    public static void setFocus(EditText editText) {
        if (editText == null) return;

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }


    /**
     * Hides the soft keyboard using the field's window token, with no extra flags.
     */
    public void hideSoftKeyboard(EditText editText) {
        if (editText == null) return;

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Dispatches on the clicked view's id: check buttons, digits, backspace, reset, QR scan and
     * configuration.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_checkin:
                // Set before validation so a permission request started below can resume with
                // "CI".
                checkStatus = "CI";
                // getPin joins the cells, and with maxLength 10 a length of at least 10 means
                // exactly ten digits; "12345" falls through to the invalid-PIN dialog.
                if (getPin() != null && !getPin().equals("") && getPin().length() >= 10) {
                    // A non-empty face2 preference routes the check through face scanning;
                    // otherwise the PIN is posted directly.
                    if (face2 != null && !face2.equals("")) {
                        // Runtime camera permission exists only from Android M; below it the
                        // permission is granted at install and the check proceeds.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int permissionCamera = checkSelfPermission(Manifest.permission.CAMERA);
                            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                                mPermissionGranted = false;
                                // The request is asynchronous; when it is granted,
                                // onRequestPermissionsResult calls checkInOrCheckOut with the
                                // stored checkStatus.
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_PERMISSION);
                            } else {
                                mPermissionGranted = true;
                                checkInOrCheckOut(checkStatus);

                            }
                        } else {
                            mPermissionGranted = true;
                            checkInOrCheckOut(checkStatus);
                        }

                    } else {
                        ApiHit(checkStatus);
                    }
                } else {

                    // The button's handler is empty, so tapping it just closes the dialog and the
                    // typed digits stay.
                    new AlertDialog.Builder(this)
                            .setMessage("DEBES INGRESAR UN PIN VALIDO")
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }

                break;

            case R.id.iv_checkout:
                // Same flow as check-in, with "CO" as the action code.
                checkStatus = "CO";
                if (getPin() != null && !getPin().equals("") && getPin().length() >= 10) {
                    if (face2 != null && !face2.equals("")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int permissionCamera = checkSelfPermission(Manifest.permission.CAMERA);
                            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                                mPermissionGranted = false;
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_PERMISSION);
                            } else {
                                mPermissionGranted = true;
                                checkInOrCheckOut(checkStatus);
                            }
                        } else {
                            mPermissionGranted = true;
                            checkInOrCheckOut(checkStatus);
                        }


                    } else {
                        ApiHit(checkStatus);
                    }
                } else {

                    new AlertDialog.Builder(this)
                            .setMessage("DEBES INGRESAR UN PIN VALIDO")
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
                break;
            // Each digit key goes through add, which enforces the maxLength cap.
            case R.id.tv_one:
                add("1");
                break;
            case R.id.tv_zero:
                add("0");
                break;
            case R.id.tv_two:
                add("2");
                break;
            case R.id.tv_three:
                add("3");
                break;
            case R.id.tv_four:
                add("4");
                break;
            case R.id.tv_five:
                add("5");
                break;
            case R.id.tv_six:
                add("6");
                break;
            case R.id.tv_seven:
                add("7");
                break;
            case R.id.tv_eight:
                add("8");
                break;
            case R.id.tv_nine:
                add("9");
                break;
            case R.id.iv_backspace:
                // Drops the last character and sets the text back, which fires onTextChanged; for
                // "123" to "12", edt_two shows '2' and edt_three onward are blanked.
                String s= pin_hidden_edittext.getText().toString();
                if (s.length()>0){
                    s=s.substring(0,s.length()-1);
                    pin_hidden_edittext.setText(s);
                    currentLength--;
                    // Once the field is empty the counter is forced to 0; the empty-text change
                    // has already blanked edt_one.
                    if(pin_hidden_edittext.length()==0){
                        pin_hidden_edittext.getText().clear();
                        currentLength=0;
                    }
                }
                break;


            case R.id.tv_reset:
                // Clearing the hidden field fires onTextChanged with length 0, which blanks only
                // edt_one, so the other nine cells are cleared here one by one.
                pin_hidden_edittext.getText().clear();
                edt_one.getText().clear();
                edt_two.getText().clear();
                edt_three.getText().clear();
                edt_four.getText().clear();
                edt_five.getText().clear();
                edt_six.getText().clear();
                edt_seven.getText().clear();
                edt_eight.getText().clear();
                edt_nine.getText().clear();
                edt_ten.getText().clear();
                currentLength = 0;
                break;

            // Opens the QR scanner with the same colour, check and face extras this screen
            // received.
            case R.id.ll_qrCheck:
                Intent intent = new Intent(this, ScannerActivity.class);
                intent.putExtra("COLOR",strColor);
                intent.putExtra("Check", strValue);
                intent.putExtra("Face1", strFace);
                intent.putExtra("Face2", strFace2);
                startActivity(intent);
                break;
            case R.id.ll_config:
                // Opens the PIN configuration screen; this activity stays on the back stack.
                startActivity(new Intent(this,ConfigurationPinActivity.class));
                break;

        }
    }

    /**
     * Stores a "phoneDone" marker, then hands the PIN and action code to FaceScanActivity with the
     * screen's extras; this activity is not finished, so back returns to the filled keypad.
     */
    public void checkInOrCheckOut(String status){
        SharedPreferenceHandler.saveString(this,"phoneDone","Phone Done");
        Intent intent = new Intent(this, FaceScanActivity.class);
        intent.putExtra("lastScreen","phoneCheck");
        intent.putExtra("COLOR",strColor);
        intent.putExtra("Check", strValue);
        intent.putExtra("Face1", strFace);
        intent.putExtra("CheckP", phone);
        intent.putExtra("pin", getPin());
        intent.putExtra("checkStatus", status);
        startActivity(intent);
    }

    /**
     * Whenever a display cell gains focus, focus goes straight back to the hidden field, so input
     * always lands there. Only the first cell also hides the soft keyboard.
     */
    @Override
    public void onFocusChange(View view, boolean b) {

        switch (view.getId()) {
            case R.id.edt_one:
                if (b) {
                    setFocus(pin_hidden_edittext);
                    hideSoftKeyboard(pin_hidden_edittext);
                }
                break;
            case R.id.edt_two:
                if (b) {
                    setFocus(pin_hidden_edittext);
                }
                break;
            case R.id.edt_three:
                if (b) {
                    setFocus(pin_hidden_edittext);
                }
                break;
            case R.id.edt_four:
                if (b) {
                    setFocus(pin_hidden_edittext);
                }
                break;
            case R.id.edt_five:
                if (b) {
                    setFocus(pin_hidden_edittext);
                }
                break;
            case R.id.edt_six:
                if (b) {
                    setFocus(pin_hidden_edittext);
                }
                break;
            case R.id.edt_seven:
                if (b) {
                    setFocus(pin_hidden_edittext);
                }
                break;
            case R.id.edt_eight:
                if (b) {
                    setFocus(pin_hidden_edittext);
                }
                break;
            case R.id.edt_nine:
                if (b) {
                    setFocus(pin_hidden_edittext);
                }
                break;
            case R.id.edt_ten:
                if (b) {
                    setFocus(pin_hidden_edittext);
                }
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * s is the full text of the hidden field. For length n, cell n gets character n and cells
     * after it are blanked; earlier cells keep what earlier calls wrote. For "4821", edt_four
     * shows '1' and edt_five to edt_ten are cleared. This relies on one-character changes, and
     * lengths above 10 update no cell.
     */
    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        if (s.length() == 0) {
            edt_one.setText("");
        } else if (s.length() == 1) {
            edt_one.setText("" + s.charAt(0));
            edt_two.setText("");
            edt_three.setText("");
            edt_four.setText("");
            edt_five.setText("");
            edt_six.setText("");
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
            edt_ten.setText("");
        } else if (s.length() == 2) {
            edt_two.setText("" + s.charAt(1));
            edt_three.setText("");
            edt_four.setText("");
            edt_five.setText("");
            edt_six.setText("");
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
            edt_ten.setText("");
        } else if (s.length() == 3) {
            edt_three.setText("" + s.charAt(2));
            edt_four.setText("");
            edt_five.setText("");
            edt_six.setText("");
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
            edt_ten.setText("");
        } else if (s.length() == 4) {
            edt_four.setText("" + s.charAt(3));
            edt_five.setText("");
            edt_six.setText("");
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
            edt_ten.setText("");
        } else if (s.length() == 5) {
            edt_five.setText("" + s.charAt(4));
            edt_six.setText("");
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
            edt_ten.setText("");
        } else if (s.length() == 6) {
            edt_six.setText("" + s.charAt(5));
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
            edt_ten.setText("");
        } else if (s.length() == 7) {
            edt_seven.setText("" + s.charAt(6));
            edt_eight.setText("");
            edt_nine.setText("");
            edt_ten.setText("");
        } else if (s.length() == 8) {
            edt_eight.setText("" + s.charAt(7));
            edt_nine.setText("");
            edt_ten.setText("");
        } else if (s.length() == 9) {
            edt_nine.setText("" + s.charAt(8));
            edt_ten.setText("");
        } else if (s.length() == 10) {
            edt_ten.setText("" + s.charAt(9));
        }


    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * maxLength is read only by add; raising it above 10 lets the hidden field grow, but getPin
     * still reads only the ten cells.
     */
    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Increments first, then undoes the increment when over the cap; at currentLength 10 a new
     * digit makes 11, exceeds 10, is dropped, and the counter returns to 10.
     */
    public void add(String str) {
        currentLength++;
        if(currentLength <= maxLength) {
            pin_hidden_edittext.append(str);
        } else {
            currentLength--;
        }
    }

    /**
     * Returning false leaves every key event to the cells' default handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }


    /**
     * Success dialog. Its text is fixed, and the layout is chosen by the action code: "CI" shows
     * the check-in layout and any other value the check-out layout.
     */
    private void CustomDialog(String strMessage,String status) {

        AlertDialog.Builder builder = new AlertDialog.Builder(KeyPadScreenActivity.this);

        builder.setMessage("Hiciste Check <IN-OUT> correctamente!");
        View view;
        if (status.equals("CI")){
            view = getLayoutInflater().inflate(R.layout.layout_checkinsuccess,null);
        }else {
            view = getLayoutInflater().inflate(R.layout.layout_checkoutsuccess,null);
        }
        builder.setView(view);

        AlertDialog dialog = builder.create();
        // Not cancelable, so only the timer below closes it.
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_shpare);

        // After 2000 ms, if still showing, it closes, clears the PIN, and finishes and relaunches
        // the activity with the same intent. The new instance starts with currentLength 0 and
        // fetches the location again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    pin_hidden_edittext.getText().clear();
                    edt_one.getText().clear();
                    edt_two.getText().clear();
                    edt_three.getText().clear();
                    edt_four.getText().clear();
                    edt_five.getText().clear();
                    edt_six.getText().clear();
                    edt_seven.getText().clear();
                    edt_eight.getText().clear();
                    edt_nine.getText().clear();
                    edt_ten.getText().clear();
                    finish();
                    startActivity(getIntent());

                }
            }
        }, 2000);

        // The dialog is sized to 65% of the screen in each direction; a 1080 by 1920 screen gives
        // 702 by 1248 pixels.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_shpare);


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the window's other settings, and only width and
        // height are replaced.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        layoutParams.width = (int) (width * 0.65);
        layoutParams.height = (int) (height * 0.65);

        dialog.show();
        // The new size is applied to the window after show().
        dialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Builds the PIN from the trimmed cell texts, not from the hidden field, and stores each piece
     * in strOne to strTen. Blank cells add nothing, so two filled cells give a two-character PIN.
     */
    private String getPin(){
        strOne = edt_one.getText().toString().trim();
        strTwo = edt_two.getText().toString().trim();
        strThree = edt_three.getText().toString().trim();
        strFour = edt_four.getText().toString().trim();
        strFive = edt_five.getText().toString().trim();
        strSix = edt_six.getText().toString().trim();
        strSeven = edt_seven.getText().toString().trim();
        strEight = edt_eight.getText().toString().trim();
        strNine = edt_nine.getText().toString().trim();
        strTen = edt_ten.getText().toString().trim();
        return strOne+strTwo+strThree+strFour+strFive+strSix+strSeven+strEight+strNine+strTen;
    }




    /**
     * Sends the PIN check-in/check-out to the server.*/

    private void ApiHit(String checkStatus) {


        // Debug prints of the PIN length and action code.
        System.out.println("PINNN length " + getPin().length());
        System.out.println("STATUS "+checkStatus);

        // No request is built while offline; an alert is shown instead and the PIN stays.
        if (ConnectivityReceiver.isConnected()) {


            // PIN-only body: the token, the "CI" or "CO" action, the PIN and the current
            // coordinates, with the QR data and face picture left empty.
            QrScanBody qrScanBody = new QrScanBody();
            qrScanBody.setToken_business_center(strToken);
            qrScanBody.setPin_action(checkStatus);
            qrScanBody.setPin_check_number(getPin());
            qrScanBody.setQr_data("");
            qrScanBody.setBase64_face_check_picture("");
            qrScanBody.setCheck_latitude(latitude);
            qrScanBody.setCheck_longitude(longitude);


            // The call is asynchronous; the dialogs are shown from the response handler.
            webServiceCall.scanApiData(qrScanBody, new ResponseHandler<StatusResponse>() {
                @Override
                public void onResponse(StatusResponse response) {
                    // A null response is ignored. "OK" shows the success dialog and "ERROR" shows
                    // the failure dialog with the server message. Any other status changes
                    // nothing, so the PIN stays entered.
                    if (response != null) {

                        if (response.getStatus() != null && response.getStatus().equals("OK")) {
                            System.out.println("Successssss" + response.getStatus());

                            String msg = response.getMessage();

                            CustomDialog(msg,checkStatus);

                        } else if (response.getStatus() != null && response.getStatus().equals("ERROR")) {
                            String msg = response.getMessage();
                            CustomFailedDialog(msg);
                        }
                    }
                }

                @Override
                public void onError(String strMessage) {
                    super.onError(strMessage);
                    // Transport errors show the handler's message in a long alert, and the PIN is
                    // not cleared.
                    customAlert.showFailedAlertLong("Error", strMessage, null);
                }
            });
        } else {
            customAlert.showFailedAlertLong("No tienes conexi\u00f3n a internet", "Necesitas conexi\u00f3n para ver la lista de asistencia!", null);
        }

    }

    /**
     * Shown when the server returns "ERROR", with the server message as its text. After 5 seconds,
     * or at a tap on its OK button, the dialog closes, the PIN is cleared and currentLength reset,
     * but the activity stays open for another try.
     */
    private void CustomFailedDialog(String strMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(KeyPadScreenActivity.this);
        builder.setTitle("Lo sentimos... ");

        // btn_ok and tv_title are looked up inside this inflated layout, not the activity's
        // layout.
        View view = getLayoutInflater().inflate(R.layout.layout_failed_alert,null);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);


        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_shpare);

        TextView btnOk = view.findViewById(R.id.btn_ok);
        TextView txtTitle = view.findViewById(R.id.tv_title);


        // The server message is shown in the title view, while the builder's title stays fixed.
        txtTitle.setText(strMessage);

        // One runnable serves both the timer and the OK button; the isShowing check means
        // whichever runs second does nothing.
        Runnable clearPin = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()){
                    dialog.dismiss();
                    pin_hidden_edittext.getText().clear();
                    edt_one.getText().clear();
                    edt_two.getText().clear();
                    edt_three.getText().clear();
                    edt_four.getText().clear();
                    edt_five.getText().clear();
                    edt_six.getText().clear();
                    edt_seven.getText().clear();
                    edt_eight.getText().clear();
                    edt_nine.getText().clear();
                    edt_ten.getText().clear();
                    // Reset by hand because clearing the hidden field does not change the digit
                    // counter that add relies on.
                    currentLength = 0;
                }
            }
        };
        // The Handler is created on the main thread, so the delayed clear runs there after 5000
        // ms.
        new Handler().postDelayed(clearPin, 5000);
        btnOk.setOnClickListener(v -> clearPin.run());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_shpare);


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        // Same 65% sizing as the success dialog, applied after show().
        layoutParams.width = (int) (width * 0.65);
        layoutParams.height = (int) (height * 0.65);

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this screen's camera request is handled here.
        if (requestCode == RC_PERMISSION) {

            // Only one permission is requested, so grantResults[0] is its result; an empty array,
            // as when the request is interrupted, counts as denial. On denial nothing proceeds,
            // and the user must tap a check button again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = true;
                // checkStatus still holds the action from the tap that triggered the request.
                checkInOrCheckOut(checkStatus);
            } else mPermissionGranted = false;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates were requested only on the no-cached-fix path, so they are removed only when
        // that callback exists.
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }
}
