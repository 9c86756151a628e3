package com.dornedor.rro.ws.chk;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class CheckRequest extends GeneratedMessageLite<CheckRequest, CheckRequest.Builder> implements CheckRequestOrBuilder {
    private static final CheckRequest DEFAULT_INSTANCE = new CheckRequest();
    private static volatile Parser<CheckRequest> PARSER;
    public static final int RRO_FN_SIGN_FIELD_NUMBER = 3;
    private ByteString rroFnSign_ = ByteString.EMPTY;

    static {
        GeneratedMessageLite.registerDefaultInstance(CheckRequest.class, DEFAULT_INSTANCE);
    }

    private CheckRequest() {
    }

    public ByteString getRroFnSign() {
        return this.rroFnSign_;
    }

    private void setRroFnSign(ByteString value) {
        value.getClass();
        this.rroFnSign_ = value;
    }

    private void clearRroFnSign() {
        this.rroFnSign_ = getDefaultInstance().getRroFnSign();
    }

    public static CheckRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (CheckRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CheckRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (CheckRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CheckRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (CheckRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CheckRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (CheckRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CheckRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (CheckRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CheckRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (CheckRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CheckRequest parseFrom(InputStream input) throws IOException {
        return (CheckRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static CheckRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (CheckRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CheckRequest parseDelimitedFrom(InputStream input) throws IOException {
        return (CheckRequest) parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static CheckRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (CheckRequest) parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CheckRequest parseFrom(CodedInputStream input) throws IOException {
        return (CheckRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static CheckRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (CheckRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(CheckRequest prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<CheckRequest, Builder> implements CheckRequestOrBuilder {
        private Builder() {
            super(CheckRequest.DEFAULT_INSTANCE);
        }

        public ByteString getRroFnSign() {
            return ((CheckRequest) this.instance).getRroFnSign();
        }

        public Builder setRroFnSign(ByteString value) {
            copyOnWrite();
            ((CheckRequest) this.instance).setRroFnSign(value);
            return this;
        }

        public Builder clearRroFnSign() {
            copyOnWrite();
            ((CheckRequest) this.instance).clearRroFnSign();
            return this;
        }
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CheckRequest();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0003\u0003\u0001\u0000\u0000\u0000\u0003\n", new Object[]{"rroFnSign_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<CheckRequest> parser = PARSER;
                if (parser == null) {
                    synchronized (CheckRequest.class) {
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

    public static CheckRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<CheckRequest> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
