package com.dornedor.rro.ws.chk;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Check extends GeneratedMessageLite<Check, Check.Builder> implements CheckOrBuilder {
    private static final Check DEFAULT_INSTANCE = new Check();
    public static final int ID_CANCEL_FIELD_NUMBER = 7;
    public static final int CHECK_SIGN_FIELD_NUMBER = 3;
    public static final int CHECK_TYPE_FIELD_NUMBER = 5;
    public static final int DATE_TIME_FIELD_NUMBER = 2;
    public static final int ID_OFFLINE_FIELD_NUMBER = 6;
    public static final int LOCAL_NUMBER_FIELD_NUMBER = 4;
    private static volatile Parser<Check> PARSER;
    public static final int RRO_FN_FIELD_NUMBER = 1;
    private int checkType_;
    private long dateTime_;
    private int localNumber_;
    private String rroFn_ = "";
    private ByteString checkSign_ = ByteString.EMPTY;
    private String idOffline_ = "";
    private String idCancel_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(Check.class, DEFAULT_INSTANCE);
    }

    public enum Type implements Internal.EnumLite {
        UNKNOWN(0),
        CHK(1),
        ZREPORT(2),
        SERVICECHK(3),
        UNRECOGNIZED(-1);

        public static final int CHK_VALUE = 1;
        public static final int SERVICECHK_VALUE = 3;
        public static final int UNKNOWN_VALUE = 0;
        public static final int ZREPORT_VALUE = 2;
        private static final Internal.EnumLiteMap<Type> internalValueMap = new Internal.EnumLiteMap<Type>() {
            public Type findValueByNumber(int number) {
                return Type.forNumber(number);
            }
        };
        private final int value;

        private static final class TypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new TypeVerifier();

            private TypeVerifier() {
            }

            public boolean isInRange(int number) {
                return forNumber(number) != null;
            }
        }

        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static Type valueOf(int value) {
            return forNumber(value);
        }

        public static Type forNumber(int value) {
            if (value == 0) {
                return UNKNOWN;
            }
            if (value == 1) {
                return CHK;
            }
            if (value == 2) {
                return ZREPORT;
            }
            if (value != 3) {
                return null;
            }
            return SERVICECHK;
        }

        public static Internal.EnumLiteMap<Type> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return TypeVerifier.INSTANCE;
        }

        private Type(int value2) {
            this.value = value2;
        }
    }

    private Check() {
    }

    public String getRroFn() {
        return this.rroFn_;
    }

    public ByteString getRroFnBytes() {
        return ByteString.copyFromUtf8(this.rroFn_);
    }

    private void setRroFn(String value) {
        value.getClass();
        this.rroFn_ = value;
    }

    private void clearRroFn() {
        this.rroFn_ = getDefaultInstance().getRroFn();
    }

    private void setRroFnBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.rroFn_ = value.toStringUtf8();
    }

    public long getDateTime() {
        return this.dateTime_;
    }

    private void setDateTime(long value) {
        this.dateTime_ = value;
    }

    private void clearDateTime() {
        this.dateTime_ = 0;
    }

    public ByteString getCheckSign() {
        return this.checkSign_;
    }

    private void setCheckSign(ByteString value) {
        value.getClass();
        this.checkSign_ = value;
    }

    private void clearCheckSign() {
        this.checkSign_ = getDefaultInstance().getCheckSign();
    }

    public int getLocalNumber() {
        return this.localNumber_;
    }

    private void setLocalNumber(int value) {
        this.localNumber_ = value;
    }

    private void clearLocalNumber() {
        this.localNumber_ = 0;
    }

    public int getCheckTypeValue() {
        return this.checkType_;
    }

    public Type getCheckType() {
        Type result = Type.forNumber(this.checkType_);
        return result == null ? Type.UNRECOGNIZED : result;
    }

    private void setCheckTypeValue(int value) {
        this.checkType_ = value;
    }

    private void setCheckType(Type value) {
        this.checkType_ = value.getNumber();
    }

    private void clearCheckType() {
        this.checkType_ = 0;
    }

    public String getIdOffline() {
        return this.idOffline_;
    }

    public ByteString getIdOfflineBytes() {
        return ByteString.copyFromUtf8(this.idOffline_);
    }

    private void setIdOffline(String value) {
        value.getClass();
        this.idOffline_ = value;
    }

    private void clearIdOffline() {
        this.idOffline_ = getDefaultInstance().getIdOffline();
    }

    private void setIdOfflineBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.idOffline_ = value.toStringUtf8();
    }

    public String getIdCancel() {
        return this.idCancel_;
    }

    public ByteString getIdCancelBytes() {
        return ByteString.copyFromUtf8(this.idCancel_);
    }

    private void setIdCancel(String value) {
        value.getClass();
        this.idCancel_ = value;
    }

    private void clearIdCancel() {
        this.idCancel_ = getDefaultInstance().getIdCancel();
    }

    private void setIdCancelBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.idCancel_ = value.toStringUtf8();
    }

    public static Check parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (Check) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Check parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Check) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Check parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Check) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Check parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Check) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Check parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Check) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Check parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Check) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Check parseFrom(InputStream input) throws IOException {
        return (Check) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Check parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Check) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Check parseDelimitedFrom(InputStream input) throws IOException {
        return (Check) parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Check parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Check) parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Check parseFrom(CodedInputStream input) throws IOException {
        return (Check) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Check parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Check) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(Check prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<Check, Builder> implements CheckOrBuilder {
        private Builder() {
            super(Check.DEFAULT_INSTANCE);
        }

        public String getRroFn() {
            return ((Check) this.instance).getRroFn();
        }

        public ByteString getRroFnBytes() {
            return ((Check) this.instance).getRroFnBytes();
        }

        public Builder setRroFn(String value) {
            copyOnWrite();
            ((Check) this.instance).setRroFn(value);
            return this;
        }

        public Builder clearRroFn() {
            copyOnWrite();
            ((Check) this.instance).clearRroFn();
            return this;
        }

        public Builder setRroFnBytes(ByteString value) {
            copyOnWrite();
            ((Check) this.instance).setRroFnBytes(value);
            return this;
        }

        public long getDateTime() {
            return ((Check) this.instance).getDateTime();
        }

        public Builder setDateTime(long value) {
            copyOnWrite();
            ((Check) this.instance).setDateTime(value);
            return this;
        }

        public Builder clearDateTime() {
            copyOnWrite();
            ((Check) this.instance).clearDateTime();
            return this;
        }

        public ByteString getCheckSign() {
            return ((Check) this.instance).getCheckSign();
        }

        public Builder setCheckSign(ByteString value) {
            copyOnWrite();
            ((Check) this.instance).setCheckSign(value);
            return this;
        }

        public Builder clearCheckSign() {
            copyOnWrite();
            ((Check) this.instance).clearCheckSign();
            return this;
        }

        public int getLocalNumber() {
            return ((Check) this.instance).getLocalNumber();
        }

        public Builder setLocalNumber(int value) {
            copyOnWrite();
            ((Check) this.instance).setLocalNumber(value);
            return this;
        }

        public Builder clearLocalNumber() {
            copyOnWrite();
            ((Check) this.instance).clearLocalNumber();
            return this;
        }

        public int getCheckTypeValue() {
            return ((Check) this.instance).getCheckTypeValue();
        }

        public Builder setCheckTypeValue(int value) {
            copyOnWrite();
            ((Check) this.instance).setCheckTypeValue(value);
            return this;
        }

        public Type getCheckType() {
            return ((Check) this.instance).getCheckType();
        }

        public Builder setCheckType(Type value) {
            copyOnWrite();
            ((Check) this.instance).setCheckType(value);
            return this;
        }

        public Builder clearCheckType() {
            copyOnWrite();
            ((Check) this.instance).clearCheckType();
            return this;
        }

        public String getIdOffline() {
            return ((Check) this.instance).getIdOffline();
        }

        public ByteString getIdOfflineBytes() {
            return ((Check) this.instance).getIdOfflineBytes();
        }

        public Builder setIdOffline(String value) {
            copyOnWrite();
            ((Check) this.instance).setIdOffline(value);
            return this;
        }

        public Builder clearIdOffline() {
            copyOnWrite();
            ((Check) this.instance).clearIdOffline();
            return this;
        }

        public Builder setIdOfflineBytes(ByteString value) {
            copyOnWrite();
            ((Check) this.instance).setIdOfflineBytes(value);
            return this;
        }

        public String getIdCancel() {
            return ((Check) this.instance).getIdCancel();
        }

        public ByteString getIdCancelBytes() {
            return ((Check) this.instance).getIdCancelBytes();
        }

        public Builder setIdCancel(String value) {
            copyOnWrite();
            ((Check) this.instance).setIdCancel(value);
            return this;
        }

        public Builder clearIdCancel() {
            copyOnWrite();
            ((Check) this.instance).clearIdCancel();
            return this;
        }

        public Builder setIdCancelBytes(ByteString value) {
            copyOnWrite();
            ((Check) this.instance).setIdCancelBytes(value);
            return this;
        }
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Check();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"rroFn_", "dateTime_", "checkSign_", "localNumber_", "checkType_", "idOffline_", "idCancel_"};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0007\u0000\u0000\u0001\u0007\u0007\u0000\u0000\u0000\u0001Ȉ\u0002\u0002\u0003\n\u0004\u0004\u0005\f\u0006Ȉ\u0007Ȉ", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Check> parser = PARSER;
                if (parser == null) {
                    synchronized (Check.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static Check getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Check> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
