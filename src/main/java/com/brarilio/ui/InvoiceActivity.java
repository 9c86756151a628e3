/*
 * Collects the invoice name, address, nip and email, pre-filling them from the launching intent's
 * extras and handing them back as result extras under the same four keys. Submit runs every field
 * through validate; only when all four pass does it hide the keyboard, set RESULT_OK with the
 * values and finish. On any failure the screen stays open and shows the errors. Cancel finishes
 * with RESULT_CANCELED and no data.
 */
package com.brarilio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.brarilio.R;

public class InvoiceActivity extends Activity {

    EditText mEditName;
    EditText mEditAddress;
    EditText mEditEmail;
    EditText mEditNip;
    private String name;
    private String address;
    private String nip;
    private String email;
    TextInputLayout mInputName;
    TextInputLayout mInputAddress;
    TextInputLayout mInputNip;
    TextInputLayout mInputEmail;

    Button mCancel;
    Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        View decorView = getWindow().getDecorView();
        // Hides the navigation bar; with the sticky immersive flag a swipe shows it only briefly
        // before it hides again.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

        mEditName = findViewById(R.id.et_invoice_name);
        mEditAddress = findViewById(R.id.et_invoice_address);
        mEditNip = findViewById(R.id.et_invoice_nip);
        mEditEmail = findViewById(R.id.et_invoice_email);

        mInputName = findViewById(R.id.ti_invoice_name);
        mInputAddress = findViewById(R.id.ti_invoice_address);
        mInputNip = findViewById(R.id.ti_invoice_nip);
        mInputEmail = findViewById(R.id.ti_invoice_email);

        mCancel = findViewById(R.id.btn_invoice_cancel);
        mSubmit = findViewById(R.id.btn_invoice_pay);

        // Reads the same keys that submit writes back, so a caller can pass earlier results
        // straight in to edit them. A missing key gives null and leaves that field as the layout
        // defines it.
        Bundle bundle = getIntent().getExtras();
        name = bundle.getString("name");
        nip = bundle.getString("nip");
        address = bundle.getString("address");
        email = bundle.getString("email");

        if (name != null) mEditName.setText(name);
        if (nip != null) mEditNip.setText(nip);
        if (address != null) mEditAddress.setText(address);
        if (email != null) mEditEmail.setText(email);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();

                boolean hasError = false;
                // All four fields are validated even after one fails, so every bad field shows its
                // error at once. Each failure requests focus, so the last failing field in the
                // order name, address, nip, email keeps it: with name and email both empty, both
                // show errors and email is focused.
                name = validate(mEditName, mInputName);
                address = validate(mEditAddress, mInputAddress);
                nip = validate(mEditNip, mInputNip);
                email = validate(mEditEmail, mInputEmail);

                if (name == null || address == null || nip == null || email == null)
                    hasError = true;

                if (!hasError) {
                    data.putExtra("name", name);
                    data.putExtra("address", address);
                    data.putExtra("nip", nip);
                    data.putExtra("email", email);

                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before finish so it does not stay over the screen
                    // that is returned to.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    private String validate(EditText editText, TextInputLayout textLayout) {
        String value = editText.getText().toString().trim();
        if (value.isEmpty()) {
            textLayout.setError(getString(R.string.err_msg_empty));
            editText.requestFocus();
            return null;
        }
        if (editText == mEditEmail) {
            if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                textLayout.setError(getString(R.string.err_msg_email));
                editText.requestFocus();
                return null;
            }
        }

        // Turning error display off removes a message left by an earlier failed submit.
        textLayout.setErrorEnabled(false);
        return value;
    }
}
