/*
 * Reads the BER-TLV result blob that a card pinpad returned after a card read and turns it into
 * what the payment flow needs. Each query method looks up one tag in that blob: 0xC1 for the
 * outcome, 0xC2 for the CVM result, 0xC3 and 0xC5 for how the card was read, 0xC4 for the failure
 * reason, and 0xD3/0xD4 for track data. The encryption and PIN methods also call the pinpad and
 * return hex payloads in an EncryptionInfo, with a JSON Info string that carries the KSN.
 * setReturnData takes the host reply and hands it back to the pinpad, so it belongs after the
 * online request.
 */
package com.belrirex.sdk.datecs.processor;

import android.util.Base64;

import com.datecs.card.FinancialCard;
import com.datecs.pinpad.Pinpad;
import com.datecs.tlv.BerTlv;
import com.datecs.tlv.Tag;
import com.belrirex.api.db.DataBlock;
import com.belrirex.api.db.TlvUpdate;
import com.belrirex.sdk.datatypes.Transaction;
import com.belrirex.sdk.datecs.processor.messages.TransAcceptReturn;
import com.belrirex.sdk.helper.LoggerHelper;
import com.belrirex.sdk.helper.TransactionHelper;

import java.util.ArrayList;
import java.util.List;

public class PinpadDataTranseiver {
    /**
     * Device that the encryption, PIN and online-result calls go to; the pure lookups never touch
     * it.
     */
    Pinpad pinpad;
    /**
     * TLV blob from the pinpad; every tag lookup in this class reads from it, and no method
     * changes it.
     */
    byte[] plainData;

    public PinpadDataTranseiver(Pinpad pinpad, byte[] plainData) {
        this.pinpad = pinpad;
        this.plainData = plainData;
    }

    /**
     * Pair of hex payload and JSON metadata; both start as empty strings, so a caller that gets no
     * PIN or KSN sees "" rather than null.
     */
    public class EncryptionInfo{
        String Data = "";
        String Info = "";
    }

    public EncryptionInfo getEncryptionInfo() {
        return new EncryptionInfo();
    }

    /**
     * Has the pinpad generate a DUKPT key and return its KSN, then asks for the given tags
     * encrypted; Data is the ciphertext as hex and Info is JSON with the KSN hex and Scheme "1".
     */
    public EncryptionInfo getEncTagsDukpt(int[] Tags) throws Exception {
        EncryptionInfo encInfo = new EncryptionInfo();

        byte[] KSN = pinpad.dukptGenerateKeyOnline(3);
        log(" KSN: "+TransactionHelper.convertToHex(KSN));
        // The mode arguments and the constant are passed through as the pinpad call expects them;
        // change them only together with the Scheme value below.
        byte[] encTags = pinpad.emv2GetTagsEncrypted(Tags, 1, 8, 3, -1430532899);
        log("ENC EMV DATA: " + TransactionHelper.convertToHex(encTags));

        encInfo.Data = TransactionHelper.convertToHex(encTags);
        String nInfo = "{ \"DeviceType\" : \"BluPad50\", \"KSN\" : \""+TransactionHelper.convertToHex(KSN)+"\", \"Scheme\" : \"1\"\t}";
        encInfo.Info = nInfo;

        return encInfo;
    }

    /**
     * Unlike the DUKPT variant, generates no key on the device: the caller supplies the KSN as a
     * string, which is parsed to bytes and written back as hex into Info with Scheme "2".
     */
    public EncryptionInfo getEncTagsDes(int[] Tags,String KSN) throws Exception {
        EncryptionInfo encInfo = new EncryptionInfo();

        byte[] KSN1 = TransactionHelper.convertStringToByteArr(KSN);

        log(" KSN: "+KSN);
        byte[] encTags = pinpad.emv2GetTagsEncrypted(Tags, 1, 6, 2, -1430532899);
        encInfo.Data = TransactionHelper.convertToHex(encTags);
        encInfo.Info = "{ \"DeviceType\" : \"BluPad50\", \"KSN\" : \""+TransactionHelper.convertToHex(KSN1)+"\", \"Scheme\" : \"2\"\t}";
        log("ENC EMV DATA: " + encInfo.Data);
        log("ENC INFO: "+encInfo.Info);

        return encInfo;
    }

    /**
     * Builds an unencrypted data block from the requested tags plus two extra ones: 0x9F39 carries
     * the code from derivePem and 0x5F57 the account type; Info stays empty because there is no
     * key.
     */
    public EncryptionInfo getPlainTags(int[] Tags,Transaction mTx){
        log("in Get Plain tags");
        EncryptionInfo encInfo = new EncryptionInfo();

        String PEM = null;
        BerTlv trxDataT = null;
        BerTlv trxDataT2 = null;

        log("Going to derive PEM");
        PEM = derivePem(plainData,mTx.getTranType());
        log("Got PEM");
        trxDataT = new BerTlv(0x9F39, PEM);
        log("Got tlv PEM");
        trxDataT2 = new BerTlv(0x5F57, mTx.getAccType());
        log("Got acctype. Going to pack data block");
        byte[] encTags = packDataBlock(Tags, plainData, trxDataT,trxDataT2);
        log("Packed data block");

        encInfo.Info = "";
        encInfo.Data = TransactionHelper.convertToHex(encTags);

        log("Done get plain tags");

        return encInfo;
    }

    /**
     * Chip is preferred when the first service-code digit is 2 or 6, e.g. service code "201" gives
     * true and "101" false.
     */
    public boolean shouldUseChip() throws Exception {
            FinancialCard fcard = getCardData();

            String serviceCode = fcard.getServiceCode().substring(0, 1);

            return serviceCode.contentEquals("2") || serviceCode.contentEquals("6");
    }

    /**
     * Uses the third service-code digit: "1", "2" or "4" ask for a signature, so "201" gives true
     * and "120" gives false.
     */
    public boolean shouldSignForMag() throws Exception {
            FinancialCard fcard = getCardData();

            String serviceCode = fcard.getServiceCode().substring(2, 3);

            return serviceCode.contentEquals("1") || serviceCode.contentEquals("2") || serviceCode.contentEquals("4");
    }



    /**
     * Prefers the 0xD4 track and falls back to 0xD3; only when both tags are missing does it
     * throw, so every caller of this method can fail the same way.
     */
    public FinancialCard getCardData() throws Exception {
        BerTlv trackData = BerTlv.find( plainData,0xD4);
        if ( trackData == null ){
            trackData = BerTlv.find( plainData,0xD3);
        }
        if (trackData == null) {
            throw new Exception("Cannot get track data");
        }
        String sData = trackData.getValueString();
        LoggerHelper.logInfo("rjc", "track data length:" + sData.length());
        return new FinancialCard(sData);
    }

    public String getTrack1(){
        BerTlv track1 = BerTlv.find(plainData, 0xD3);
        if ( track1 != null ){
            return track1.getValueString();
        } else {
            return null;
        }
    }

    public String getTrack2(){
        BerTlv track2 = BerTlv.find(plainData, 0xD4);
        if ( track2 != null ){
            return track2.getValueString();
        } else {
            return null;
        }
    }


    /**
     * Signature is needed only when both low bits of the 0xC2 value are set, e.g. 3 or 7 give true
     * while 1 or 2 give false.
     */
    public boolean getSignature(){
        BerTlv response = BerTlv.find(plainData, 0xC2);
        int cvmResult = response.getValueInt();
        log("cvm:"+cvmResult);
        int reqdSig = cvmResult & 3;
        if (reqdSig == 3) {
            log("signature required");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reaches the pinpad only when the 0xC2 CVM result equals 1; for any other value it returns
     * Data and Info as empty strings. Any failure is logged and rethrown unchanged.
     */
    public EncryptionInfo getPin() throws Exception {
        log("in GetPin");

        try {
            EncryptionInfo encInfo = new EncryptionInfo();

            byte[] ksn = null;
            byte[] pin = null;

            // enc pin on PIN key
            log("Going to do find");
            BerTlv response = BerTlv.find(plainData, 0xC2);
            int cvmResult = response.getValueInt();
            log("CVM result: "+cvmResult);
            if (cvmResult == 1) {
                ksn = pinpad.dukptGenerateKeyOnline(0);
                log("pinblock KSN: " + TransactionHelper.convertToHex(ksn));

                // Prompts for the PIN on the device and returns the encrypted PIN block.
                byte[] PINblock = pinpad.uiVerifyPINOnline(2, 4, new byte[16], 0, null);
                log("PIN block: " + TransactionHelper.convertToHex(PINblock));

                // Joins into 16 bytes the first 8 bytes of the PIN block and KSN bytes 2 through
                // 9, so a shorter PIN block or KSN makes arraycopy throw.
                pin = new byte[16];
                System.arraycopy(PINblock, 0, pin, 0, 8);
                System.arraycopy(ksn, 2, pin, 8, 8);

                log("PIN block M: " + TransactionHelper.convertToHex(pin));
            }

            if ( pin != null ){
                encInfo.Data = TransactionHelper.convertToHex(pin);
            } else {
                encInfo.Data = "";
            }

            if ( ksn != null ) {
                encInfo.Info = "{ \"DeviceType\" : \"BluPad50\", \"KSN\" : \""+ TransactionHelper.convertToHex(ksn)
                        +"\"\t}";
            } else {
                encInfo.Info = "";
            }

            LoggerHelper.logWarn("getPin", "all fine");

            return encInfo;
        } catch (Exception ex) {
            LoggerHelper.logWarn("getPin", ex.getMessage());
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * The BIN is the first six characters of the card number unless a masking '*' appears earlier:
     * for "4761**..." the star at index 4 gives "4761", and for "476173****0119" it gives
     * "476173".
     */
    public String getBIN() throws Exception {
        try {
            String fullCardNum = getCardData().getNumber();
            int bININdex = 6;
            int starINdex = fullCardNum.indexOf('*');
            log("star found at:" + starINdex);
            if (starINdex >= 0 && starINdex <= 6) {
                bININdex = starINdex;
            }

            String bin = fullCardNum.substring(0, bININdex);

            LoggerHelper.logWarn("getBIN", " all fine");
            return bin;
        } catch (Exception ex) {
            LoggerHelper.logWarn("getBin", ex.getMessage());
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Decodes the Base64 host reply into TLV updates, adds the two optional fraud TLVs and sends
     * the result to the pinpad. With data it sends 0xC2 "01" plus one 0xE6 container that holds
     * every TLV; with no reply it sends 0xC2 "00" alone. The list it sends is also returned.
     */
    public List<BerTlv> setReturnData(String hostResp, String fraudData1, String fraudData2) throws Exception {
        List<BerTlv> tlvList = new ArrayList<BerTlv>();
        ArrayList<TlvUpdate> trxData = null;
        log("unpacking block");
        if (hostResp != null) {
            trxData = unpackDataBlock(Base64.decode(hostResp,0));
        }
        if ( trxData == null ){
            tlvList.add(new BerTlv(0xC2, "00"));
            pinpad.emv2SetOnlineResult(BerTlv.listToByteArray(tlvList));
            return tlvList;
        }

        List<BerTlv> trxDataT = new ArrayList<BerTlv>();

        for (int i = 0; i < trxData.size(); i++) {
            TlvUpdate tlvUpdate = trxData.get(i);

            // The tag is stored as hex text, so "9F35" becomes 0x9F35; a non-hex tag throws
            // NumberFormatException out of this method.
            BerTlv berTlv = new BerTlv(Integer.parseInt(tlvUpdate.getField("TLV Tag"), 16), tlvUpdate.getField("TLV Value"));
            trxDataT.add(berTlv);
        }

        try {

            // Each fraud string must hold one complete TLV in hex; a string that won't parse is
            // dropped with only a stack trace, and the rest of the reply is still sent.
            if ( (fraudData1 != null) && !fraudData1.isEmpty()) {
                BerTlv tmp = BerTlv.create(TransactionHelper.convertStringToByteArr(fraudData1));
                trxDataT.add(tmp);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try {
            if ( (fraudData2 != null) && !fraudData2.isEmpty()) {
                BerTlv tmp2 = BerTlv.create(TransactionHelper.convertStringToByteArr(fraudData2));
                trxDataT.add(tmp2);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

        log("trxData return response:");
        log("  @Tag: ", trxDataT);

        if ( trxDataT.size() != 0 ) {
            tlvList.add(new BerTlv(0xC2, "01"));
            tlvList.add(new BerTlv(0xE6, BerTlv.listToByteArray(trxDataT)));
        } else {
            tlvList.add(new BerTlv(0xC2, "00"));
        }

        pinpad.emv2SetOnlineResult(BerTlv.listToByteArray(tlvList));

        return tlvList;
    }

    /**
     * Packs a block with ID "03" whose repeated "TLV Update Data" field lists, in order, each
     * requested tag found in emvTlvs, then the two given TLVs when not null, then a fixed 9F35
     * entry. Requested tags missing from emvTlvs are skipped silently.
     */
    public byte[] packDataBlock(int[] tags, byte[] emvTlvs,BerTlv trxData, BerTlv trxData2) {
        TlvUpdate tlvUpdate;
        DataBlock block = new DataBlock();
        block.setField("Block ID", "03");

        String trxTag = null;
        String trxData1 = null;

        ArrayList<TlvUpdate> tlvList = new ArrayList<TlvUpdate>();

        log("about to start loop for retrieving taga elememnts");
        for (int i = 0; i < tags.length; i++) {
            BerTlv tagData = BerTlv.find(emvTlvs, tags[i]);
            if ((tagData != null)) {
                trxTag = tagData.getTag().toHexValue();
                trxData1 = tagData.getValueHexString();

                tlvUpdate = new TlvUpdate();
                tlvUpdate.setField("TLV Tag", trxTag);
                tlvUpdate.setField("TLV Value", trxData1);
                tlvList.add(tlvUpdate);
            }
        }

        log("outside retrieve TAG elements loop");

        trxTag = null;
        trxData1 = null;

        if (trxData != null){
            log("adding pem tag to TLV list");
            trxTag = trxData.getTag().toHexValue();
            trxData1 = trxData.getValueHexString();

            tlvUpdate = new TlvUpdate();
            tlvUpdate.setField("TLV Tag", trxTag);
            tlvUpdate.setField("TLV Value", trxData1);
            tlvList.add(tlvUpdate);
        }

        log("after pem");
        trxTag = null;
        trxData1 = null;

        if (trxData2 != null){
            log("adding acc_type tag to TLV list");
            trxTag = trxData2.getTag().toHexValue();
            trxData1 = trxData2.getValueHexString();

            tlvUpdate = new TlvUpdate();
            tlvUpdate.setField("TLV Tag", trxTag);
            tlvUpdate.setField("TLV Value", trxData1);
            tlvList.add(tlvUpdate);
        }


        log("adding unknown tags to TLV list");
        // This entry is added on every call with the fixed value "21", whatever tags were
        // requested.
        tlvUpdate = new TlvUpdate();
        tlvUpdate.setField("TLV Tag", "9F35");
        tlvUpdate.setField("TLV Value", "21");
        tlvList.add(tlvUpdate);

        if (tlvList.size()==0) {
            log("returning TLV list if empty");
            return block.pack();
        }

        log("about to make the datablock");
        block.setRepeatField("TLV Update Data", tlvList);
        // pack() runs here for the log and again for the return value.
        log("datablock:" + TransactionHelper.convertToHex(block.pack()));

        return block.pack();
    }



    /**
     * True only when tag 0xC3 holds 1; the same value selects the first case in derivePem.
     */
    boolean isContact() {
        return BerTlv.find(plainData, 0xC3).getValueInt() == 1;
    }


    /**
     * Chooses a one-byte code from the 0xC3 read type and the transaction type, where "20" marks a
     * refund. The result is two upper-case hex digits: 0x05 gives "05" and 0x90 gives "90". A 0xC3
     * value other than 1, 2 or 4 leaves revr at 0 and returns "00".
     */
    String derivePem(byte[] plainData1, String tranType) {
        int revr = 0x00;

        BerTlv tType1 = BerTlv.find(plainData1, 0xC3);
        int transType = tType1.getValueInt();
        switch (transType) {
            case 0x01:
                if (tranType.contentEquals("20")) {
                    revr= 0x90; //refund on contact.
                } else {
                    revr= 0x05; //purchase
                }
                break;
            case 0x02:
                BerTlv tFallback = BerTlv.find(plainData1, 0xC5);
                int fallback = tFallback.getValueInt();
                // Only bit 0 of the 0xC5 value is tested, so 0x03 counts the same as 0x01.
                if ((fallback & 0x01) == 0x01) {
                    revr= 0x91;//pin as signature
                } else { //regular mag swipe
                    if (tranType.contentEquals("20")) {
                        revr = 0x90;//refund
                    } else {
                        revr= 0x07; //purchase
                    }
                }
                break;
            case 0x04:
                revr= 0x90; //RF
                break;
        }


        return String.format("%02X", (int)revr);
    }

    /**
     * An unpack result of 0 means failure and is turned into an exception; otherwise the repeated
     * TLV entries come back as TlvUpdate objects.
     */
    public ArrayList<TlvUpdate> unpackDataBlock(byte[] tlvData) throws Exception {
        DataBlock block = new DataBlock();
        if (block.unpack(tlvData, 0, tlvData.length) == 0) {
            throw new Exception("Failed to unpack tlv datablock");
        }
        return block.getRepeatField("TLV Update Data", TlvUpdate.class);
    }

    /**
     * Compares the whole 0xC1 value against five fixed codes; any other value stays
     * EMV2_RESULT_UNKNOWN.
     */
    public TransAcceptReturn.ProgressResultType getResultMessageId() {

        TransAcceptReturn.ProgressResultType returnVal = TransAcceptReturn.ProgressResultType.EMV2_RESULT_UNKNOWN;
        BerTlv result = BerTlv.find(plainData, 0xC1);

        if (result.getValueInt() == 0xFFFF) {
            returnVal = TransAcceptReturn.ProgressResultType.EMV2_RESULT_ABORTED;
        }
        if (result.getValueInt() == 0x0800) {
            returnVal = TransAcceptReturn.ProgressResultType.EMV2_RESULT_APPROVED;
        }
        if (result.getValueInt() == 0x0400) {
            returnVal = TransAcceptReturn.ProgressResultType.EMV2_RESULT_DECLINED;
        }
        if (result.getValueInt() == 0x0100) {
            returnVal = TransAcceptReturn.ProgressResultType.EMV2_RESULT_TRY_ANOTHER_INTERFACE;
        }
        if (result.getValueInt() == 0x0000) {
            returnVal = TransAcceptReturn.ProgressResultType.EMV2_RESULT_END_APPLICATION;
        }

        return returnVal;
    }


    /**
     * The high byte of the 0xC4 value picks the category and, for category 0, the low byte refines
     * it. For example 0x0039 gives NOT_ACCEPTED, 0x0012 gives FAILED and 0x0100 gives TIMEOUT. A
     * missing tag, or a high byte above 3, leaves EMV2_RESULT_REASON_NA.
     */
    public TransAcceptReturn.ProgressResultReason getResultReasonId() {

        TransAcceptReturn.ProgressResultReason returnVal = TransAcceptReturn.ProgressResultReason.EMV2_RESULT_REASON_NA;
        BerTlv reason = BerTlv.find(plainData, 0xC4);

        int specReason = 0;

        if (reason != null ) {
            specReason = (reason.getValueInt() >> 8);
            log("failure reason: " + specReason);
            switch (specReason) {
                case 0: {
                    returnVal = TransAcceptReturn.ProgressResultReason.EMV2_RESULT_REASON_FAILED;
                    specReason = reason.getValueInt() & 0xFF;
                    switch (specReason) {
                        case 0x39:
                            returnVal = TransAcceptReturn.ProgressResultReason.EMV2_RESULT_REASON_NOT_ACCEPTED;
                            break;
                        case 0x03:
                            returnVal = TransAcceptReturn.ProgressResultReason.EMV2_RESULT_REASON_NOT_ACCEPTED;
                            break;
                        case 0x34:
                            returnVal = TransAcceptReturn.ProgressResultReason.EMV2_RESULT_REASON_OPERATION_INCOMPLETE;
                            break;
                    }

                    specReason = reason.getValueInt() & 0xFF;
                    String x = " Error code: " + specReason;
                    log("specific error code: " + x);
                    break;
                }
                case 1: {
                    returnVal = TransAcceptReturn.ProgressResultReason.EMV2_RESULT_REASON_TIMEOUT;
                    break;
                }
                case 2: {
                    returnVal = TransAcceptReturn.ProgressResultReason.EMV2_RESULT_REASON_CANCELLED;
                    break;
                }
                case 3: {
                    returnVal = TransAcceptReturn.ProgressResultReason.EMV2_RESULT_REASON_CARD_BLOCKED;
                    break;
                }
            }
        }

        return returnVal;
    }

    private void fail(String text) {
        LoggerHelper.logError(getClass().getSimpleName(), text);
    }

    private void warn(String text) {
        LoggerHelper.logWarn(getClass().getSimpleName(), text);
    }

    private void log(String text) {
        log(text, false);
    }

    /**
     * The hex flag is ignored; every message is logged as given at debug level.
     */
    private void log(String text, boolean hex) {
            LoggerHelper.logDebug(getClass().getSimpleName(), text);
    }

    /**
     * Walks the list recursively: a constructed tag's value is parsed as child TLVs and logged
     * with the prefix indented by two spaces. If the children don't parse, the raw value hex is
     * logged instead.
     */
    private void log(String prefix, List<BerTlv> list) {
        for (BerTlv t : list) {
            Tag tag = t.getTag();
            if (tag.isConstructed()) {
                String header = Integer.toHexString(tag.toIntValue()) + " (CONSTRUCTED)";
                try {
                    List<BerTlv> children = BerTlv.createList(t.getValue());
                    log(prefix + header, false);
                    log("  " + prefix, children);
                } catch (Exception e) {
                    log(prefix + header + t.getValueHexString(), false);
                }
            } else {
                String header = Integer.toHexString(tag.toIntValue()) + ", " + t.getValueHexString();
                log(prefix + header, false);
            }
        }
    }

}
