/*
 * Collects a nine-character PIN through one hidden text field that is mirrored into nine visible
 * boxes, then saves the PIN and moves on. Typing goes into pin_hidden_edittext, and onTextChanged
 * copies its characters into edt_one to edt_nine according to its length. Any visible box that
 * gains focus sends focus and the soft keyboard back to the hidden field, so the boxes only
 * display input. When the next button is tapped, onClick checks the boxes in order. Only when all
 * nine are filled and the device is connected does it store the joined PIN and open
 * ConfigurationDoneActivity.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.alert.CustomAlert;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.ConnectivityReceiver;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

public class PinActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher, View.OnKeyListener, View.OnFocusChangeListener {

    /**
     * Built once in onCreate and used only for the no-connection alert in onClick.
     */
    private CustomAlert customAlert;
    /**
     * pin_hidden_edittext holds the real typed text, and the nine edt_ boxes each show one
     * character of it, in order from one to nine.
     */
    private AppCompatEditText pin_hidden_edittext, edt_one, edt_two, edt_three, edt_four, edt_five,
            edt_six, edt_seven, edt_eight, edt_nine;
    private TextView btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the window lay out past the usual system-bar limits. It is applied only on API
            // 19 and later, before super.onCreate and before the content view is set.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pin);

        customAlert = new CustomAlert(this);

        // Must follow setContentView, since every view is looked up by id in the inflated layout.
        initViews();
    }

    private void initViews() {

        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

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

        setPINListeners();

        // Starts input in the hidden field so the first key typed lands there and not in a visible
        // box.
        setFocus(pin_hidden_edittext);
    }

    private void setPINListeners() {
        // Only the hidden field is watched; the visible boxes are written by onTextChanged and
        // have no text watcher, so writing to them does not loop back.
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
        // The key listener always returns false, so attaching it does not change how the boxes
        // handle keys.
        edt_one.setOnKeyListener(this);
        edt_two.setOnKeyListener(this);
        edt_three.setOnKeyListener(this);
        edt_four.setOnKeyListener(this);
        edt_five.setOnKeyListener(this);
        edt_six.setOnKeyListener(this);
        edt_seven.setOnKeyListener(this);
        edt_eight.setOnKeyListener(this);
        edt_nine.setOnKeyListener(this);
    }

    /**
     * Makes the view focusable in both touch and non-touch modes before asking for focus, because
     * requestFocus does nothing for a view that is not focusable; a null view is ignored.
     */
    public static void setFocus(EditText editText) {
        if (editText == null)
            return;

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    public void hideSoftKeyboard(EditText editText) {
        if (editText == null)
            return;

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The request is tied to the window that holds this view through its window token; flags
        // of 0 request no special hide behaviour.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showSoftKeyboard(EditText editText) {
        if (editText == null)
            return;

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the keyboard for this view, with no extra flags.
        imm.showSoftInput(editText, 0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_next:

                // Each box holds at most one character copied from the hidden field; trim turns a
                // box holding only whitespace into an empty string, so it counts as unfilled
                // below.
                String pin_one = edt_one.getText().toString().trim();
                String pin_two = edt_two.getText().toString().trim();
                String pin_three = edt_three.getText().toString().trim();
                String pin_four = edt_four.getText().toString().trim();
                String pin_five = edt_five.getText().toString().trim();
                String pin_six = edt_six.getText().toString().trim();
                String pin_seven = edt_seven.getText().toString().trim();
                String pin_eight = edt_eight.getText().toString().trim();
                String pin_nine = edt_nine.getText().toString().trim();

                // The checks stop at the first empty box, so a single identical toast appears
                // however many boxes are empty.
                if (pin_one.equals("")) {

                    Toast.makeText(this, "Please Enter Pin", Toast.LENGTH_SHORT).show();
                }else if (pin_two.equals("")) {

                    Toast.makeText(this, "Please Enter Pin", Toast.LENGTH_SHORT).show();

                }else if (pin_three.equals("")) {

                    Toast.makeText(this, "Please Enter Pin", Toast.LENGTH_SHORT).show();

                }else if (pin_four.equals("")) {

                    Toast.makeText(this, "Please Enter Pin", Toast.LENGTH_SHORT).show();

                }else if (pin_five.equals("")) {

                    Toast.makeText(this, "Please Enter Pin", Toast.LENGTH_SHORT).show();
                }else if (pin_six.equals("")) {

                    Toast.makeText(this, "Please Enter Pin", Toast.LENGTH_SHORT).show();
                }else if (pin_seven.equals("")) {

                    Toast.makeText(this, "Please Enter Pin", Toast.LENGTH_SHORT).show();
                }else if (pin_eight.equals("")) {

                    Toast.makeText(this, "Please Enter Pin", Toast.LENGTH_SHORT).show();
                }else if (pin_nine.equals("")) {

                    Toast.makeText(this, "Please Enter Pin", Toast.LENGTH_SHORT).show();

                } else {

                    // Connectivity is checked before anything is saved, so with no connection the
                    // PIN is not stored and this screen stays open behind the alert.
                    if (ConnectivityReceiver.isConnected()) {
                        // Joins the boxes in order one to nine; for example boxes holding 1, 2, 3,
                        // 4, 5, 6, 7, 8 and 9 give "123456789".
                        String total_pin = pin_one + pin_two + pin_three + pin_four + pin_five + pin_six + pin_seven + pin_eight + pin_nine;
                        SharedPreferenceHandler.getInstance().savePin(total_pin);

                        startActivity(new Intent(PinActivity.this, ConfigurationDoneActivity.class));
                        // Closes this screen after starting the next one, so going back from
                        // ConfigurationDoneActivity does not return to PIN entry.
                        finish();
                    }else {
                        customAlert.showFailedAlertLong("No tienes conexión a internet", "Necesitas conexión para ver la lista de asistencia!", null);
                    }
                }

                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The length of the hidden text picks the box to fill. Box n gets character n, and every
        // later box is cleared, so a deletion also empties the trailing boxes. For example, going
        // from "1234" to "123" sets box three to "3" and clears boxes four to nine. Earlier boxes
        // are not rewritten, except that length 0 clears them all.
        if (s.length() == 0) {
            edt_one.setText("");
            edt_two.setText("");
            edt_three.setText("");
            edt_four.setText("");
            edt_five.setText("");
            edt_six.setText("");
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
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
        }else if (s.length() == 2) {
            edt_two.setText("" + s.charAt(1));
            edt_three.setText("");
            edt_four.setText("");
            edt_five.setText("");
            edt_six.setText("");
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
        }else if (s.length() == 3) {
            edt_three.setText("" + s.charAt(2));
            edt_four.setText("");
            edt_five.setText("");
            edt_six.setText("");
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
        }else if (s.length() == 4) {
            edt_four.setText("" + s.charAt(3));
            edt_five.setText("");
            edt_six.setText("");
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
        }else if (s.length() == 5) {
            edt_five.setText("" + s.charAt(4));
            edt_six.setText("");
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
        }else if (s.length() == 6) {
            edt_six.setText("" + s.charAt(5));
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
        }else if (s.length() == 7) {
            edt_seven.setText("" + s.charAt(6));
            edt_eight.setText("");
            edt_nine.setText("");
        }else if (s.length() == 8) {
            edt_eight.setText("" + s.charAt(7));
            edt_nine.setText("");
        }else if (s.length() == 9) {
            // At nine characters the last box is filled and the keyboard is closed. Text longer
            // than nine matches no branch, so the boxes keep showing the first nine characters.
            edt_nine.setText("" + s.charAt(8));
            hideSoftKeyboard(pin_hidden_edittext);
        }
    }


    /**
     * Only onTextChanged does work; this method and afterTextChanged exist because TextWatcher
     * requires them.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // For every box whose id is listed below, gaining focus moves focus back to the hidden
        // field and shows the keyboard for it, so the user never types into a box directly; losing
        // focus does nothing.
        switch (v.getId()) {

            case R.id.edt_one:

                if (hasFocus) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_two:

                if (hasFocus) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_three:

                if (hasFocus) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_four:

                if (hasFocus) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_five:

                if (hasFocus) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_six:

                if (hasFocus) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_seven:

                if (hasFocus) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_eight:

                if (hasFocus) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_nine:

                if (hasFocus) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_ten:

                if (hasFocus) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key event unhandled here, so the system processes it as it
        // normally would.
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
