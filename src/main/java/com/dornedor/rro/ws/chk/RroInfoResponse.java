package com.dornedor.rro.ws.chk;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class RroInfoResponse extends
        GeneratedMessageLite<RroInfoResponse, RroInfoResponse.Builder> implements
        // @@protoc_insertion_point(message_implements:RroInfoResponse)
        RroInfoResponseOrBuilder {
    private RroInfoResponse() {
        lastSigner_ = "";
        name_ = "";
        nameTo_ = "";
        addr_ = "";
        pn_ = "";
        operators_ = emptyProtobufList();
        tins_ = "";
        namePay_ = "";
    }

    public static final class Operator extends
            GeneratedMessageLite<Operator, Operator.Builder> implements
            // @@protoc_insertion_point(message_implements:RroInfoResponse.Operator)
            OperatorOrBuilder {
        private Operator() {
            serial_ = "";
            isname_ = "";
        }

        public static final int SERIAL_FIELD_NUMBER = 1;
        private String serial_;
        /**
         * <code>string serial = 1;</code>
         */
        @Override
        public String getSerial() {
            return serial_;
        }
        /**
         * <code>string serial = 1;</code>
         */
        @Override
        public ByteString getSerialBytes() {
            return ByteString.copyFromUtf8(serial_);
        }
        /**
         * <code>string serial = 1;</code>
         */
        private void setSerial(String value) {
            value.getClass();

            serial_ = value;
        }
        /**
         * <code>string serial = 1;</code>
         */
        private void clearSerial() {

            serial_ = getDefaultInstance().getSerial();
        }
        /**
         * <code>string serial = 1;</code>
         */
        private void setSerialBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            serial_ = value.toStringUtf8();

        }

        public static final int STATUS_FIELD_NUMBER = 2;
        private int status_;
        /**
         * <code>int32 status = 2;</code>
         */
        @Override
        public int getStatus() {
            return status_;
        }
        /**
         * <code>int32 status = 2;</code>
         */
        private void setStatus(int value) {

            status_ = value;
        }
        /**
         * <code>int32 status = 2;</code>
         */
        private void clearStatus() {

            status_ = 0;
        }

        public static final int SENIOR_FIELD_NUMBER = 3;
        private boolean senior_;
        /**
         * <code>bool senior = 3;</code>
         */
        @Override
        public boolean getSenior() {
            return senior_;
        }
        /**
         * <code>bool senior = 3;</code>
         */
        private void setSenior(boolean value) {

            senior_ = value;
        }
        /**
         * <code>bool senior = 3;</code>
         */
        private void clearSenior() {

            senior_ = false;
        }

        public static final int ISNAME_FIELD_NUMBER = 4;
        private String isname_;
        /**
         * <code>string isname = 4;</code>
         */
        @Override
        public String getIsname() {
            return isname_;
        }
        /**
         * <code>string isname = 4;</code>
         */
        @Override
        public ByteString getIsnameBytes() {
            return ByteString.copyFromUtf8(isname_);
        }
        /**
         * <code>string isname = 4;</code>
         */
        private void setIsname(String value) {
            value.getClass();

            isname_ = value;
        }
        /**
         * <code>string isname = 4;</code>
         */
        private void clearIsname() {

            isname_ = getDefaultInstance().getIsname();
        }
        /**
         * <code>string isname = 4;</code>
         */
        private void setIsnameBytes(
                ByteString value) {
            checkByteStringIsUtf8(value);
            isname_ = value.toStringUtf8();

        }

        public static Operator parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Operator parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Operator parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Operator parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Operator parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Operator parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Operator parseFrom(InputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Operator parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Operator parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Operator parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Operator parseFrom(
                CodedInputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Operator parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(Operator prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code RroInfoResponse.Operator}
         */
        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        Operator, Builder> implements
                // @@protoc_insertion_point(builder_implements:RroInfoResponse.Operator)
                OperatorOrBuilder {
            // Construct using com.dornedor.rro.ws.chk.RroInfoResponse.Operator.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>string serial = 1;</code>
             */
            @Override
            public String getSerial() {
                return instance.getSerial();
            }
            /**
             * <code>string serial = 1;</code>
             */
            @Override
            public ByteString getSerialBytes() {
                return instance.getSerialBytes();
            }
            /**
             * <code>string serial = 1;</code>
             */
            public Builder setSerial(
                    String value) {
                copyOnWrite();
                instance.setSerial(value);
                return this;
            }
            /**
             * <code>string serial = 1;</code>
             */
            public Builder clearSerial() {
                copyOnWrite();
                instance.clearSerial();
                return this;
            }
            /**
             * <code>string serial = 1;</code>
             */
            public Builder setSerialBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setSerialBytes(value);
                return this;
            }

            /**
             * <code>int32 status = 2;</code>
             */
            @Override
            public int getStatus() {
                return instance.getStatus();
            }
            /**
             * <code>int32 status = 2;</code>
             */
            public Builder setStatus(int value) {
                copyOnWrite();
                instance.setStatus(value);
                return this;
            }
            /**
             * <code>int32 status = 2;</code>
             */
            public Builder clearStatus() {
                copyOnWrite();
                instance.clearStatus();
                return this;
            }

            /**
             * <code>bool senior = 3;</code>
             */
            @Override
            public boolean getSenior() {
                return instance.getSenior();
            }
            /**
             * <code>bool senior = 3;</code>
             */
            public Builder setSenior(boolean value) {
                copyOnWrite();
                instance.setSenior(value);
                return this;
            }
            /**
             * <code>bool senior = 3;</code>
             */
            public Builder clearSenior() {
                copyOnWrite();
                instance.clearSenior();
                return this;
            }

            /**
             * <code>string isname = 4;</code>
             */
            @Override
            public String getIsname() {
                return instance.getIsname();
            }
            /**
             * <code>string isname = 4;</code>
             */
            @Override
            public ByteString getIsnameBytes() {
                return instance.getIsnameBytes();
            }
            /**
             * <code>string isname = 4;</code>
             */
            public Builder setIsname(
                    String value) {
                copyOnWrite();
                instance.setIsname(value);
                return this;
            }
            /**
             * <code>string isname = 4;</code>
             */
            public Builder clearIsname() {
                copyOnWrite();
                instance.clearIsname();
                return this;
            }
            /**
             * <code>string isname = 4;</code>
             */
            public Builder setIsnameBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setIsnameBytes(value);
                return this;
            }

            // @@protoc_insertion_point(builder_scope:RroInfoResponse.Operator)
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Operator();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "serial_",
                            "status_",
                            "senior_",
                            "isname_",
                    };
                    String info =
                            "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000"
                                    + "\u0001\u0208\u0002\u0004\u0003\u0007\u0004\u0208";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<Operator> parser = PARSER;
                    if (parser == null) {
                        synchronized (Operator.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<Operator>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }


        // @@protoc_insertion_point(class_scope:RroInfoResponse.Operator)
        private static final Operator DEFAULT_INSTANCE;
        static {
            Operator defaultInstance = new Operator();
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    Operator.class, defaultInstance);
        }

        public static Operator getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<Operator> PARSER;

        public static com.google.protobuf.Parser<Operator> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Protobuf type {@code RroInfoResponse.Status}
     */
    public enum Status
            implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>UNKNOWN = 0;</code>
         */
        UNKNOWN(0),
        /**
         * <code>OK = 1;</code>
         */
        OK(1),
        /**
         * <code>ERROR_VEREFY = -1;</code>
         */
        ERROR_VEREFY(-1),
        /**
         * <code>ERROR_CHECK = -2;</code>
         */
        ERROR_CHECK(-2),
        /**
         * <code>ERROR_UNKNOWN = -4;</code>
         */
        ERROR_UNKNOWN(-4),
        /**
         * <code>ERROR_NOT_REGISTERED_RRO = -13;</code>
         */
        ERROR_NOT_REGISTERED_RRO(-13),
        /**
         * <code>ERROR_NOT_REGISTERED_SIGNER = -14;</code>
         */
        ERROR_NOT_REGISTERED_SIGNER(-14),
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>UNKNOWN = 0;</code>
         */
        public static final int UNKNOWN_VALUE = 0;
        /**
         * <code>OK = 1;</code>
         */
        public static final int OK_VALUE = 1;
        /**
         * <code>ERROR_VEREFY = -1;</code>
         */
        public static final int ERROR_VEREFY_VALUE = -1;
        /**
         * <code>ERROR_CHECK = -2;</code>
         */
        public static final int ERROR_CHECK_VALUE = -2;
        /**
         * <code>ERROR_UNKNOWN = -4;</code>
         */
        public static final int ERROR_UNKNOWN_VALUE = -4;
        /**
         * <code>ERROR_NOT_REGISTERED_RRO = -13;</code>
         */
        public static final int ERROR_NOT_REGISTERED_RRO_VALUE = -13;
        /**
         * <code>ERROR_NOT_REGISTERED_SIGNER = -14;</code>
         */
        public static final int ERROR_NOT_REGISTERED_SIGNER_VALUE = -14;


        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Status valueOf(int value) {
            return forNumber(value);
        }

        public static Status forNumber(int value) {
            switch (value) {
                case 0: return UNKNOWN;
                case 1: return OK;
                case -1: return ERROR_VEREFY;
                case -2: return ERROR_CHECK;
                case -4: return ERROR_UNKNOWN;
                case -13: return ERROR_NOT_REGISTERED_RRO;
                case -14: return ERROR_NOT_REGISTERED_SIGNER;
                default: return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Status>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Status> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<Status>() {
                    @Override
                    public Status findValueByNumber(int number) {
                        return Status.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return StatusVerifier.INSTANCE;
        }

        private static final class StatusVerifier implements
                com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier
                    INSTANCE = new StatusVerifier();
            @Override
            public boolean isInRange(int number) {
                return Status.forNumber(number) != null;
            }
        };

        private final int value;

        private Status(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:RroInfoResponse.Status)
    }

    public interface OperatorOrBuilder extends
            MessageLiteOrBuilder {
        /**
         * <code>string isname = 4;</code>
         */
        String getIsname();
        /**
         * <code>string isname = 4;</code>
         */
        ByteString getIsnameBytes();

        /**
         * <code>bool senior = 3;</code>
         */
        boolean getSenior();

        /**
         * <code>string serial = 1;</code>
         */
        String getSerial();
        /**
         * <code>string serial = 1;</code>
         */
        ByteString getSerialBytes();

        /**
         * <code>int32 status = 2;</code>
         */
        int getStatus();
    }

    public static final int STATUS_FIELD_NUMBER = 1;
    private int status_;
    /**
     * <code>.RroInfoResponse.Status status = 1;</code>
     */
    @Override
    public int getStatusValue() {
        return status_;
    }
    /**
     * <code>.RroInfoResponse.Status status = 1;</code>
     */
    @Override
    public Status getStatus() {
        Status result = Status.forNumber(status_);
        return result == null ? Status.UNRECOGNIZED : result;
    }
    /**
     * <code>.RroInfoResponse.Status status = 1;</code>
     */
    private void setStatusValue(int value) {
        status_ = value;
    }
    /**
     * <code>.RroInfoResponse.Status status = 1;</code>
     */
    private void setStatus(Status value) {
        status_ = value.getNumber();

    }
    /**
     * <code>.RroInfoResponse.Status status = 1;</code>
     */
    private void clearStatus() {

        status_ = 0;
    }

    public static final int STATUS_RRO_FIELD_NUMBER = 2;
    private int statusRro_;
    /**
     * <code>int32 status_rro = 2;</code>
     */
    @Override
    public int getStatusRro() {
        return statusRro_;
    }
    /**
     * <code>int32 status_rro = 2;</code>
     */
    private void setStatusRro(int value) {

        statusRro_ = value;
    }
    /**
     * <code>int32 status_rro = 2;</code>
     */
    private void clearStatusRro() {

        statusRro_ = 0;
    }

    public static final int OPEN_SHIFT_FIELD_NUMBER = 3;
    private boolean openShift_;
    /**
     * <code>bool open_shift = 3;</code>
     */
    @Override
    public boolean getOpenShift() {
        return openShift_;
    }
    /**
     * <code>bool open_shift = 3;</code>
     */
    private void setOpenShift(boolean value) {

        openShift_ = value;
    }
    /**
     * <code>bool open_shift = 3;</code>
     */
    private void clearOpenShift() {

        openShift_ = false;
    }

    public static final int ONLINE_FIELD_NUMBER = 4;
    private boolean online_;
    /**
     * <code>bool online = 4;</code>
     */
    @Override
    public boolean getOnline() {
        return online_;
    }
    /**
     * <code>bool online = 4;</code>
     */
    private void setOnline(boolean value) {

        online_ = value;
    }
    /**
     * <code>bool online = 4;</code>
     */
    private void clearOnline() {

        online_ = false;
    }

    public static final int LAST_SIGNER_FIELD_NUMBER = 5;
    private String lastSigner_;
    /**
     * <code>string last_signer = 5;</code>
     */
    @Override
    public String getLastSigner() {
        return lastSigner_;
    }
    /**
     * <code>string last_signer = 5;</code>
     */
    @Override
    public ByteString getLastSignerBytes() {
        return ByteString.copyFromUtf8(lastSigner_);
    }
    /**
     * <code>string last_signer = 5;</code>
     */
    private void setLastSigner(String value) {
        value.getClass();

        lastSigner_ = value;
    }
    /**
     * <code>string last_signer = 5;</code>
     */
    private void clearLastSigner() {

        lastSigner_ = getDefaultInstance().getLastSigner();
    }
    /**
     * <code>string last_signer = 5;</code>
     */
    private void setLastSignerBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        lastSigner_ = value.toStringUtf8();

    }

    public static final int NAME_FIELD_NUMBER = 6;
    private String name_;
    /**
     * <code>string name = 6;</code>
     */
    @Override
    public String getName() {
        return name_;
    }
    /**
     * <code>string name = 6;</code>
     */
    @Override
    public ByteString getNameBytes() {
        return ByteString.copyFromUtf8(name_);
    }
    /**
     * <code>string name = 6;</code>
     */
    private void setName(String value) {
        value.getClass();

        name_ = value;
    }
    /**
     * <code>string name = 6;</code>
     */
    private void clearName() {

        name_ = getDefaultInstance().getName();
    }
    /**
     * <code>string name = 6;</code>
     */
    private void setNameBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        name_ = value.toStringUtf8();

    }

    public static final int NAME_TO_FIELD_NUMBER = 7;
    private String nameTo_;
    /**
     * <code>string name_to = 7;</code>
     */
    @Override
    public String getNameTo() {
        return nameTo_;
    }
    /**
     * <code>string name_to = 7;</code>
     */
    @Override
    public ByteString getNameToBytes() {
        return ByteString.copyFromUtf8(nameTo_);
    }
    /**
     * <code>string name_to = 7;</code>
     */
    private void setNameTo(String value) {
        value.getClass();

        nameTo_ = value;
    }
    /**
     * <code>string name_to = 7;</code>
     */
    private void clearNameTo() {

        nameTo_ = getDefaultInstance().getNameTo();
    }
    /**
     * <code>string name_to = 7;</code>
     */
    private void setNameToBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        nameTo_ = value.toStringUtf8();

    }

    public static final int ADDR_FIELD_NUMBER = 8;
    private String addr_;
    /**
     * <code>string addr = 8;</code>
     */
    @Override
    public String getAddr() {
        return addr_;
    }
    /**
     * <code>string addr = 8;</code>
     */
    @Override
    public ByteString getAddrBytes() {
        return ByteString.copyFromUtf8(addr_);
    }
    /**
     * <code>string addr = 8;</code>
     */
    private void setAddr(String value) {
        value.getClass();

        addr_ = value;
    }
    /**
     * <code>string addr = 8;</code>
     */
    private void clearAddr() {

        addr_ = getDefaultInstance().getAddr();
    }
    /**
     * <code>string addr = 8;</code>
     */
    private void setAddrBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        addr_ = value.toStringUtf8();

    }

    public static final int SINGLE_TAX_FIELD_NUMBER = 9;
    private boolean singleTax_;
    /**
     * <code>bool single_tax = 9;</code>
     */
    @Override
    public boolean getSingleTax() {
        return singleTax_;
    }
    /**
     * <code>bool single_tax = 9;</code>
     */
    private void setSingleTax(boolean value) {

        singleTax_ = value;
    }
    /**
     * <code>bool single_tax = 9;</code>
     */
    private void clearSingleTax() {

        singleTax_ = false;
    }

    public static final int OFFLINE_ALLOWED_FIELD_NUMBER = 10;
    private boolean offlineAllowed_;
    /**
     * <code>bool offline_allowed = 10;</code>
     */
    @Override
    public boolean getOfflineAllowed() {
        return offlineAllowed_;
    }
    /**
     * <code>bool offline_allowed = 10;</code>
     */
    private void setOfflineAllowed(boolean value) {

        offlineAllowed_ = value;
    }
    /**
     * <code>bool offline_allowed = 10;</code>
     */
    private void clearOfflineAllowed() {

        offlineAllowed_ = false;
    }

    public static final int ADD_NUM_FIELD_NUMBER = 11;
    private int addNum_;
    /**
     * <code>int32 add_num = 11;</code>
     */
    @Override
    public int getAddNum() {
        return addNum_;
    }
    /**
     * <code>int32 add_num = 11;</code>
     */
    private void setAddNum(int value) {

        addNum_ = value;
    }
    /**
     * <code>int32 add_num = 11;</code>
     */
    private void clearAddNum() {

        addNum_ = 0;
    }

    public static final int PN_FIELD_NUMBER = 12;
    private String pn_;
    /**
     * <code>string pn = 12;</code>
     */
    @Override
    public String getPn() {
        return pn_;
    }
    /**
     * <code>string pn = 12;</code>
     */
    @Override
    public ByteString getPnBytes() {
        return ByteString.copyFromUtf8(pn_);
    }
    /**
     * <code>string pn = 12;</code>
     */
    private void setPn(String value) {
        value.getClass();

        pn_ = value;
    }
    /**
     * <code>string pn = 12;</code>
     */
    private void clearPn() {

        pn_ = getDefaultInstance().getPn();
    }
    /**
     * <code>string pn = 12;</code>
     */
    private void setPnBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        pn_ = value.toStringUtf8();

    }

    public static final int OPERATORS_FIELD_NUMBER = 13;
    private Internal.ProtobufList<Operator> operators_;
    /**
     * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
     */
    @Override
    public List<Operator> getOperatorsList() {
        return operators_;
    }
    /**
     * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
     */
    public List<? extends OperatorOrBuilder>
    getOperatorsOrBuilderList() {
        return operators_;
    }
    /**
     * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
     */
    @Override
    public int getOperatorsCount() {
        return operators_.size();
    }
    /**
     * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
     */
    @Override
    public Operator getOperators(int index) {
        return operators_.get(index);
    }
    /**
     * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
     */
    public OperatorOrBuilder getOperatorsOrBuilder(
            int index) {
        return operators_.get(index);
    }
    private void ensureOperatorsIsMutable() {
        Internal.ProtobufList<Operator> tmp = operators_;
        if (!tmp.isModifiable()) {
            operators_ =
                    GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    /**
     * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
     */
    private void setOperators(
            int index, Operator value) {
        value.getClass();
        ensureOperatorsIsMutable();
        operators_.set(index, value);
    }
    /**
     * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
     */
    private void addOperators(Operator value) {
        value.getClass();
        ensureOperatorsIsMutable();
        operators_.add(value);
    }
    /**
     * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
     */
    private void addOperators(
            int index, Operator value) {
        value.getClass();
        ensureOperatorsIsMutable();
        operators_.add(index, value);
    }
    /**
     * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
     */
    private void addAllOperators(
            Iterable<? extends Operator> values) {
        ensureOperatorsIsMutable();
        AbstractMessageLite.addAll(
                values, operators_);
    }
    /**
     * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
     */
    private void clearOperators() {
        operators_ = emptyProtobufList();
    }
    /**
     * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
     */
    private void removeOperators(int index) {
        ensureOperatorsIsMutable();
        operators_.remove(index);
    }

    public static final int TINS_FIELD_NUMBER = 14;
    private String tins_;
    /**
     * <code>string tins = 14;</code>
     */
    @Override
    public String getTins() {
        return tins_;
    }
    /**
     * <code>string tins = 14;</code>
     */
    @Override
    public ByteString getTinsBytes() {
        return ByteString.copyFromUtf8(tins_);
    }
    /**
     * <code>string tins = 14;</code>
     */
    private void setTins(String value) {
        value.getClass();

        tins_ = value;
    }
    /**
     * <code>string tins = 14;</code>
     */
    private void clearTins() {

        tins_ = getDefaultInstance().getTins();
    }
    /**
     * <code>string tins = 14;</code>
     */
    private void setTinsBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        tins_ = value.toStringUtf8();

    }

    public static final int LNUM_FIELD_NUMBER = 15;
    private int lnum_;
    /**
     * <code>int32 lnum = 15;</code>
     */
    @Override
    public int getLnum() {
        return lnum_;
    }
    /**
     * <code>int32 lnum = 15;</code>
     */
    private void setLnum(int value) {

        lnum_ = value;
    }
    /**
     * <code>int32 lnum = 15;</code>
     */
    private void clearLnum() {

        lnum_ = 0;
    }

    public static final int NAME_PAY_FIELD_NUMBER = 16;
    private String namePay_;
    /**
     * <code>string name_pay = 16;</code>
     */
    @Override
    public String getNamePay() {
        return namePay_;
    }
    /**
     * <code>string name_pay = 16;</code>
     */
    @Override
    public ByteString getNamePayBytes() {
        return ByteString.copyFromUtf8(namePay_);
    }
    /**
     * <code>string name_pay = 16;</code>
     */
    private void setNamePay(String value) {
        value.getClass();

        namePay_ = value;
    }
    /**
     * <code>string name_pay = 16;</code>
     */
    private void clearNamePay() {

        namePay_ = getDefaultInstance().getNamePay();
    }
    /**
     * <code>string name_pay = 16;</code>
     */
    private void setNamePayBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        namePay_ = value.toStringUtf8();

    }

    public static RroInfoResponse parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static RroInfoResponse parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RroInfoResponse parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static RroInfoResponse parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RroInfoResponse parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static RroInfoResponse parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RroInfoResponse parseFrom(InputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static RroInfoResponse parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static RroInfoResponse parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static RroInfoResponse parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static RroInfoResponse parseFrom(
            CodedInputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static RroInfoResponse parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(RroInfoResponse prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code RroInfoResponse}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    RroInfoResponse, Builder> implements
            // @@protoc_insertion_point(builder_implements:RroInfoResponse)
            RroInfoResponseOrBuilder {
        // Construct using com.dornedor.rro.ws.chk.RroInfoResponse.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>.RroInfoResponse.Status status = 1;</code>
         */
        @Override
        public int getStatusValue() {
            return instance.getStatusValue();
        }
        /**
         * <code>.RroInfoResponse.Status status = 1;</code>
         */
        public Builder setStatusValue(int value) {
            copyOnWrite();
            instance.setStatusValue(value);
            return this;
        }
        /**
         * <code>.RroInfoResponse.Status status = 1;</code>
         */
        @Override
        public Status getStatus() {
            return instance.getStatus();
        }
        /**
         * <code>.RroInfoResponse.Status status = 1;</code>
         */
        public Builder setStatus(Status value) {
            copyOnWrite();
            instance.setStatus(value);
            return this;
        }
        /**
         * <code>.RroInfoResponse.Status status = 1;</code>
         */
        public Builder clearStatus() {
            copyOnWrite();
            instance.clearStatus();
            return this;
        }

        /**
         * <code>int32 status_rro = 2;</code>
         */
        @Override
        public int getStatusRro() {
            return instance.getStatusRro();
        }
        /**
         * <code>int32 status_rro = 2;</code>
         */
        public Builder setStatusRro(int value) {
            copyOnWrite();
            instance.setStatusRro(value);
            return this;
        }
        /**
         * <code>int32 status_rro = 2;</code>
         */
        public Builder clearStatusRro() {
            copyOnWrite();
            instance.clearStatusRro();
            return this;
        }

        /**
         * <code>bool open_shift = 3;</code>
         */
        @Override
        public boolean getOpenShift() {
            return instance.getOpenShift();
        }
        /**
         * <code>bool open_shift = 3;</code>
         */
        public Builder setOpenShift(boolean value) {
            copyOnWrite();
            instance.setOpenShift(value);
            return this;
        }
        /**
         * <code>bool open_shift = 3;</code>
         */
        public Builder clearOpenShift() {
            copyOnWrite();
            instance.clearOpenShift();
            return this;
        }

        /**
         * <code>bool online = 4;</code>
         */
        @Override
        public boolean getOnline() {
            return instance.getOnline();
        }
        /**
         * <code>bool online = 4;</code>
         */
        public Builder setOnline(boolean value) {
            copyOnWrite();
            instance.setOnline(value);
            return this;
        }
        /**
         * <code>bool online = 4;</code>
         */
        public Builder clearOnline() {
            copyOnWrite();
            instance.clearOnline();
            return this;
        }

        /**
         * <code>string last_signer = 5;</code>
         */
        @Override
        public String getLastSigner() {
            return instance.getLastSigner();
        }
        /**
         * <code>string last_signer = 5;</code>
         */
        @Override
        public ByteString getLastSignerBytes() {
            return instance.getLastSignerBytes();
        }
        /**
         * <code>string last_signer = 5;</code>
         */
        public Builder setLastSigner(
                String value) {
            copyOnWrite();
            instance.setLastSigner(value);
            return this;
        }
        /**
         * <code>string last_signer = 5;</code>
         */
        public Builder clearLastSigner() {
            copyOnWrite();
            instance.clearLastSigner();
            return this;
        }
        /**
         * <code>string last_signer = 5;</code>
         */
        public Builder setLastSignerBytes(
                ByteString value) {
            copyOnWrite();
            instance.setLastSignerBytes(value);
            return this;
        }

        /**
         * <code>string name = 6;</code>
         */
        @Override
        public String getName() {
            return instance.getName();
        }
        /**
         * <code>string name = 6;</code>
         */
        @Override
        public ByteString getNameBytes() {
            return instance.getNameBytes();
        }
        /**
         * <code>string name = 6;</code>
         */
        public Builder setName(
                String value) {
            copyOnWrite();
            instance.setName(value);
            return this;
        }
        /**
         * <code>string name = 6;</code>
         */
        public Builder clearName() {
            copyOnWrite();
            instance.clearName();
            return this;
        }
        /**
         * <code>string name = 6;</code>
         */
        public Builder setNameBytes(
                ByteString value) {
            copyOnWrite();
            instance.setNameBytes(value);
            return this;
        }

        /**
         * <code>string name_to = 7;</code>
         */
        @Override
        public String getNameTo() {
            return instance.getNameTo();
        }
        /**
         * <code>string name_to = 7;</code>
         */
        @Override
        public ByteString getNameToBytes() {
            return instance.getNameToBytes();
        }
        /**
         * <code>string name_to = 7;</code>
         */
        public Builder setNameTo(
                String value) {
            copyOnWrite();
            instance.setNameTo(value);
            return this;
        }
        /**
         * <code>string name_to = 7;</code>
         */
        public Builder clearNameTo() {
            copyOnWrite();
            instance.clearNameTo();
            return this;
        }
        /**
         * <code>string name_to = 7;</code>
         */
        public Builder setNameToBytes(
                ByteString value) {
            copyOnWrite();
            instance.setNameToBytes(value);
            return this;
        }

        /**
         * <code>string addr = 8;</code>
         */
        @Override
        public String getAddr() {
            return instance.getAddr();
        }
        /**
         * <code>string addr = 8;</code>
         */
        @Override
        public ByteString getAddrBytes() {
            return instance.getAddrBytes();
        }
        /**
         * <code>string addr = 8;</code>
         */
        public Builder setAddr(
                String value) {
            copyOnWrite();
            instance.setAddr(value);
            return this;
        }
        /**
         * <code>string addr = 8;</code>
         */
        public Builder clearAddr() {
            copyOnWrite();
            instance.clearAddr();
            return this;
        }
        /**
         * <code>string addr = 8;</code>
         */
        public Builder setAddrBytes(
                ByteString value) {
            copyOnWrite();
            instance.setAddrBytes(value);
            return this;
        }

        /**
         * <code>bool single_tax = 9;</code>
         */
        @Override
        public boolean getSingleTax() {
            return instance.getSingleTax();
        }
        /**
         * <code>bool single_tax = 9;</code>
         */
        public Builder setSingleTax(boolean value) {
            copyOnWrite();
            instance.setSingleTax(value);
            return this;
        }
        /**
         * <code>bool single_tax = 9;</code>
         */
        public Builder clearSingleTax() {
            copyOnWrite();
            instance.clearSingleTax();
            return this;
        }

        /**
         * <code>bool offline_allowed = 10;</code>
         */
        @Override
        public boolean getOfflineAllowed() {
            return instance.getOfflineAllowed();
        }
        /**
         * <code>bool offline_allowed = 10;</code>
         */
        public Builder setOfflineAllowed(boolean value) {
            copyOnWrite();
            instance.setOfflineAllowed(value);
            return this;
        }
        /**
         * <code>bool offline_allowed = 10;</code>
         */
        public Builder clearOfflineAllowed() {
            copyOnWrite();
            instance.clearOfflineAllowed();
            return this;
        }

        /**
         * <code>int32 add_num = 11;</code>
         */
        @Override
        public int getAddNum() {
            return instance.getAddNum();
        }
        /**
         * <code>int32 add_num = 11;</code>
         */
        public Builder setAddNum(int value) {
            copyOnWrite();
            instance.setAddNum(value);
            return this;
        }
        /**
         * <code>int32 add_num = 11;</code>
         */
        public Builder clearAddNum() {
            copyOnWrite();
            instance.clearAddNum();
            return this;
        }

        /**
         * <code>string pn = 12;</code>
         */
        @Override
        public String getPn() {
            return instance.getPn();
        }
        /**
         * <code>string pn = 12;</code>
         */
        @Override
        public ByteString getPnBytes() {
            return instance.getPnBytes();
        }
        /**
         * <code>string pn = 12;</code>
         */
        public Builder setPn(
                String value) {
            copyOnWrite();
            instance.setPn(value);
            return this;
        }
        /**
         * <code>string pn = 12;</code>
         */
        public Builder clearPn() {
            copyOnWrite();
            instance.clearPn();
            return this;
        }
        /**
         * <code>string pn = 12;</code>
         */
        public Builder setPnBytes(
                ByteString value) {
            copyOnWrite();
            instance.setPnBytes(value);
            return this;
        }

        /**
         * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
         */
        @Override
        public List<Operator> getOperatorsList() {
            return Collections.unmodifiableList(
                    instance.getOperatorsList());
        }
        /**
         * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
         */
        @Override
        public int getOperatorsCount() {
            return instance.getOperatorsCount();
        }/**
         * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
         */
        @Override
        public Operator getOperators(int index) {
            return instance.getOperators(index);
        }
        /**
         * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
         */
        public Builder setOperators(
                int index, Operator value) {
            copyOnWrite();
            instance.setOperators(index, value);
            return this;
        }
        /**
         * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
         */
        public Builder setOperators(
                int index, Operator.Builder builderForValue) {
            copyOnWrite();
            instance.setOperators(index,
                    builderForValue.build());
            return this;
        }
        /**
         * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
         */
        public Builder addOperators(Operator value) {
            copyOnWrite();
            instance.addOperators(value);
            return this;
        }
        /**
         * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
         */
        public Builder addOperators(
                int index, Operator value) {
            copyOnWrite();
            instance.addOperators(index, value);
            return this;
        }
        /**
         * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
         */
        public Builder addOperators(
                Operator.Builder builderForValue) {
            copyOnWrite();
            instance.addOperators(builderForValue.build());
            return this;
        }
        /**
         * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
         */
        public Builder addOperators(
                int index, Operator.Builder builderForValue) {
            copyOnWrite();
            instance.addOperators(index, builderForValue.build());
            return this;
        }
        /**
         * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
         */
        public Builder addAllOperators(
                Iterable<? extends Operator> values) {
            copyOnWrite();
            instance.addAllOperators(values);
            return this;
        }
        /**
         * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
         */
        public Builder clearOperators() {
            copyOnWrite();
            instance.clearOperators();
            return this;
        }
        /**
         * <code>repeated .RroInfoResponse.Operator operators = 13;</code>
         */
        public Builder removeOperators(int index) {
            copyOnWrite();
            instance.removeOperators(index);
            return this;
        }

        /**
         * <code>string tins = 14;</code>
         */
        @Override
        public String getTins() {
            return instance.getTins();
        }
        /**
         * <code>string tins = 14;</code>
         */
        @Override
        public ByteString getTinsBytes() {
            return instance.getTinsBytes();
        }
        /**
         * <code>string tins = 14;</code>
         */
        public Builder setTins(
                String value) {
            copyOnWrite();
            instance.setTins(value);
            return this;
        }
        /**
         * <code>string tins = 14;</code>
         */
        public Builder clearTins() {
            copyOnWrite();
            instance.clearTins();
            return this;
        }
        /**
         * <code>string tins = 14;</code>
         */
        public Builder setTinsBytes(
                ByteString value) {
            copyOnWrite();
            instance.setTinsBytes(value);
            return this;
        }

        /**
         * <code>int32 lnum = 15;</code>
         */
        @Override
        public int getLnum() {
            return instance.getLnum();
        }
        /**
         * <code>int32 lnum = 15;</code>
         */
        public Builder setLnum(int value) {
            copyOnWrite();
            instance.setLnum(value);
            return this;
        }
        /**
         * <code>int32 lnum = 15;</code>
         */
        public Builder clearLnum() {
            copyOnWrite();
            instance.clearLnum();
            return this;
        }

        /**
         * <code>string name_pay = 16;</code>
         */
        @Override
        public String getNamePay() {
            return instance.getNamePay();
        }
        /**
         * <code>string name_pay = 16;</code>
         */
        @Override
        public ByteString getNamePayBytes() {
            return instance.getNamePayBytes();
        }
        /**
         * <code>string name_pay = 16;</code>
         */
        public Builder setNamePay(
                String value) {
            copyOnWrite();
            instance.setNamePay(value);
            return this;
        }
        /**
         * <code>string name_pay = 16;</code>
         */
        public Builder clearNamePay() {
            copyOnWrite();
            instance.clearNamePay();
            return this;
        }
        /**
         * <code>string name_pay = 16;</code>
         */
        public Builder setNamePayBytes(
                ByteString value) {
            copyOnWrite();
            instance.setNamePayBytes(value);
            return this;
        }


        // @@protoc_insertion_point(builder_scope:RroInfoResponse)
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new RroInfoResponse();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "status_",
                        "statusRro_",
                        "openShift_",
                        "online_",
                        "lastSigner_",
                        "name_",
                        "nameTo_",
                        "addr_",
                        "singleTax_",
                        "offlineAllowed_",
                        "addNum_",
                        "pn_",
                        "operators_",
                        Operator.class,
                        "tins_",
                        "lnum_",
                        "namePay_",
                };
                String info =
                        "\u0000\u0010\u0000\u0000\u0001\u0010\u0010\u0000\u0001\u0000"
                                + "\u0001\f\u0002\u0004\u0003\u0007\u0004\u0007\u0005\u0208\u0006\u0208"
                                + "\u0007\u0208\b\u0208\t\u0007\n\u0007\u000b\u0004\f\u0208\r\u001b\u000e\u0208\u000f"
                                + "\u0004\u0010\u0208";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<RroInfoResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (RroInfoResponse.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<RroInfoResponse>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:RroInfoResponse)
    private static final RroInfoResponse DEFAULT_INSTANCE;
    static {
        RroInfoResponse defaultInstance = new RroInfoResponse();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                RroInfoResponse.class, defaultInstance);
    }

    public static RroInfoResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<RroInfoResponse> PARSER;

    public static com.google.protobuf.Parser<RroInfoResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
