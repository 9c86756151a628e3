package com.dornedor.rro.ws.chk;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * A CheckRequest that also names the check by its id (request of delLastChkId).
 */
public final class CheckRequestId extends GeneratedMessageLite<CheckRequestId, CheckRequestId.Builder> implements CheckRequestIdOrBuilder {
    private static final CheckRequestId DEFAULT_INSTANCE = new CheckRequestId();
    private static volatile Parser<CheckRequestId> PARSER;
    public static final int RRO_FN_SIGN_FIELD_NUMBER = 3;
    public static final int ID_FIELD_NUMBER = 4;
    private ByteString rroFnSign_ = ByteString.EMPTY;
    private String id_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(CheckRequestId.class, DEFAULT_INSTANCE);
    }

    private CheckRequestId() {
    }

    public ByteString getRroFnSign() {
        return this.rroFnSign_;
    }

    private void setRroFnSign(ByteString value) {
        value.getClass();
        this.rroFnSign_ = value;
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

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<CheckRequestId, Builder> implements CheckRequestIdOrBuilder {
        private Builder() {
            super(CheckRequestId.DEFAULT_INSTANCE);
        }

        public ByteString getRroFnSign() {
            return ((CheckRequestId) this.instance).getRroFnSign();
        }

        public Builder setRroFnSign(ByteString value) {
            copyOnWrite();
            ((CheckRequestId) this.instance).setRroFnSign(value);
            return this;
        }

        public String getId() {
            return ((CheckRequestId) this.instance).getId();
        }

        public ByteString getIdBytes() {
            return ((CheckRequestId) this.instance).getIdBytes();
        }

        public Builder setId(String value) {
            copyOnWrite();
            ((CheckRequestId) this.instance).setId(value);
            return this;
        }
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CheckRequestId();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0003\u0004\u0002\u0000\u0000\u0000\u0003\n\u0004Ȉ", new Object[]{"rroFnSign_", "id_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<CheckRequestId> parser = PARSER;
                if (parser == null) {
                    synchronized (CheckRequestId.class) {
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

    public static CheckRequestId getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<CheckRequestId> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
