/*
 * Works out which account types a card supports from its PAN and PAN length, and converts between
 * byte arrays and hex text. AccountSelection loads every card bin and card-type account row, uses
 * CardLookup to find the longest PAN prefix that matches a bin, then uses AccountTypeLookup to
 * gather that bin's account rows and keeps the codes "10", "20" and "30". The nested AccountType
 * enum maps those codes to display names and back, so AccountSelection's result can be passed to
 * readable for display, and a chosen name turned back into a code with toCode or code.
 */
package com.belrirex.sdk.helper;

import com.belrirex.sdk.datatypes.CardBin;
import com.belrirex.sdk.datatypes.CardTypeAccounts;

import java.util.ArrayList;

public class TransactionHelper {
    /**
     * Never returns an empty list: when no bin matches, the bin's card type has no account rows,
     * or none of its rows carry "10", "20" or "30", the result is the single code "00". Example:
     * pan "412345" with length "16" tries bin "412345" at length "16", then at "0", then "41234"
     * at both, and so on until a bin matches or the PAN is used up.
     */
    public static ArrayList<String> AccountSelection(String pan, String length){
        ArrayList<CardTypeAccounts> cardTypeAccounts = null;
        ArrayList<CardBin> cardBins = null;
        ArrayList<String> available_accounts = new ArrayList<>();


        try {
            // A failed load is printed and replaced by an empty list, so the lookups below find
            // nothing and the method returns "00" instead of throwing.
            cardTypeAccounts = CardTypeAccounts.retrieveFromDB(null, null,null,true);
        }catch (Exception ex){
            ex.printStackTrace();
            cardTypeAccounts = new ArrayList<>();
        }
        try {
            cardBins = CardBin.retrieveFromDB(null,null,null,true);
        }catch (Exception ex){
            ex.printStackTrace();
            cardBins = new ArrayList<>();
        }

        // Shorten the PAN prefix until a matching card bin is found
        while (pan.length()>=1) {
            ArrayList<CardTypeAccounts> matching_cardtypeaccpount = new ArrayList<>();
            CardBin bin = CardLookup(cardBins,pan,length );
            // A bin stored with pan_length "0" matches a card of any length; it is tried only
            // after an exact length match fails.
            if (bin==null)
                bin = CardLookup(cardBins,pan,"0" );
            if (bin==null){
                // No bin for this prefix, so drop the last digit and retry; the longest matching
                // prefix wins.
                pan= pan.substring(0, pan.length()-1);
                continue;
            }

            ArrayList<CardTypeAccounts> found_accounts = AccountTypeLookup(cardTypeAccounts, bin.card_type);
            // A matching bin whose card type has no account rows ends the search with an empty
            // list, which becomes "00" below; shorter prefixes are not tried.
            if (found_accounts.isEmpty())
                break;
            for (CardTypeAccounts cardtypeaccount: found_accounts){
                if (cardtypeaccount.account_type.equals("10")||
                        cardtypeaccount.account_type.equals("20")||
                        cardtypeaccount.account_type.equals("30")){
                    matching_cardtypeaccpount.add(cardtypeaccount);
                }
            }
            if (matching_cardtypeaccpount.isEmpty()){
                available_accounts.add("00");
            }else{
                for (CardTypeAccounts cardtypeaccount: matching_cardtypeaccpount){

                    available_accounts.add(cardtypeaccount.account_type);
                }
            }
            break;
        }
        if (available_accounts.size()>= 1)
            return available_accounts;
        else return new ArrayList<String>() {{add("00");}};
    }
    private static CardBin CardLookup(ArrayList<CardBin> cardBins, String search, String pan_length)
    {
        CardBin card_bin = null;
        for (CardBin cardBin:cardBins){
            // Bin and length must both be equal as strings; the first such entry in list order is
            // returned, otherwise null.
            if (cardBin._bin.equals(search))
                if (cardBin.pan_length.equals(pan_length))
                    return cardBin;
        }
        return card_bin;
    }
    private static ArrayList<CardTypeAccounts> AccountTypeLookup(ArrayList<CardTypeAccounts> cardTypeAccounts, String search)
    {
        ArrayList<CardTypeAccounts> foundAccounts = new ArrayList<>();

        for (CardTypeAccounts cardTypeAccount: cardTypeAccounts) {
            if (cardTypeAccount.card_type.equals(search))
                foundAccounts.add(cardTypeAccount);
        }
        return foundAccounts;
    }
    /**
     * Writes each byte as two lowercase hex digits, high nibble first; the do-while runs exactly
     * twice because two_halfs++ < 1 holds only on the first check. Example: {0x0F, (byte)0xA2}
     * gives "0fa2", and an empty array gives "".
     */
    public static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The mask is needed because >>> on a negative byte shifts its sign-extended int,
            // which would leave high bits set.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Reverse of convertToHex, reading two hex characters per byte in either case; expects an
     * even-length string. Example: "0fa2" gives {0x0F, (byte)0xA2}.
     */
    public static byte[] convertStringToByteArr(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public enum AccountType
    {

        SAVINGS("10", "Savings"),
        CHEQUE("20", "Cheque"),
        CREDIT("30", "Credit"),
        DEFAULT("00", "Default");
        private final String name;
        private final String code;

        private AccountType(String code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Matches on display name, not code; a name that matches no constant yields the "00"
         * default code.
         */
        public static String toCode(String name) {
            for (AccountType accountType :values()) {
                if (accountType.name.equals(name))
                    return accountType.code;
            }
           return AccountType.DEFAULT.code;
        }
        /**
         * Turns codes into display names in the fixed order Cheque, Savings, Credit, whatever the
         * input order, and lists each at most once; "00" and unknown codes are dropped. Example:
         * ["30","10","10"] gives ["Savings","Credit"].
         */
        public static ArrayList<String> readable(ArrayList<String> accounts){
            ArrayList<String> real_accounts = new ArrayList<>();


            boolean cheque = false;
            boolean savings = false;
            boolean credit = false;
            for (String account : accounts) {
                if (account.equals(SAVINGS.code))
                    savings = true;
                if (account.equals(CHEQUE.code))
                    cheque = true;
                if (account.equals(CREDIT.code))
                    credit = true;
            }

            if (cheque)
                real_accounts.add(AccountType.CHEQUE.name); // 20
            if (savings)
                real_accounts.add(AccountType.SAVINGS.name); // 10

            if (credit)
                real_accounts.add(AccountType.CREDIT.name); // 30

            return real_accounts;
        }
        /**
         * Maps display names back to codes, keeping input order and duplicates; names other than
         * Savings, Cheque and Credit, including "Default", are skipped. Example:
         * ["Credit","Savings"] gives ["30","10"].
         */
        public static ArrayList<String> code(ArrayList<String> accounts){
            ArrayList<String> real_accounts = new ArrayList<>();


            for (String account : accounts) {
                if (account.equals(SAVINGS.name))
                    real_accounts.add(AccountType.SAVINGS.code); // 10
                if (account.equals(CHEQUE.name))
                    real_accounts.add(AccountType.CHEQUE.code); // 20
                if (account.equals(CREDIT.name))
                    real_accounts.add(AccountType.CREDIT.code); // 30
            }
            return real_accounts;
        }
    }
}
