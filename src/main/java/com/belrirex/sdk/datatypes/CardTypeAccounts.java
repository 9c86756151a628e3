/*
 * Maps rows of the card_type_accounts table to objects that pair a card type with an account type
 * and three permission strings for refund, cashback and inquiry. Each database method resets
 * StateHelper when its state is not safe and opens VariableManager.database before working. It
 * closes the connection only when force_close is true. Saving inserts when row_id is empty and
 * updates otherwise, and deleting requires a row_id. When join_fields is requested, columns beyond
 * the six mapped ones are kept per record.
 */
package com.belrirex.sdk.datatypes;

import android.content.ContentValues;
import android.util.Log;

import com.belrirex.sdk.VariableManager;
import com.belrirex.sdk.helper.StateHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class CardTypeAccounts extends DBDatatype implements Serializable{
    /**
     * Table and column names shared by every query in this class.
     */
    public static final String TABLE = "card_type_accounts";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CARD_TYPE = "card_type";
    public static final String COLUMN_ACCOUNT_TYPE = "account_type";
    public static final String COLUMN_ALLOW_REFUND = "refund_allowed";
    public static final String COLUMN_ALLOW_CASHBACK = "cashback_allowed";
    public static final String COLUMN_ALLOW_INQUIRY = "inquiry_allowed";

    /**
     * Empty means the record has not been stored yet, and saveToDB then inserts and fills this
     * field with the new row id.
     */
    public String row_id = "";
    public String card_type;
    public String account_type;
    /**
     * The three permission flags are stored and read back as plain strings, exactly as the
     * database returns them.
     */
    public String refund_allowed;
    public String cashback_allowed;
    public String inquiry_allowed;

    /**
     * Filled only by retrieveFromDB with join_fields true, and holds the row's columns left after
     * removing the six mapped ones.
     */
    public Hashtable<String, String> joined_fields;

    public CardTypeAccounts(String card_type, String account_type, String refund_allowed, String cashback_allowed, String inquiry_allowed) {
        this.row_id = "";
        this.card_type = card_type;
        this.account_type = account_type;
        this.refund_allowed = refund_allowed;
        this.cashback_allowed = cashback_allowed;
        this.inquiry_allowed = inquiry_allowed;
    }

    public CardTypeAccounts(String row_id, String card_type, String account_type, String refund_allowed, String cashback_allowed, String inquiry_allowed) {
        this.row_id = row_id;
        this.card_type = card_type;
        this.account_type = account_type;
        this.refund_allowed = refund_allowed;
        this.cashback_allowed = cashback_allowed;
        this.inquiry_allowed = inquiry_allowed;
    }


    /**
     * Queries card_type_accounts with every column, no grouping and force_close false, so the
     * database stays open after the call.
     */
    public static ArrayList<CardTypeAccounts> retrieveFromDB(String criteria, String order,
                                                       String limit, boolean join_fields)
            throws Exception {
        return CardTypeAccounts.retrieveFromDB(TABLE, null, criteria, order, limit, false, join_fields);
    }

    /**
     * Adds a null group-by and forwards to the full query method.
     */
    public static ArrayList<CardTypeAccounts> retrieveFromDB(String table, String[] columns,
                                                       String criteria, String order,
                                                       String limit, boolean force_close,
                                                       boolean join_fields) throws Exception {
        return CardTypeAccounts
                .retrieveFromDB(table, columns, criteria, null, order, limit, force_close,
                        join_fields);
    }

    /**
     * Runs a select with the given filter, grouping, order and limit and turns each returned row
     * map into one object in the same order.
     */
    public static ArrayList<CardTypeAccounts> retrieveFromDB(String table, String[] columns,
                                                       String criteria, String groupby, String order,
                                                       String limit, boolean force_close,
                                                       boolean join_fields) throws Exception {
        if (!StateHelper.state_safe)
            StateHelper.resetState();

        ArrayList<CardTypeAccounts> return_lst = new ArrayList<CardTypeAccounts>();
        // The database is opened before the try, and the finally block closes it only if
        // force_close is true, even when the select throws.
        VariableManager.database.open();
        try {
            ArrayList<Hashtable<String, String>> records = VariableManager.database
                    .select(true, table, columns, criteria, null, groupby, null, order,
                            limit);

            int retrieved = records.size();

            for (int i = 0; i < retrieved; i++) {
                Hashtable<String, String> curr = records.get(i);
                CardTypeAccounts nextRec;
                // A column missing from the row map, for example because the columns array
                // excluded it, gives null for that field.
                nextRec = new CardTypeAccounts(curr.get(COLUMN_ID), curr.get(COLUMN_CARD_TYPE),
                        curr.get(COLUMN_ACCOUNT_TYPE),curr.get(COLUMN_ALLOW_REFUND),curr.get(COLUMN_ALLOW_CASHBACK),
                        curr.get(COLUMN_ALLOW_INQUIRY));

                // Removes the six mapped columns from the row map itself and stores that map, so
                // joined_fields shares the map built by select.
                if (join_fields) {
                    curr.remove(COLUMN_ID);
                    curr.remove(COLUMN_CARD_TYPE);
                    curr.remove(COLUMN_ACCOUNT_TYPE);
                    curr.remove(COLUMN_ALLOW_REFUND);
                    curr.remove(COLUMN_ALLOW_CASHBACK);
                    curr.remove(COLUMN_ALLOW_INQUIRY);

                    nextRec.joined_fields = curr;
                }

                return_lst.add(nextRec);
            }

        } catch (Exception e) {
            // Rethrows the original exception so callers see the database failure after the
            // finally block has run.
            throw e;
        } finally {
            if (force_close)
                VariableManager.database.close();
        }

        return return_lst;
    }

    /**
     * Puts the five data columns into ContentValues, then updates by _id when row_id is set or
     * inserts when it is empty.
     */
    public void saveToDB(boolean force_close) throws Exception {
        if (!StateHelper.state_safe)
            StateHelper.resetState();

        ContentValues values = new ContentValues();
        values.put(COLUMN_CARD_TYPE, card_type);
        values.put(COLUMN_ACCOUNT_TYPE, account_type);
        values.put(COLUMN_ALLOW_REFUND, refund_allowed);
        values.put(COLUMN_ALLOW_CASHBACK, cashback_allowed);
        values.put(COLUMN_ALLOW_INQUIRY, inquiry_allowed);

        VariableManager.database.open();
        try {
            if (row_id.compareTo("") != 0) {
                values.put(COLUMN_ID, row_id);
                VariableManager.database.update(TABLE, COLUMN_ID, values);
            } else {
                long rawID = VariableManager.database.insert(TABLE, values);
                // Keeps the generated id as a string so a later save updates the same row.
                row_id = rawID + "";
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (force_close)
                VariableManager.database.close();
        }
    }


    /**
     * Deletes the single row matching row_id and throws when row_id is empty, with the finally
     * block still applying force_close.
     */
    public void deleteFromDB(boolean force_close) throws Exception {
        if (!StateHelper.state_safe)
            StateHelper.resetState();


        VariableManager.database.open();
        try {

            if (row_id.compareTo("") == 0) {
                Log.e("[User]", "Row id not set, cannot delete");
                throw new Exception("No row id set, cant delete");
            }
            VariableManager.database.deleteSingle(TABLE, COLUMN_ID, row_id);
        } catch (Exception e) {
            throw e;
        } finally {
            if (force_close)
                VariableManager.database.close();
        }
    }

    /**
     * Clears the whole table, prints rather than rethrows any failure, and then closes the
     * connection whether or not the delete worked.
     */
    public static void deleteTableData() {
        VariableManager.database.open();
        try {
            VariableManager.database.deleteWhere(TABLE, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        VariableManager.database.close();

    }

    @Override

    public String toString()
    {
        return null;
    }
}
