/*
 * Runs the payment screen for one order. The launching intent carries a string map with the
 * totals, bonus balance, currency and option flags. The user splits the total between cash, card
 * and certificate fields with an on-screen keypad, while the system keyboard stays hidden. Each
 * edit passes through a text watcher into calculatePay, which compares the entered amounts with
 * the current total and sets the pay button and the change display. Paying may first collect
 * invoice details from InvoiceActivity; payFinish then sends a JSON summary to a web page function
 * and closes the screen.
 */
package com.brarilio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.google.gson.JsonObject;
import com.brarilio.R;
import com.brarilio.helpers.DecimalDigitsInputFilter;
import com.brarilio.helpers.TextDrawable;
import com.brarilio.helpers.ValuesHelper;
import com.brarilio.helpers.WebViewHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Serves as the click listener for every keypad key and for both quick-amount buttons, so all of
 * them go through onClick.
 */
public class PayOrderActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell which
     * screen returned; only a RESULT_OK reply is acted on.
     */
    private static final int REQUEST_PRIVAT = 1;
    private static final int REQUEST_INVOICE = 100;

    Button mButtonX, mButtonY, mButtonPay, mButtonCancel;
    TextView mTextSum, mTextBonuses, mTextRest, mTextInvoice, mTextSert;
    EditText mEditCash, mEditCard, mEditSert;
    SwitchCompat mSwitchPrint, mSwitchInvoice, mSwitchBonuses, mSwitchNoPay, mSwitchFiscal;
    ViewFlipper mViewSw, mViewFl;
    RadioButton mRadioAway, mRadioRestPay;
    PercentRelativeLayout mLayoutBonuses, mLayoutInvoice, mLayoutFiscal, mLayoutKeyboard;

    private int numberET = 1; // 1 - Cash, 2 - Card, 3 - Cert
    private int numberVF = 1; // 1 - first, 2 - second
    /**
     * Counts keypad actions. While it is 1, the next digit first clears the active field, which
     * holds the prefilled total. The counter is shared by all three fields, so only the first key
     * press on the screen replaces text; delete also raises it.
     */
    private int attemp = 1;
    private boolean sumMove = true; // false - text was change, true - no change
    private boolean isInvoice = false;
    private boolean showFiscal = false;
    private boolean printFiscal = false;

    /**
     * sumNoBonuses keeps the original total so sum can be restored when bonuses or invoice are
     * switched off.
     */
    private String sumNoBonuses, currency, orderId, email, name, address, nip;
    private double bonuses, sumBonuses;
    /**
     * The total currently due, kept as text. It switches between sumNoBonuses and the
     * bonus-reduced value, and calculatePay parses it with Double.parseDouble, so it must always
     * hold a plain number.
     */
    private String sum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createView looks up widgets in the layout, so it has to run after setContentView and
        // before any field below is used.
        setContentView(R.layout.activity_payment);
        createView();

        HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra("data");
        // убираем системный клавиатур
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // проверка на разрешение бонусов
        bonuses = Double.valueOf(data.get("bonuses"));
        // currency is prefixed with a space so it can be appended straight after amounts; a
        // decoded value containing the hryvnia abbreviation is shown as the symbol instead.
        try {
            currency = " " + URLDecoder.decode(data.get("currency"), "UTF-8");
            if (currency.contains("грн")) currency = " ₴";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sum = data.get("sum");
        sumBonuses = Double.valueOf(data.get("sum_with_bonuses"));
        sumNoBonuses = data.get("sum");
        orderId = data.get("orderId");
        mButtonX.setText(data.get("cashButtonX"));
        mButtonY.setText(data.get("cashButtonY"));
        mTextSum.setText(sum + currency);
        mEditCash.setText(sum);
        mSwitchPrint.setChecked(Boolean.valueOf(data.get("default_print")));
        // The bonus row appears only for a nonzero bonus balance, so the bonus switch is reachable
        // only then.
        if (bonuses != 0) {
            mLayoutBonuses.setVisibility(View.VISIBLE);
            mTextBonuses.setText(getString(R.string.text_pay_bonuses) + " (" + bonuses + currency + ") ");
        }
        // Starts disabled; the calculatePay call at the end of onCreate decides the real state
        // once every listener is in place.
        mButtonPay.setEnabled(false);
        showFiscal = Boolean.valueOf(data.get("show_fiscal"));
        if (showFiscal) mLayoutFiscal.setVisibility(View.VISIBLE);
        // The fiscal switch can start checked only when the fiscal row is shown, so a hidden
        // switch never reports true in payFinish.
        mSwitchFiscal.setChecked(showFiscal && Boolean.valueOf(data.get("default_fiscal")));
        // The invoice row and its listener exist only when the map has an invoice_enabled key; its
        // value only decides whether the switch can be toggled.
        isInvoice = data.containsKey("invoice_enabled");
        if (isInvoice) { //данные для формы инвойса
            mLayoutInvoice.setVisibility(View.VISIBLE);
            boolean isEnabled = Boolean.parseBoolean(data.get("invoice_enabled"));
            mSwitchInvoice.setEnabled(isEnabled);
            mTextInvoice.setEnabled(isEnabled);
            name = data.get("name");
            address = data.get("address");
            nip = data.get("nip");
            email = data.get("email");

            // Invoice mode excludes bonuses and certificates: it clears the certificate, unchecks
            // bonuses and restores the full total. Of cash and card it keeps the larger and clears
            // the other, so one method pays. For example, cash 30 and card 70 keep card and make
            // it active; on a tie cash is kept.
            mSwitchInvoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mSwitchBonuses.setEnabled(!isChecked);
                    mTextBonuses.setEnabled(!isChecked);
                    mEditSert.setEnabled(!isChecked);
                    mTextSert.setEnabled(!isChecked);
                    mEditSert.setText("");
                    if (mSwitchInvoice.isChecked()) {
                        // Unchecking bonuses also fires the bonus listener when the switch changes
                        // state, and that listener recalculates its own way before sum is
                        // overwritten on the next line.
                        mSwitchBonuses.setChecked(false);
                        sum = sumNoBonuses;
                        mTextSum.setText(sum + currency);
                        double setCash = (mEditCash.getText().toString().length() > 0) ?
                                ValuesHelper.INSTANCE.getDouble(mEditCash.getText().toString()) : 0;
                        double setCard = (mEditCard.getText().toString().length() > 0) ?
                                ValuesHelper.INSTANCE.getDouble(mEditCard.getText().toString()) : 0;
                        if (setCash >= setCard) {
                            mEditCard.setText("");
                            mEditCash.requestFocus();
                            numberET = 1;
                        } else {
                            mEditCash.setText("");
                            mEditCard.requestFocus();
                            numberET = 2;
                        }
                    }
                    calculatePay();
                }
            });
        }
        // подключаем эффекты анимации для перелистывания полей сумма,сдача,сертификат
        initEditTexts(new EditText[]{mEditCard, mEditCash, mEditSert});
        Animation in = AnimationUtils.loadAnimation(this, R.anim.falling_up);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.falling_down);
        mViewSw.setInAnimation(in);
        mViewSw.setOutAnimation(out);
        mViewFl.setInAnimation(in);
        mViewFl.setOutAnimation(out);

        //листание при нажатии на переключатель "не закрывать закз"
        mSwitchNoPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mViewSw.showNext();
                    mLayoutBonuses.setVisibility(View.GONE);
                    mLayoutInvoice.setVisibility(View.GONE);
                    // Together with the early return in onClick, this stops keypad input while the
                    // order is closed without payment.
                    mLayoutKeyboard.setClickable(false);
                    mButtonPay.setEnabled(true);
                    mButtonPay.setBackgroundColor(ContextCompat.getColor(PayOrderActivity.this, R.color.pay_green));
                } else {
                    mViewSw.showPrevious();
                    mLayoutKeyboard.setClickable(true);
                    if (bonuses != 0) mLayoutBonuses.setVisibility(View.VISIBLE);
                    if (isInvoice) mLayoutInvoice.setVisibility(View.VISIBLE);
                    calculatePay();
                }
            }
        });

        // при отметке/демаркировке (использоватьбанусы) - блок изменения суммы (суммы с бонусом ли без)
        mSwitchBonuses.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                double oldValue;
                if (isChecked) {
                    sum = new BigDecimal(sumBonuses - bonuses).setScale(2, RoundingMode.HALF_UP).toString();
                    oldValue = ValuesHelper.INSTANCE.getDouble(sumNoBonuses);
                } else {
                    sum = sumNoBonuses;
                    oldValue = new BigDecimal(sumBonuses - bonuses).setScale(2, RoundingMode.HALF_UP).doubleValue();
                }
                mTextSum.setText(sum + currency);

                switch (numberET) {
                    case 1: {
                        String cash = mEditCash.getText().toString();
                        if (cash.length() > 0 && oldValue == ValuesHelper.INSTANCE.getDouble(cash))
                            mEditCash.setText(sum);
                        break;
                    }
                    case 2: {
                        String card = mEditCard.getText().toString();
                        if (card.length() > 0 && oldValue == ValuesHelper.INSTANCE.getDouble(card))
                            mEditCard.setText(sum);
                        break;
                    }
                    case 3: {
                        String cert = mEditSert.getText().toString();
                        if (cert.length() > 0 && oldValue == ValuesHelper.INSTANCE.getDouble(cert))
                            mEditSert.setText(sum);
                        break;
                    }
                }

                // Marks sum as untouched again so the next touch on a field moves the new total
                // into it.
                sumMove = true;
                calculatePay();
            }
        });

        mButtonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentHandle(true);
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each field accepts at most two decimal places via the shared filter.
        mEditCash.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});
        // While sumMove is true, touching a field moves the whole total into it and clears the
        // other two, so one tap picks the payment method. Returning false lets the field still
        // take focus from the touch.
        mEditCash.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                numberET = 1;
                if(sumMove) {
                    mEditCash.setText(sum);
                    mEditSert.setText("");
                    mEditCard.setText("");
                }

                return false;
            }
        });

        mEditCard.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});
        mEditCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                numberET = 2;
                if(sumMove) {
                    mEditCard.setText(sum);
                    mEditCash.setText("");
                    mEditSert.setText("");
                }
                return false;
            }
        });

        mEditSert.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});
        mEditSert.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                numberET = 3;
                if(sumMove) {
                    mEditSert.setText(sum);
                    mEditCash.setText("");
                    mEditCard.setText("");
                }
                return false;
            }
        });
        calculatePay();
    }

    @Override
    protected void onResume() {
        // Language and immersive flags are applied again on each return to the screen, because the
        // navigation bar can reappear after another activity was on top.
        super.onResume();
        ValuesHelper.INSTANCE.reloadLang(this);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void initEditTexts(final EditText[] editTexts) {
        for (final EditText editText : editTexts) {
            editText.setHint("0");
            editText.setHintTextColor(ContextCompat.getColor(this, R.color.black));
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    new TextDrawable(currency, 9), null);
            editText.setCompoundDrawablePadding(currency.length() * 10);
            // TYPE_NULL keeps the soft keyboard from opening, so text changes only through the
            // keypad handlers and programmatic setText.
            editText.setInputType(InputType.TYPE_NULL);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // count is 0 when text is only removed, so clearing a field or writing the
                    // exact total does not mark sum as changed.
                    if (!s.toString().equals(sum) && count != 0)//что бы текст из тоталсам не зменил значение sumMove
                        sumMove = false;
                    // In invoice mode typing into card clears cash and the reverse. The cleared
                    // field fires its own watcher with count 0, so the clearing does not bounce
                    // back.
                    if (mSwitchInvoice.isChecked() && count != 0) {
                        if (editText == mEditCard) mEditCash.setText("");
                        else if (editText == mEditCash) mEditCard.setText("");
                        calculatePay();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every change, including programmatic ones, so the pay button
                    // always matches the current fields.
                    calculatePay();
                }
            });
        }
        setClick();
    }

    /**
     * isRequest separates the first press of pay from the return from InvoiceActivity. Passing
     * false on return skips a second invoice request and goes straight to payFinish.
     */
    private void paymentHandle(boolean isRequest) {
        if (mSwitchInvoice.isChecked() && isRequest && !mSwitchNoPay.isChecked()) {
            Intent requesIntent = new Intent(this, InvoiceActivity.class);
            requesIntent.putExtra("name", name);
            requesIntent.putExtra("address", address);
            requesIntent.putExtra("nip", nip);
            requesIntent.putExtra("email", email);
            startActivityForResult(requesIntent, REQUEST_INVOICE);
        } else {
            payFinish(null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the user stays on this screen with the
        // entered amounts intact.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_INVOICE:
                    // The edited invoice details replace those from the launching map before the
                    // payment is sent.
                    Bundle bundle = data.getExtras();
                    name = bundle.getString("name");
                    email = bundle.getString("email");
                    nip = bundle.getString("nip");
                    address = bundle.getString("address");
                    paymentHandle(false);
                    break;
                case REQUEST_PRIVAT:
                    payFinish(null, null);
                    break;
            }
        }
    }

    /**
     * Builds the result from the current widget state and hands it to the web page's
     * paymentFinishedHandler. The activity closes right after the call. In every call here both
     * arguments are null, so the card keys are left out.
     */
    private void payFinish(String cardId, Integer cardType) {
        JsonObject json = new JsonObject();
        json.addProperty("cash_amount", String.valueOf(ValuesHelper.INSTANCE.getDouble(mEditCash.getText().toString())));
        json.addProperty("card_amount", String.valueOf(ValuesHelper.INSTANCE.getDouble(mEditCard.getText().toString())));
        json.addProperty("certificate_amount", String.valueOf(ValuesHelper.INSTANCE.getDouble(mEditSert.getText().toString())));
        json.addProperty("use_bonuses", mSwitchBonuses.isChecked());
        json.addProperty("close_without_payment", mSwitchNoPay.isChecked());
        json.addProperty("print_receipt", mSwitchPrint.isChecked());
        json.addProperty("fiscal", mSwitchFiscal.isChecked());
        json.addProperty("close_reason", getReason());
        json.addProperty("orderId", orderId);
        // Invoice data is attached only for a real payment, which matches when paymentHandle asks
        // for it. Email is omitted when null, while the other keys are always written.
        if (mSwitchInvoice.isChecked() && !mSwitchNoPay.isChecked()) {
            JsonObject invoice = new JsonObject();
            invoice.addProperty("name", name);
            if (email != null) invoice.addProperty("email", email);
            invoice.addProperty("id", nip);
            invoice.addProperty("address", address);
            json.add("invoice_data", invoice);
        }
        if (cardId != null) json.addProperty("payed_card_id", cardId);
        if (cardType != null) json.addProperty("payed_card_type", cardType);
        WebViewHelper.runJsFunction("javascript:app.getPayView().paymentFinishedHandler", json.toString());
        finish();
    }

    @Override
    public void onClick(View v) {
        // No keypad input is taken while the order is being closed without payment.
        if (mSwitchNoPay.isChecked()) return;
        switch (v.getId()) {
            case R.id.Btn0:
                zero();
                break;
            case R.id.Btn1:
            case R.id.Btn2:
            case R.id.Btn3:
            case R.id.Btn4:
            case R.id.Btn5:
            case R.id.Btn6:
            case R.id.Btn7:
            case R.id.Btn8:
            case R.id.Btn9:
            case R.id.BtnDot:
                addText(((Button) v).getText().toString());
                break;
            case R.id.BtnDel:
                delete();
                break;
            case R.id.BtnX:
            case R.id.BtnY:
                setText((Button) v);
                break;
        }
    }

    /**
     * Quick-amount buttons, labelled from cashButtonX and cashButtonY, replace the whole content
     * of the active field with their label.
     */
    private void setText(Button button) {
        switch (numberET) {
            case 1:
                mEditCash.setText(button.getText().toString());
                break;
            case 2:
                mEditCard.setText(button.getText().toString());
                break;
            case 3:
                mEditSert.setText(button.getText().toString());
                break;
        }
    }

    /**
     * A zero in an empty field becomes "0." so the next digit lands after the decimal point. For
     * example, pressing 0 then 5 on an empty field gives "0.5".
     */
    public void zero() {
        String string = "";
        switch (numberET) {
            case 1:
                string = mEditCash.getText().toString();
                break;
            case 2:
                string = mEditCard.getText().toString();
                break;
            case 3:
                string = mEditSert.getText().toString();
                break;
        }
        if (string.length() == 0)
            addText("0.");
        else
            addText("0");

    }

    /**
     * Removes the last character of the active field. Raising attemp means later digits append and
     * no longer clear the field.
     */
    public void delete() {
        switch (numberET) {
            case 1: {
                String string = mEditCash.getText().toString();
                if (string.length() > 0) {
                    mEditCash.setText(string.substring(0, string.length() - 1));
                    if (mEditCash.getText().toString().length() <= 0)
                        mEditCash.setText("");
                }
                break;
            }
            case 2: {
                String string = mEditCard.getText().toString();
                if (string.length() > 0) {
                    mEditCard.setText(string.substring(0, string.length() - 1));
                    if (mEditCard.getText().toString().length() <= 0)
                        mEditCard.setText("");
                }
                break;
            }
            case 3: {
                String string = mEditSert.getText().toString();
                if (string.length() > 0) {
                    mEditSert.setText(string.substring(0, string.length() - 1));
                    if (mEditSert.getText().toString().length() <= 0)
                        mEditSert.setText("");
                }
                break;
            }
        }
        attemp++;
    }

    /**
     * Appends the key's text to the field chosen by numberET. On the first press of the screen the
     * field is emptied first, so typing "5" over a prefilled "100.00" gives "5", not "100.005".
     */
    private void addText(String btn) {
        switch (numberET) {
            case 1: {
                if (attemp == 1) {
                    mEditCash.setText("");
                    attemp++;
                }
                String string = mEditCash.getText().toString();
                if (string.length() > 0)
                    mEditCash.setText(string + btn);
                else
                    mEditCash.setText(btn);
                break;
            }
            case 2: {
                if (attemp == 1) {
                    mEditCard.setText("");
                    attemp++;
                }
                String string = mEditCard.getText().toString();
                if (string.length() > 0)
                    mEditCard.setText(string + btn);
                else
                    mEditCard.setText(btn);
                break;
            }
            case 3: {
                if (attemp == 1) {
                    mEditSert.setText("");
                    attemp++;
                }
                String string = mEditSert.getText().toString();
                if (string.length() > 0)
                    mEditSert.setText(string + btn);
                else
                    mEditSert.setText(btn);
                break;
            }
        }

    }

    /**
     * Empty fields count as 0. rest is rounded half-up to two places so float noise from the
     * addition does not spoil the zero test; 0.1 plus 0.2 against 0.3 gives 0.00. Pay is enabled
     * only when rest is not negative and no greater than the cash amount, so change must come from
     * cash. For example, total 100, card 80 and cash 50 give change 30; card 150 and no cash stay
     * disabled.
     */
    private void calculatePay() {
        String string = mEditCash.getText().toString();
        final double cash = (string.length() > 0) ?
                ValuesHelper.INSTANCE.getDouble(string) : 0;

        string = mEditCard.getText().toString();
        final double card = (string.length() > 0) ?
                ValuesHelper.INSTANCE.getDouble(string) : 0;

        string = mEditSert.getText().toString();
        final double cert = (string.length() > 0) ?
                ValuesHelper.INSTANCE.getDouble(string) : 0;

        double setSum = card + cash + cert;
        final double orderSum = Double.parseDouble(sum);
        final BigDecimal rest = new BigDecimal(setSum - orderSum).setScale(2, RoundingMode.HALF_UP);

        if (rest.signum() == 0 && rest.doubleValue() <= cash) {
            mButtonPay.setEnabled(true);
            mButtonPay.setBackgroundColor(ContextCompat.getColor(this, R.color.pay_green));
            // numberVF follows the page shown by the change flipper, so showNext and showPrevious
            // run only on a real switch and never move twice in a row.
            if (numberVF == 2) {
                mViewFl.showPrevious();
                numberVF = 1;
            }
        } else if (rest.signum() > 0 && rest.doubleValue() <= cash) {
            mButtonPay.setEnabled(true);
            mButtonPay.setBackgroundColor(ContextCompat.getColor(this, R.color.pay_green));
            mTextRest.setText(getString(R.string.text_pay_change) + " " + rest + " " + currency);
            if (numberVF == 1) {
                numberVF = 2;
                mViewFl.showNext();
            }
        } else {
            if (numberVF == 2) {
                mViewFl.showPrevious();
                numberVF = 1;
            }
            mButtonPay.setEnabled(false);
            mButtonPay.setBackgroundColor(ContextCompat.getColor(this, R.color.pay_gray));
        }
    }

    private String getReason() {
        // Maps the close reason to a code: "1" for the away option, "2" for the rest option,
        // otherwise "3".
        return mRadioAway.isChecked() ? "1" : mRadioRestPay.isChecked() ? "2" : "3";
    }

    /**
     * The quick-amount buttons are registered through their fields, and the digit, dot and delete
     * keys by id.
     */
    private void setClick() {
        mButtonX.setOnClickListener(this);
        mButtonY.setOnClickListener(this);
        findViewById(R.id.Btn0).setOnClickListener(this);
        findViewById(R.id.Btn1).setOnClickListener(this);
        findViewById(R.id.Btn2).setOnClickListener(this);
        findViewById(R.id.Btn3).setOnClickListener(this);
        findViewById(R.id.Btn4).setOnClickListener(this);
        findViewById(R.id.Btn5).setOnClickListener(this);
        findViewById(R.id.Btn6).setOnClickListener(this);
        findViewById(R.id.Btn7).setOnClickListener(this);
        findViewById(R.id.Btn8).setOnClickListener(this);
        findViewById(R.id.Btn9).setOnClickListener(this);
        findViewById(R.id.BtnDot).setOnClickListener(this);
        findViewById(R.id.BtnDel).setOnClickListener(this);
    }

    private void createView() {
        mButtonX = (Button) findViewById(R.id.BtnX);
        mButtonY = (Button) findViewById(R.id.BtnY);
        mButtonPay = (Button) findViewById(R.id.btn_payment_pay);
        mButtonCancel = (Button) findViewById(R.id.btn_payment_cancel);

        mTextSum = (TextView) findViewById(R.id.tv_payment_totalSum);
        mEditCash = (EditText) findViewById(R.id.et_payment_cash);
        mTextBonuses = (TextView) findViewById(R.id.tv_payment_bonuses);
        mTextSert = (TextView) findViewById(R.id.tv_payment_cert);
        mTextInvoice = (TextView) findViewById(R.id.tv_payment_invoice);
        mTextRest = (TextView) findViewById(R.id.tv_payment_rest);
        mEditCard = (EditText) findViewById(R.id.et_payment_card);
        mEditSert = (EditText) findViewById(R.id.et_payment_cert);
        mSwitchPrint = (SwitchCompat) findViewById(R.id.switch_payment_print);
        mSwitchBonuses = (SwitchCompat) findViewById(R.id.switch_payment_useBonuses);
        mSwitchInvoice = (SwitchCompat) findViewById(R.id.switch_payment_invoice);
        mSwitchNoPay = (SwitchCompat) findViewById(R.id.switch_payment_noPay);
        mSwitchFiscal = (SwitchCompat) findViewById(R.id.switch_payment_fiscal);
        mLayoutBonuses = (PercentRelativeLayout) findViewById(R.id.rl_payment_bonuses);
        mLayoutInvoice = (PercentRelativeLayout) findViewById(R.id.rl_payment_invoice);
        mLayoutFiscal = (PercentRelativeLayout) findViewById(R.id.rl_payment_fiscal);
        mLayoutKeyboard = (PercentRelativeLayout) findViewById(R.id.layout_payment_keyboard);

        mViewSw = (ViewFlipper) findViewById(R.id.viewFlipper);
        mViewFl = (ViewFlipper) findViewById(R.id.restFlipper);
        mRadioAway = (RadioButton) findViewById(R.id.rb_payment_away);
        mRadioRestPay = (RadioButton) findViewById(R.id.rb_payment_rest);
    }
}
