package com.dornedor.rro.ws.chk;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * Read-only view of the fields. Each string field has a ByteString twin that gives the same text
 * as UTF-8 bytes. Callers that only read should take this type.
 */
public interface RroInfoResponseOrBuilder extends MessageLiteOrBuilder {

    /**
     * @return The name.
     */
    String getName();
    /**
     * @return The bytes for name.
     */
    ByteString
    getNameBytes();

    /**
     * @return The pn.
     */
    String getPn();
    /**
     * @return The bytes for pn.
     */
    ByteString
    getPnBytes();

    /**
     * @return The addr.
     */
    String getAddr();
    /**
     * @return The bytes for addr.
     */
    ByteString
    getAddrBytes();

    /**
     * @return The singleTax.
     */
    boolean getSingleTax();

    /**
     * @return The offlineAllowed.
     */
    boolean getOfflineAllowed();

    /**
     * @return The online.
     */
    boolean getOnline();

    /**
     * @return The lnum.
     */
    int getLnum();

    /**
     * @return The openShift.
     */
    boolean getOpenShift();

    /**
     * @return The nameTo.
     */
    String getNameTo();
    /**
     * @return The bytes for nameTo.
     */
    ByteString
    getNameToBytes();

    /**
     * @return The namePay.
     */
    String getNamePay();
    /**
     * @return The bytes for namePay.
     */
    ByteString
    getNamePayBytes();

    /**
     * @return The tins.
     */
    String getTins();
    /**
     * @return The bytes for tins.
     */
    ByteString
    getTinsBytes();

    /**
     * Operators is a repeated field. An empty list means no operators.
     */
    List<RroInfoResponse.Operator>
    getOperatorsList();
    /**
     * Index must lie from 0 to getOperatorsCount() - 1.
     */
    RroInfoResponse.Operator getOperators(int index);
    /**
     * Matches the size of getOperatorsList().
     */
    int getOperatorsCount();

    /**
     * @return The statusRro.
     */
    int getStatusRro();

    /**
     * @return The lastSigner.
     */
    String getLastSigner();
    /**
     * @return The bytes for lastSigner.
     */
    ByteString
    getLastSignerBytes();

    /**
     * @return The addNum.
     */
    int getAddNum();

    /**
     * @return The enum numeric value on the wire for status.
     */
    int getStatusValue();
    /**
     * @return The status.
     */
    RroInfoResponse.Status getStatus();
}
