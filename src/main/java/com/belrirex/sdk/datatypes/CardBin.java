/*
 * Maps rows of the card_bin table to CardBin objects holding a BIN, card type and PAN length, and
 * writes them back. Each database method first resets StateHelper when its state is not safe, then
 * opens VariableManager.database. It closes the connection only when asked through force_close.
 * The row_id field decides whether saving inserts or updates, and deleting needs a row_id. Any
 * columns other than the four mapped ones can be kept per record in joined_fields.
 */
package com.belrirex.sdk.datatypes;

import android.content.ContentValues;
import android.util.Log;

import com.belrirex.sdk.VariableManager;
import com.belrirex.sdk.helper.StateHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class  CardBin extends DBDatatype implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Table and column names shared by the select, insert, update and delete calls below.
     */
    public static final String TABLE ="card_bin";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_BIN_ID = "_bin";
    public static final String COLUMN_CARD_TYPE = "card_type";
    public static final String COLUMN_PAN_LENGTH = "pan_length";

    /**
     * An empty string marks a record not yet stored, and saveToDB inserts it rather than updating
     * it.
     */
    public String row_id = "";
    public String _bin;
    public String card_type;
    public String pan_length;


    /**
     * Holds the leftover columns of a selected row, filled only when retrieveFromDB is called with
     * join_fields true.
     */
    public Hashtable<String, String> joined_fields;

    public CardBin(String bin, String panLength, String card_type) {
        this.row_id = "";
        this._bin = bin;
        this.pan_length = panLength;
        this.card_type = card_type;
    }

    public CardBin(String row_id, String bin, String panLength, String card_type) {
        this.row_id = row_id;
        this._bin = bin;
        this.pan_length = panLength;
        this.card_type = card_type;
    }

    /**
     * Selects from card_bin with all columns and no grouping, and leaves the connection open
     * because force_close is false.
     */
    public static ArrayList<CardBin> retrieveFromDB(String criteria, String order,
                                                           String limit, boolean join_fields)
            throws Exception {
        return CardBin.retrieveFromDB(TABLE, null, criteria, order, limit, false, join_fields);
    }

    public static ArrayList<CardBin> retrieveFromDB(String table, String[] columns,
                                                           String criteria, String order,
                                                           String limit, boolean force_close,
                                                           boolean join_fields) throws Exception {
        return CardBin
                .retrieveFromDB(table, columns, criteria, null, order, limit, force_close,
                        join_fields);
    }

    /**
     * Opens the database, selects the matching rows and builds one CardBin per row, keeping the
     * row order returned by select.
     */
    public static ArrayList<CardBin> retrieveFromDB(String table, String[] columns,
                                                           String criteria, String groupby, String order,
                                                           String limit, boolean force_close,
                                                           boolean join_fields) throws Exception {
        if (!StateHelper.state_safe)
            StateHelper.resetState();

        ArrayList<CardBin> return_lst = new ArrayList<>();
        // The open happens before the try, so the finally block only closes when force_close is
        // set and a failed select still honours that choice.
        VariableManager.database.open();
        try {
            ArrayList<Hashtable<String, String>> records = VariableManager.database
                    .select(true, table, columns, criteria, null, groupby, null, order,
                            limit);

            int retrieved = records.size();

            for (int i = 0; i < retrieved; i++) {
                Hashtable<String, String> curr = records.get(i);
                CardBin nextRec;
                // Hashtable.get returns null for a column that is absent, for example when a
                // narrower columns array is passed, and that null becomes the field value.
                nextRec = new CardBin(curr.get(COLUMN_ID), curr.get(COLUMN_BIN_ID),
                        curr.get(COLUMN_PAN_LENGTH), curr.get(COLUMN_CARD_TYPE));

                // Strips the four mapped columns from the same row map, so joined_fields holds
                // only the extra columns.
                if (join_fields) {
                    curr.remove(COLUMN_ID);
                    curr.remove(COLUMN_BIN_ID);
                    curr.remove(COLUMN_CARD_TYPE);
                    curr.remove(COLUMN_PAN_LENGTH);

                    nextRec.joined_fields = curr;
                }

                return_lst.add(nextRec);
            }

        } catch (Exception e) {
            throw e;
        } finally {
            if (force_close)
                VariableManager.database.close();
        }

        return return_lst;
    }

    /**
     * Writes the three data columns and chooses update when row_id is set or insert when it is
     * empty.
     */
    public void saveToDB(boolean force_close) throws Exception {
        if (!StateHelper.state_safe)
            StateHelper.resetState();

        ContentValues values = new ContentValues();
        values.put(COLUMN_BIN_ID, _bin);
        values.put(COLUMN_CARD_TYPE, card_type);
        values.put(COLUMN_PAN_LENGTH, pan_length);

        VariableManager.database.open();
        try {
            if (row_id.compareTo("") != 0) {
                values.put(COLUMN_ID, row_id);
                VariableManager.database.update(TABLE, COLUMN_ID, values);
            } else {
                long rawID = VariableManager.database.insert(TABLE, values);
                // Storing the id returned by insert means a second call updates this row instead
                // of inserting a duplicate.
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
     * Deletes this record's row by its id and throws before touching the table when row_id is
     * empty.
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
     * Removes every row of card_bin, prints any exception instead of throwing it, and always
     * closes the connection afterwards.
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

    /**
     * Joins the row id, BIN, card type and PAN length with labels into one line.
     */
    public String toString()
    {
        String retStr = "";

        retStr += "rowId: " +this.row_id +"bin: " + this._bin+" card_type: "+this.card_type+" panLength: "+this.pan_length;


        return retStr;
    }

}
