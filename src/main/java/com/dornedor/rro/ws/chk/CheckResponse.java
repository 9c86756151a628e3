package com.dornedor.rro.ws.chk;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

public final class CheckResponse extends GeneratedMessageLite<CheckResponse, CheckResponse.Builder> implements CheckResponseOrBuilder {
    private static final CheckResponse DEFAULT_INSTANCE = new CheckResponse();
    public static final int ID_FIELD_NUMBER = 1;
    public static final int STATUS_FIELD_NUMBER = 2;
    public static final int ID_SIGN_FIELD_NUMBER = 3;
    public static final int DATA_SIGN_FIELD_NUMBER = 4;
    public static final int ERROR_MESSAGE_FIELD_NUMBER = 5;
    private static volatile Parser<CheckResponse> PARSER;
    private String id_ = "";
    private int status_;
    private ByteString idSign_ = ByteString.EMPTY;
    private ByteString dataSign_ = ByteString.EMPTY;
    private String errorMessage_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(CheckResponse.class, DEFAULT_INSTANCE);
    }

    private CheckResponse() {
    }

    public String getId() {
        return this.id_;
    }

    public ByteString getIdBytes() {
        return ByteString.copyFromUtf8(this.id_);
    }

    private void setId(String value) {
        value.getClass();
        this.id_ = value;
    }

    public int getStatusValue() {
        return this.status_;
    }

    public StatusResponse.Status getStatus() {
        StatusResponse.Status result = StatusResponse.Status.forNumber(this.status_);
        return result == null ? StatusResponse.Status.UNRECOGNIZED : result;
    }

    private void setStatusValue(int value) {
        this.status_ = value;
    }

    private void setStatus(StatusResponse.Status value) {
        this.status_ = value.getNumber();
    }

    public ByteString getIdSign() {
        return this.idSign_;
    }

    private void setIdSign(ByteString value) {
        value.getClass();
        this.idSign_ = value;
    }

    public ByteString getDataSign() {
        return this.dataSign_;
    }

    private void setDataSign(ByteString value) {
        value.getClass();
        this.dataSign_ = value;
    }

    public String getErrorMessage() {
        return this.errorMessage_;
    }

    public ByteString getErrorMessageBytes() {
        return ByteString.copyFromUtf8(this.errorMessage_);
    }

    private void setErrorMessage(String value) {
        value.getClass();
        this.errorMessage_ = value;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<CheckResponse, Builder> implements CheckResponseOrBuilder {
        private Builder() {
            super(CheckResponse.DEFAULT_INSTANCE);
        }

        public String getId() {
            return ((CheckResponse) this.instance).getId();
        }

        public ByteString getIdBytes() {
            return ((CheckResponse) this.instance).getIdBytes();
        }

        public Builder setId(String value) {
            copyOnWrite();
            ((CheckResponse) this.instance).setId(value);
            return this;
        }

        public int getStatusValue() {
            return ((CheckResponse) this.instance).getStatusValue();
        }

        public Builder setStatusValue(int value) {
            copyOnWrite();
            ((CheckResponse) this.instance).setStatusValue(value);
            return this;
        }

        public StatusResponse.Status getStatus() {
            return ((CheckResponse) this.instance).getStatus();
        }

        public Builder setStatus(StatusResponse.Status value) {
            copyOnWrite();
            ((CheckResponse) this.instance).setStatus(value);
            return this;
        }

        public ByteString getIdSign() {
            return ((CheckResponse) this.instance).getIdSign();
        }

        public Builder setIdSign(ByteString value) {
            copyOnWrite();
            ((CheckResponse) this.instance).setIdSign(value);
            return this;
        }

        public ByteString getDataSign() {
            return ((CheckResponse) this.instance).getDataSign();
        }

        public Builder setDataSign(ByteString value) {
            copyOnWrite();
            ((CheckResponse) this.instance).setDataSign(value);
            return this;
        }

        public String getErrorMessage() {
            return ((CheckResponse) this.instance).getErrorMessage();
        }

        public ByteString getErrorMessageBytes() {
            return ((CheckResponse) this.instance).getErrorMessageBytes();
        }

        public Builder setErrorMessage(String value) {
            copyOnWrite();
            ((CheckResponse) this.instance).setErrorMessage(value);
            return this;
        }
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CheckResponse();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"id_", "status_", "idSign_", "dataSign_", "errorMessage_"};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001Ȉ\u0002\f\u0003\n\u0004\n\u0005Ȉ", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<CheckResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (CheckResponse.class) {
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

    public static CheckResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<CheckResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
