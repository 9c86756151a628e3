/*
 * Collects a supply entry (supplier, storage, an optional account, and one or more ingredient rows
 * of quantity, price and sum) and returns it to the caller as a JSON string in the result intent.
 * The id-to-name maps arrive as serializable extras, feed the spinners, and are read again on save
 * to turn spinner positions back into ids. Each ingredient row is inflated by addLayout, and its
 * three fields are filled only through the on-screen numpad. The shared field numberEt says which
 * field of the focused row the numpad, the arrow buttons and the recalculating text watchers treat
 * as active. Save checks every row and finishes the activity only when no field or spinner is
 * flagged.
 */
package com.brarilio.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.brarilio.R;
import com.brarilio.helpers.DecimalDigitsInputFilter;
import com.brarilio.helpers.ValuesHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplyActivity extends Activity {

    /**
     * Extra key under which returnResult puts the JSON string of the supply.
     */
    public static String SUPPLIES_EXTRA = "supplies";

    Spinner mSuppliersSpinner;
    Spinner mStoragesSpinner;
    Spinner mAccountsSpinner;
    TextView mTextAccounts;

    LinearLayout mScrollLayout;

    Button mBtnSave;

    /**
     * Maps from id to display name. Spinner positions are turned back into ids by indexing
     * keySet().toArray(), which lines up with values() because both iterate the same map.
     */
    private HashMap<Integer, String> suppliersList;
    private HashMap<Integer, String> storagesList;
    private HashMap<Integer, String> ingredientsList;
    private HashMap<Integer, String> accountsList;

    /**
     * Spinner item lists. The ingredient list and, when accounts exist, the account list carry a
     * prompt at index 0, so their positions are one ahead of the map keys.
     */
    private ArrayList<String> ingredientsListArray;
    private ArrayList<String> accountsListArray;
    private ArrayList<String> suppliersListArray;

    private ArrayList<String> storagesListArray;

    /**
     * Active field of the focused row: 1 is quantity, 2 is price, 3 is sum. Touch listeners,
     * addLayout and the arrow navigation set it. The numpad, setPrevEdit and the text watchers
     * read it.
     */
    private int numberEt = 1;

    /**
     * Appends the pressed key's label to the field picked by getFocusedEdit and clears any red
     * error tint on it. With no focused row, or numberEt outside 1 to 3, the press does nothing.
     */
    private View.OnClickListener mNumpadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            EditText editText = getFocusedEdit();
            if (editText != null) {

                editText.getBackground().clearColorFilter();

                String summ = editText.getText().toString();

                editText.setText(summ.length() >= 1 ? summ + button.getText() : button.getText());
            }
        }
    };

    /**
     * Removes the last character of the active field. A one-character or empty text becomes "".
     */
    private View.OnClickListener mDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText editText = getFocusedEdit();
            if (editText != null) {
                String str = editText.getText().toString();

                editText.setText(str.length() > 1 ? str.substring(0, str.length() - 1) : "");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the system keyboard hidden, because input comes from the numpad buttons.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_supply);

        mSuppliersSpinner = (Spinner) findViewById(R.id.sp_supply_supplier);
        mStoragesSpinner = (Spinner) findViewById(R.id.sp_supply_storages);
        mAccountsSpinner = (Spinner) findViewById(R.id.sp_supply_accounts);
        mTextAccounts = (TextView) findViewById(R.id.tv_supply_accounts);
        mScrollLayout = (LinearLayout) findViewById(R.id.sl_supply);
        mBtnSave = (Button) findViewById(R.id.btn_supply_save);

        Bundle bundle = getIntent().getExtras();
        // Each of the four extras is required. A missing one leaves its map null, and the values()
        // calls below would then throw.
        suppliersList = (HashMap<Integer, String>) bundle.getSerializable("suppliers");
        storagesList = (HashMap<Integer, String>) bundle.getSerializable("storages");
        ingredientsList = (HashMap<Integer, String>) bundle.getSerializable("ingredients");
        accountsList = (HashMap<Integer, String>) bundle.getSerializable("accounts");

        // Replaces the map with a name-sorted LinkedHashMap, so ingredient spinner position p,
        // minus the prompt, maps to the key at index p - 1.
        ingredientsList = sortIngredients(ingredientsList);

        suppliersListArray = new ArrayList<>(suppliersList.values());
        storagesListArray = new ArrayList<>(storagesList.values());
        accountsListArray = new ArrayList<>(accountsList.values());

        // The account spinner and its label are made visible and filled only when at least one
        // account exists. Index 0 becomes a "choose account" prompt.
        if (!accountsListArray.isEmpty()) {
            accountsListArray.add(0, getResources().getString(R.string.text_supply_choose_account));
            ArrayAdapter<String> adapterAccount = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, accountsListArray);
            adapterAccount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mAccountsSpinner.setVisibility(View.VISIBLE);
            mTextAccounts.setVisibility(View.VISIBLE);

            mAccountsSpinner.setAdapter(adapterAccount);
        }

        // An empty supplier or storage list gets an error message as its only item. The spinner
        // then shows the problem, and save flags it because the underlying map is still empty.
        if (suppliersListArray.isEmpty())
            suppliersListArray.add(0, getResources().getString(R.string.error_no_suppliers));

        if (storagesListArray.isEmpty())
            storagesListArray.add(0, getResources().getString(R.string.error_no_storages));

        // Ingredient items are the prompt at index 0 followed by the sorted names, shared by every
        // row's spinner adapter.
        ingredientsListArray = new ArrayList<>();
        ingredientsListArray.add(0, getResources().getString(R.string.text_supply_choose_ingredients));
        ingredientsListArray.addAll(ingredientsList.values());

        ArrayAdapter<String> adapterSuppliers = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, suppliersListArray);
        ArrayAdapter<String> adapterStorages = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, storagesListArray);

        adapterSuppliers.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterStorages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSuppliersSpinner.setAdapter(adapterSuppliers);
        mStoragesSpinner.setAdapter(adapterStorages);

        // Starts the form with one row, whose quantity field takes focus.
        addLayout();
        setNumpadListener();

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    JSONArray jsonArray = new JSONArray();

                    JSONObject mainObject = new JSONObject();

                    boolean isError = false;
                    // Both positions index straight into keySet() because supplier and storage
                    // lists have no prompt item.
                    int position = mSuppliersSpinner.getSelectedItemPosition();
                    int positionStorages = mStoragesSpinner.getSelectedItemPosition();

                    int storageId;
                    int supplierId;

                    // With no storages, the spinner and its shown text turn red, storage_id is
                    // sent as -1 and save is blocked.
                    if (storagesList.isEmpty()) {
                        mStoragesSpinner.getBackground().setColorFilter(ContextCompat.getColor(SupplyActivity.this, R.color.red_800), PorterDuff.Mode.SRC_ATOP);
                        ((TextView) mStoragesSpinner.getChildAt(0)).setTextColor(ContextCompat.getColor(SupplyActivity.this, R.color.red_800));
                        isError = true;

                        storageId = -1;
                    } else
                        storageId = (int) storagesList.keySet().toArray()[positionStorages];

                    if (suppliersList.isEmpty()) {
                        mSuppliersSpinner.getBackground().setColorFilter(ContextCompat.getColor(SupplyActivity.this, R.color.red_800), PorterDuff.Mode.SRC_ATOP);
                        ((TextView) mSuppliersSpinner.getChildAt(0)).setTextColor(ContextCompat.getColor(SupplyActivity.this, R.color.red_800));
                        isError = true;

                        supplierId = -1;
                    } else
                        supplierId = (int) suppliersList.keySet().toArray()[position];

                    // The account is optional. With the prompt selected, no account_id key is
                    // written, and position 3 maps to the key at index 2.
                    if (!accountsList.isEmpty()) {
                        position = mAccountsSpinner.getSelectedItemPosition();

                        if (position != 0) { //position = 0 - не выбранный item
                            position = position - 1;
                            mainObject.put("account_id", (int) accountsList.keySet().toArray()[position]);
                        }
                    }

                    mainObject.put("supplier_id", supplierId);
                    mainObject.put("storage_id", storageId);

                    // Walks every row, including blank ones, so a single incomplete row blocks the
                    // whole save, and each faulty field is tinted red so the user sees it.
                    for (int i = 0; i < mScrollLayout.getChildCount(); i++) {
                        View viewParent = mScrollLayout.getChildAt(i);

                        Spinner spinnerIngredient = (Spinner) viewParent.findViewById(R.id.spinnerIngredients);
                        TextView editQuantity = (TextView) viewParent.findViewById(R.id.editSupplyQuatity);
                        TextView editPrice = (TextView) viewParent.findViewById(R.id.editSupplyPrice);
                        TextView editSum = (TextView) viewParent.findViewById(R.id.editSupplySum);

                        int positionIngredient = spinnerIngredient.getSelectedItemPosition();
                        String quantity = editQuantity.getText().toString();
                        String price = editPrice.getText().toString();
                        String sum = editSum.getText().toString();

                        boolean quantityEmpty, priceEmpty, sumEmpty;

                        // A quantity equal to zero counts as empty, while price and sum are only
                        // checked for empty text.
                        quantityEmpty = quantity.isEmpty() || ValuesHelper.INSTANCE.getDouble(quantity) == 0;
                        priceEmpty = price.isEmpty();
                        sumEmpty = sum.isEmpty();

                        if (quantityEmpty) {
                            setColorFilter(editQuantity);
                        }

                        if (priceEmpty) {
                            setColorFilter(editPrice);
                        }

                        if (sumEmpty) {
                            setColorFilter(editSum);
                        }

                        if (positionIngredient == 0) {
                            spinnerIngredient.getBackground().setColorFilter(ContextCompat.getColor(SupplyActivity.this, R.color.red_800), PorterDuff.Mode.SRC_ATOP);
                            ((TextView) spinnerIngredient.getChildAt(0)).setTextColor(ContextCompat.getColor(SupplyActivity.this, R.color.red_800));
                        }

                        // A row is written only with an ingredient chosen and all three fields
                        // filled. Any other row sets isError, and its object is left out.
                        if (positionIngredient != 0 && !sumEmpty && !priceEmpty && !quantityEmpty) {
                            // Holds the ingredient's map key, not a quantity. The spinner prompt
                            // at position 0 is skipped by subtracting 1.
                            int quantityIngredient = (int) ingredientsList.keySet().toArray()[positionIngredient - 1];

                            // выбираем формат, типа десятичной точки, заменяем там запятую на точку
                            final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
                            symbols.setDecimalSeparator('.');
                            // применяем формат к десятичном числу
                            DecimalFormat df = new DecimalFormat("#.###", symbols);
                            df.setRoundingMode(RoundingMode.HALF_UP);

                            JSONObject object = new JSONObject();

                            object.put("id", quantityIngredient);
                            // Quantity is re-formatted to at most three decimals with no trailing
                            // zeros (3.0 becomes "3", 1.5 stays "1.5"), while cost and summ are
                            // sent as typed.
                            object.put("num", df.format(ValuesHelper.INSTANCE.getDouble(quantity)));
                            object.put("cost", price);
                            object.put("summ", sum);
                            object.put("name", ingredientsList.get(quantityIngredient));

                            jsonArray.put(object);

                        } else {
                            isError = true;
                        }

                    }

                    // The array is attached even when errors were found, but the result is
                    // returned only when isError stayed false. Otherwise the activity stays open
                    // with the red markers.
                    mainObject.put("ingredients", jsonArray);
                    if (!isError) {

                        returnResult(mainObject);

                    }


                } catch (JSONException e) {
                    // A JSON failure is only logged, and the activity stays open.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Ends the activity with RESULT_OK and the JSON string under SUPPLIES_EXTRA.
     */
    private synchronized void returnResult(JSONObject mainObject) {
        String result = mainObject.toString();
        setResult(RESULT_OK, new Intent().putExtra(SUPPLIES_EXTRA, result));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ValuesHelper.reloadLang is called with this activity on every resume, including the
        // first.
        ValuesHelper.INSTANCE.reloadLang(this);
    }

    /**
     * Tints a field's background red to mark it as missing. Typing into it through the numpad, or
     * a recalculation, clears the tint.
     */
    private void setColorFilter(TextView TextView) {
        TextView.getBackground().setColorFilter(ContextCompat.getColor(SupplyActivity.this, R.color.red_800), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Picks the field named by numberEt in the focused row, not the field that actually holds
     * focus. A row only qualifies if it contains at least one of the three supply fields.
     */
    public EditText getFocusedEdit() {
        View focusedParent = mScrollLayout.getFocusedChild();
        if (focusedParent != null && (focusedParent.findViewById(R.id.editSupplyQuatity) != null || focusedParent.findViewById(R.id.editSupplySum) != null || focusedParent.findViewById(R.id.editSupplyPrice) != null)) {
            if (numberEt == 1)
                return (EditText) focusedParent.findViewById(R.id.editSupplyQuatity);
            else if (numberEt == 2) {
                return (EditText) focusedParent.findViewById(R.id.editSupplyPrice);
            } else if (numberEt == 3) {
                return (EditText) focusedParent.findViewById(R.id.editSupplySum);
            }
        }
        return null;
    }

    /**
     * Returns the EditText that actually holds focus inside the focused row, or null when there is
     * none. setNextEdit uses it to resynchronise numberEt.
     */
    private EditText getFocus() {
        View focusedParent = mScrollLayout.getFocusedChild();
        EditText editText = null;
        if (focusedParent != null && (focusedParent.findViewById(R.id.editSupplyQuatity) != null || focusedParent.findViewById(R.id.editSupplySum) != null || focusedParent.findViewById(R.id.editSupplyPrice) != null)) {
            View view = focusedParent.findFocus();
            if (view instanceof EditText) {
                editText = (EditText) focusedParent.findFocus();
            }
        }
        return editText;
    }

    /**
     * The focused row is cast to PercentRelativeLayout, the root type addLayout inflates for each
     * row.
     */
    private void setNextEdit() {
        PercentRelativeLayout focusedParent = (PercentRelativeLayout) mScrollLayout.getFocusedChild();
        if (focusedParent != null) {
            int index = mScrollLayout.indexOfChild(focusedParent);
            EditText editText = null;
            // numberEt becomes the focused field's index among the row's direct children. The
            // cases below match only when quantity, price and sum sit at child indexes 1, 2 and 3.
            // With no focused EditText the index is -1 and nothing moves.
            numberEt = focusedParent.indexOfChild(getFocus());


            switch (numberEt) {
                case 1:
                    editText = (EditText) focusedParent.findViewById(R.id.editSupplyPrice);
                    numberEt = 2;
                    break;

                case 2:
                    editText = (EditText) focusedParent.findViewById(R.id.editSupplySum);
                    numberEt = 3;
                    break;

                case 3:

                    // From sum, focus goes to the next row's quantity. On the last row a new row
                    // is added, and addLayout itself focuses the new quantity field and sets
                    // numberEt to 1.
                    PercentRelativeLayout nextFocusParent = (PercentRelativeLayout) mScrollLayout.getChildAt(index + 1);
                    if (nextFocusParent != null && nextFocusParent.findViewById(R.id.editSupplyQuatity) != null) {
                        editText = (EditText) nextFocusParent.findViewById(R.id.editSupplyQuatity);
                        numberEt = 1;
                    } else {
                        addLayout();
                    }

                    break;
            }

            if (editText != null)
                editText.requestFocus();
        }
    }

    /**
     * Works from the stored numberEt rather than the real focus. Sum goes to price, price goes to
     * quantity, and quantity goes to the previous row's sum.
     */
    private void setPrevEdit() {
        View focusedParent = mScrollLayout.getFocusedChild();
        if (focusedParent != null) {
            int index = mScrollLayout.indexOfChild(focusedParent);
            EditText editText = null;

            switch (numberEt) {
                case 1:

                    // On the first row, index - 1 is -1, getChildAt returns null, and focus stays
                    // put.
                    View editLayoutSum = mScrollLayout.getChildAt(index - 1);
                    if (editLayoutSum != null && editLayoutSum.findViewById(R.id.editSupplySum) != null) {
                        editText = (EditText) editLayoutSum.findViewById(R.id.editSupplySum);
                        numberEt = 3;
                    }
                    break;

                case 2:
                    editText = (EditText) focusedParent.findViewById(R.id.editSupplyQuatity);
                    numberEt = 1;
                    break;

                case 3:
                    editText = (EditText) focusedParent.findViewById(R.id.editSupplyPrice);
                    numberEt = 2;
                    break;
            }

            if (editText != null)
                editText.requestFocus();
        }
    }

    /**
     * Inflates one ingredient row, appends it to the list and wires its fields, spinner,
     * recalculation watchers and delete button. Every call also moves focus to the new row's
     * quantity.
     */
    private void addLayout() {

        final PercentRelativeLayout parent = (PercentRelativeLayout) View.inflate(SupplyActivity.this, R.layout.item_supply, null);
        mScrollLayout.addView(parent);

        final EditText tQuantity = (EditText) parent.findViewById(R.id.editSupplyQuatity);
        final EditText tPrice = (EditText) parent.findViewById(R.id.editSupplyPrice);
        final EditText tSum = (EditText) parent.findViewById(R.id.editSupplySum);

        final ImageButton delete = (ImageButton) parent.findViewById(R.id.ib_supply_delete);

        final Spinner sIngredients = (Spinner) parent.findViewById(R.id.spinnerIngredients);

        // The new row's index at creation time, used as the delete button's tag and as the start
        // of the tag renumbering after a delete.
        final int tag = mScrollLayout.getChildCount() - 1;

        // TYPE_NULL keeps the soft keyboard from opening for these fields, so text arrives only
        // through the numpad listeners.
        tQuantity.setInputType(InputType.TYPE_NULL);
        tPrice.setInputType(InputType.TYPE_NULL);
        tSum.setInputType(InputType.TYPE_NULL);

        delete.setTag(tag);

        tQuantity.requestFocus();
        numberEt = 1;

        ArrayAdapter<String> ingredientsAdapter = new ArrayAdapter<>(parent.getContext(), android.R.layout.simple_spinner_dropdown_item, ingredientsListArray);

        // Any selection clears the red tint that save put on the spinner background.
        sIngredients.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sIngredients.getBackground().clearColorFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sIngredients.setAdapter(ingredientsAdapter);

        // Touching a field makes it the active one before normal touch handling runs. Returning
        // false lets the field still take focus.
        tQuantity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                numberEt = 1;
                return false;
            }
        });

        tPrice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                numberEt = 2;
                return false;
            }
        });

        tSum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                numberEt = 3;
                return false;
            }
        });

        // Quantity uses 3 here, while price and sum use 2. The 2 matches the setScale value used in
        // the watchers.
        tQuantity.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 3)});

        tQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The numberEt check makes only the field being edited drive the recalculation.
                // Setting tSum below does not make the sum watcher recompute the price, because
                // numberEt is then 1.
                if (numberEt == 1) {
                    String priceString = tPrice.getText().toString();

                    if (priceString.length() >= 1 && s.length() >= 1) {
                        double lastSum = ValuesHelper.INSTANCE.getDouble(priceString) * ValuesHelper.INSTANCE.getDouble(s.toString());

                        // For example, price 12.5 times quantity 0.333 gives 4.1625, which rounds
                        // to 4.16 at scale 2. Edited from the price side, the same values give
                        // the same scale, so also 4.16.
                        BigDecimal result = new BigDecimal(lastSum).setScale(2, RoundingMode.HALF_UP);
                        // The rounded value goes back through ValuesHelper.getDouble and
                        // String.valueOf, so the sum field shows the double's string form, and a
                        // scale-2 value such as 7.00 appears as 7.0.
                        tSum.setText(String.valueOf(ValuesHelper.INSTANCE.getDouble(result.toString())));
                        tSum.getBackground().clearColorFilter();
                    }
                }
            }
        });

        tPrice.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});

        tPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same product as the quantity watcher, run when price is the active field.
                // Quantity 2 and price 3.5 give 7.0 in the sum field.
                if (numberEt == 2) {
                    String quantityString = tQuantity.getText().toString();

                    if (quantityString.length() >= 1 && s.length() >= 1) {
                        double lastSum = ValuesHelper.INSTANCE.getDouble(quantityString) * ValuesHelper.INSTANCE.getDouble(s.toString());

                        BigDecimal result = new BigDecimal(lastSum).setScale(2, RoundingMode.HALF_UP);
                        tSum.setText(String.valueOf(ValuesHelper.INSTANCE.getDouble(result.toString())));
                        tSum.getBackground().clearColorFilter();
                    }
                }

            }
        });

        tSum.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});

        tSum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Editing the sum derives the price as sum divided by quantity. Sum 10 and
                // quantity 3 give 3.333..., which rounds to 3.33. A zero quantity is skipped so
                // there is no division by zero.
                if (numberEt == 3) {
                    String quantityString = tQuantity.getText().toString();

                    if (quantityString.length() >= 1 && s.length() >= 1 && ValuesHelper.INSTANCE.getDouble(quantityString) != 0) {
                        double lastSum = ValuesHelper.INSTANCE.getDouble(s.toString()) / ValuesHelper.INSTANCE.getDouble(quantityString);

                        BigDecimal result = new BigDecimal(lastSum).setScale(2, RoundingMode.HALF_UP);
                        tPrice.setText(String.valueOf(ValuesHelper.INSTANCE.getDouble(result.toString())));
                        tPrice.getBackground().clearColorFilter();
                    }
                }

            }
        });

        // Removes this button's row, then renumbers the delete tags of the rows from the captured
        // index onward to match their new positions.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mScrollLayout.removeView((View) v.getParent());

                for (int i = tag; i < mScrollLayout.getChildCount(); i++) {

                    View parent = mScrollLayout.getChildAt(i);
                    parent.findViewById(R.id.ib_supply_delete).setTag(i);
                }
            }
        });
    }

    /**
     * Returns a new LinkedHashMap ordered by name with String.compareTo, which is case-sensitive.
     * Equal names keep their original relative order because the sort is stable. For example,
     * {5:"Sugar", 2:"Flour"} becomes Flour(2), Sugar(5).
     */
    private HashMap<Integer, String> sortIngredients(HashMap<Integer, String> ingredientsList) {

        List<HashMap.Entry<Integer, String>> list = new LinkedList<>(ingredientsList.entrySet());

        Collections.sort(list, new Comparator<HashMap.Entry<Integer, String>>() {
            public int compare(HashMap.Entry<Integer, String> o1,
                               HashMap.Entry<Integer, String> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        HashMap<Integer, String> result = new LinkedHashMap<>();

        for (HashMap.Entry<Integer, String> entry : list)
            result.put(entry.getKey(), entry.getValue());

        return result;
    }

    /**
     * Wires the digit and dot keys to append, BtnDel to delete, the arrows to field navigation,
     * "add ingredient" to a new row, and cancel to finish with no result set.
     */
    private void setNumpadListener() {
        findViewById(R.id.Btn0).setOnClickListener(mNumpadListener);
        findViewById(R.id.Btn1).setOnClickListener(mNumpadListener);
        findViewById(R.id.Btn2).setOnClickListener(mNumpadListener);
        findViewById(R.id.Btn3).setOnClickListener(mNumpadListener);
        findViewById(R.id.Btn4).setOnClickListener(mNumpadListener);
        findViewById(R.id.Btn5).setOnClickListener(mNumpadListener);
        findViewById(R.id.Btn6).setOnClickListener(mNumpadListener);
        findViewById(R.id.Btn7).setOnClickListener(mNumpadListener);
        findViewById(R.id.Btn8).setOnClickListener(mNumpadListener);
        findViewById(R.id.Btn9).setOnClickListener(mNumpadListener);
        findViewById(R.id.BtnDot).setOnClickListener(mNumpadListener);

        findViewById(R.id.BtnDel).setOnClickListener(mDeleteListener);
        findViewById(R.id.btn_supply_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.textAddIngredient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLayout();
            }
        });

        findViewById(R.id.BtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPrevEdit();
            }
        });

        findViewById(R.id.BtnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNextEdit();
            }
        });
    }

}
