/*
 * Checks a nine-digit PIN against the PIN stored in shared preferences. The user actually types
 * into one hidden field. onTextChanged copies each character into nine visible single-character
 * boxes, and focusing any box sends focus and the keyboard back to the hidden field. On next,
 * every box must be non-empty after trimming and the device must be online. The boxes are then
 * joined and compared with the stored PIN. A match opens MainActivity and finishes this screen; a
 * mismatch opens WrongPINActivity and leaves this screen underneath.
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

import com.rallerel.FiscoClicPeopleMobileCenter.MainActivity;
import com.rallerel.FiscoClicPeopleMobileCenter.R;
import com.rallerel.FiscoClicPeopleMobileCenter.alert.CustomAlert;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.ConnectivityReceiver;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

public class ConfigurationPinActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher, View.OnKeyListener, View.OnFocusChangeListener{
    private TextView btn_next;
    /**
     * pin_hidden_edittext holds the real input; edt_one to edt_nine only display its characters,
     * one per box, in order.
     */
    private AppCompatEditText pin_hidden_edittext, edt_one, edt_two, edt_three, edt_four, edt_five, edt_six, edt_seven, edt_eight, edt_nine;
    private CustomAlert customAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration_pin);
        customAlert = new CustomAlert(this);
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
        // Focus starts on the hidden field, so the first keystrokes land there rather than in a
        // visible box.
        setFocus(pin_hidden_edittext);
    }
    private void setPINListeners() {
        // Only the hidden field has a text watcher. Text written into the boxes from onTextChanged
        // therefore triggers no further callbacks.
        pin_hidden_edittext.addTextChangedListener(this);

        // Focus listeners on the boxes exist only to send focus away from them again; see
        // onFocusChange.
        edt_one.setOnFocusChangeListener(this);
        edt_two.setOnFocusChangeListener(this);
        edt_three.setOnFocusChangeListener(this);
        edt_four.setOnFocusChangeListener(this);
        edt_five.setOnFocusChangeListener(this);
        edt_six.setOnFocusChangeListener(this);
        edt_seven.setOnFocusChangeListener(this);
        edt_eight.setOnFocusChangeListener(this);
        edt_nine.setOnFocusChangeListener(this);

        // onKey returns false, so every key event on a box goes on to default handling.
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
     * Making the view focusable both by key and in touch mode before requestFocus lets the hidden
     * field take focus even when touch is the only input. A null argument is ignored.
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

        // The keyboard is closed through the field's window token with flags 0.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showSoftKeyboard(EditText editText) {
        if (editText == null)
            return;

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 make this an explicit request to show the keyboard for the given field.
        imm.showSoftInput(editText, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                // Trimming means a box holding only a space counts as empty.
                String pin_one=edt_one.getText().toString().trim();
                String pin_two=edt_two.getText().toString().trim();
                String pin_three=edt_three.getText().toString().trim();
                String pin_four=edt_four.getText().toString().trim();
                String pin_five=edt_five.getText().toString().trim();
                String pin_six=edt_six.getText().toString().trim();
                String pin_seven=edt_seven.getText().toString().trim();
                String pin_eight=edt_eight.getText().toString().trim();
                String pin_nine=edt_nine.getText().toString().trim();
                // The checks stop at the first empty box, and every branch shows the same toast,
                // so the user is not told which box is missing.
                if(pin_one.equals(""))
                {
                    Toast.makeText(ConfigurationPinActivity.this,"Please Enter Pin",Toast.LENGTH_SHORT).show();
                }
                else if(pin_two.equals(""))
                {
                    Toast.makeText(ConfigurationPinActivity.this,"Please Enter Pin",Toast.LENGTH_SHORT).show();
                }
                else if(pin_three.equals(""))
                {
                    Toast.makeText(ConfigurationPinActivity.this,"Please Enter Pin",Toast.LENGTH_SHORT).show();
                }
                else  if(pin_four.equals(""))
                {
                    Toast.makeText(ConfigurationPinActivity.this,"Please Enter Pin",Toast.LENGTH_SHORT).show();
                }
                else if(pin_five.equals(""))
                {
                    Toast.makeText(ConfigurationPinActivity.this,"Please Enter Pin",Toast.LENGTH_SHORT).show();
                }
                else if(pin_six.equals(""))
                {
                    Toast.makeText(ConfigurationPinActivity.this,"Please Enter Pin",Toast.LENGTH_SHORT).show();
                }
                else if(pin_seven.equals(""))
                {
                    Toast.makeText(ConfigurationPinActivity.this,"Please Enter Pin",Toast.LENGTH_SHORT).show();
                }
                else if(pin_eight.equals(""))
                {
                    Toast.makeText(ConfigurationPinActivity.this,"Please Enter Pin",Toast.LENGTH_SHORT).show();
                }
                else if(pin_nine.equals("")){
                    Toast.makeText(ConfigurationPinActivity.this,"Please Enter Pin",Toast.LENGTH_SHORT).show();
                }

                else
                {
                    // Being online is required before the comparison, even though the comparison
                    // itself reads only the locally stored PIN.
                    if(ConnectivityReceiver.isConnected())
                    {
                        // The boxes are joined in order one to nine, for example boxes 1..9
                        // holding 1,2,...,9 give "123456789".
                        String total_pin=pin_one+pin_two+pin_three+pin_four+pin_five+pin_six+pin_seven+pin_eight+pin_nine;
                        // The stored PIN must equal the joined string exactly. For example, a
                        // stored "123456789" matches only when boxes one to nine hold 1 to 9 in
                        // that order.
                        if(SharedPreferenceHandler.getInstance().getPin().equals(total_pin)){
                            startActivity(new Intent(ConfigurationPinActivity.this, MainActivity.class));
                            finish();
                        }
                        else{
                            // The PIN screen is not finished here, so going back from
                            // WrongPINActivity returns to the filled-in boxes.
                            startActivity(new Intent(ConfigurationPinActivity.this, WrongPINActivity.class));
                        }

                    }
                    else
                        customAlert.showFailedAlertLong("No tienes conexión a internet","Necesitas conexión para ver la lista de asistencia!",null);
                }
                break;
        }
    }

    /**
     * Required by TextWatcher; all mirroring happens in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // Mirrors the hidden input field into the nine single-digit boxes.
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Only the box at the new length's last position is written and every later box is
        // cleared, so deleting characters blanks the trailing boxes. At length 0 every box is
        // cleared, as several characters can go at once.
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

        } else if (s.length() == 2) {
            // From length 2 upward, the earlier boxes are not rewritten; they keep the characters
            // set when the text was shorter.
            edt_two.setText("" + s.charAt(1));
            edt_three.setText("");
            edt_four.setText("");
            edt_five.setText("");
            edt_six.setText("");
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
        }
        else if (s.length() == 3) {
            edt_three.setText("" + s.charAt(2));
            edt_four.setText("");
            edt_five.setText("");
            edt_six.setText("");
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
        }
        else if (s.length() == 4) {
            edt_four.setText("" + s.charAt(3));
            edt_five.setText("");
            edt_six.setText("");
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
        }
        else if (s.length() == 5) {
            edt_five.setText("" + s.charAt(4));
            edt_six.setText("");
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
        }
        else if (s.length() == 6) {
            edt_six.setText("" + s.charAt(5));
            edt_seven.setText("");
            edt_eight.setText("");
            edt_nine.setText("");
        }
        else if (s.length() == 7) {
            edt_seven.setText("" + s.charAt(6));
            edt_eight.setText("");
            edt_nine.setText("");
        }
        else if (s.length() == 8) {
            edt_eight.setText("" + s.charAt(7));
            edt_nine.setText("");
        }
        else if (s.length() == 9) {
            // A full nine characters closes the keyboard. Beyond nine no branch matches, so the
            // boxes stop changing.
            edt_nine.setText("" + s.charAt(8));
            hideSoftKeyboard(pin_hidden_edittext);
        }
    }

    /**
     * Required by TextWatcher; it has no work to do after the text changes.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Returning false means this listener never consumes a key.
        return false;
    }


    @Override
    public void onFocusChange(View view, boolean b)  {
        // Every case does the same thing: when a box gains focus, focus moves to the hidden field
        // and the keyboard opens for it. Losing focus does nothing.
        switch (view.getId()) {
            case R.id.edt_nine:
                if (b) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_eight:
                if (b) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_seven:
                if (b) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_six:
                if (b) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_five:
                if (b) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_four:
                if (b) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_three:
                if (b) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_two:
                if (b) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

            case R.id.edt_one:
                if (b) {
                    setFocus(pin_hidden_edittext);
                    showSoftKeyboard(pin_hidden_edittext);
                }
                break;

        }
    }

}
