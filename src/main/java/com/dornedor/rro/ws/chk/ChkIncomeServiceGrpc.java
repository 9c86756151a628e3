/*
 * Defines the gRPC contract for a service with eight unary methods. Each method's descriptor is
 * built lazily and cached in a volatile static field, and those same descriptors feed the client
 * stubs, the server base class and the service descriptor. A client picks one of three stub styles
 * over a Channel: async with a StreamObserver, blocking, or ListenableFuture. Each stub call opens
 * a fresh call on that channel with the stub's CallOptions. On the server, a subclass of
 * ChkIncomeServiceImplBase overrides the methods it supports, and bindService routes each
 * descriptor to a MethodHandlers instance whose integer id selects which override to call; methods
 * left alone answer UNIMPLEMENTED.
 */
package com.dornedor.rro.ws.chk;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 * Only static members and nested types live here, so callers use it as a namespace for descriptors
 * and stub factories rather than as an object.
 */
public final class ChkIncomeServiceGrpc {

  /**
   * The private constructor keeps the holder from being instantiated; everything useful is reached
   * statically.
   */
  private ChkIncomeServiceGrpc() {}

  /**
   * This is the fully qualified service name sent on the wire. Each full method name is this value
   * plus '/' plus the method, e.g. "com.dornedor.rro.ws.chk.ChkIncomeService/sendChk". A client
   * and server that disagree on it cannot reach each other's methods.
   */
  public static final String SERVICE_NAME = "com.dornedor.rro.ws.chk.ChkIncomeService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<Check,
      CheckResponse> getSendChkMethod;

  /**
   * Returns the cached descriptor for sendChk, building it on first use with double-checked
   * locking: an unlocked read of the volatile field, then a second read under the class lock
   * before building. If two threads race while the field is null, both enter the lock in turn; the
   * first builds and stores, and the second re-reads a non-null value and returns that same
   * instance. The marshallers use each message's default instance as the prototype for parsing
   * bytes with the protobuf lite runtime, and tracing sampling is switched on for the method.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "sendChk",
      requestType = Check.class,
      responseType = CheckResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Check,
      CheckResponse> getSendChkMethod() {
    // The volatile field is copied into a local so the fast path reads it once and returns that
    // same reference even if another thread writes the field meanwhile.
    io.grpc.MethodDescriptor<Check, CheckResponse> getSendChkMethod;
    if ((getSendChkMethod = ChkIncomeServiceGrpc.getSendChkMethod) == null) {
      // All eight descriptor getters and getServiceDescriptor lock the same class object, so at
      // most one descriptor is being built at any moment.
      synchronized (ChkIncomeServiceGrpc.class) {
        if ((getSendChkMethod = ChkIncomeServiceGrpc.getSendChkMethod) == null) {
          // The chained assignment stores the built descriptor in the shared field and in the
          // local, so the return below never re-reads the volatile field.
          ChkIncomeServiceGrpc.getSendChkMethod = getSendChkMethod =
              io.grpc.MethodDescriptor.<Check, CheckResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "sendChk"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Check.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  CheckResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getSendChkMethod;
  }

  /**
   * Stays null until getSendChkV2Method first runs; volatile makes a fully built descriptor
   * visible to threads that skip the lock.
   */
  private static volatile io.grpc.MethodDescriptor<Check,
      CheckResponse> getSendChkV2Method;

  /**
   * Same request and response types as sendChk, but the full method name ends in "sendChkV2", so
   * the two are separate methods on the wire and are bound to separate handlers.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "sendChkV2",
      requestType = Check.class,
      responseType = CheckResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Check,
      CheckResponse> getSendChkV2Method() {
    io.grpc.MethodDescriptor<Check, CheckResponse> getSendChkV2Method;
    if ((getSendChkV2Method = ChkIncomeServiceGrpc.getSendChkV2Method) == null) {
      synchronized (ChkIncomeServiceGrpc.class) {
        if ((getSendChkV2Method = ChkIncomeServiceGrpc.getSendChkV2Method) == null) {
          ChkIncomeServiceGrpc.getSendChkV2Method = getSendChkV2Method =
              io.grpc.MethodDescriptor.<Check, CheckResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "sendChkV2"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Check.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  CheckResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getSendChkV2Method;
  }

  /**
   * Cache for the lastChk descriptor; null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<CheckRequest,
      CheckResponse> getLastChkMethod;

  /**
   * Built like sendChk, except the request is a CheckRequest, so its request marshaller parses
   * CheckRequest bytes instead of Check bytes.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "lastChk",
      requestType = CheckRequest.class,
      responseType = CheckResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<CheckRequest,
      CheckResponse> getLastChkMethod() {
    io.grpc.MethodDescriptor<CheckRequest, CheckResponse> getLastChkMethod;
    if ((getLastChkMethod = ChkIncomeServiceGrpc.getLastChkMethod) == null) {
      synchronized (ChkIncomeServiceGrpc.class) {
        if ((getLastChkMethod = ChkIncomeServiceGrpc.getLastChkMethod) == null) {
          ChkIncomeServiceGrpc.getLastChkMethod = getLastChkMethod =
              io.grpc.MethodDescriptor.<CheckRequest, CheckResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "lastChk"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  CheckRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  CheckResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getLastChkMethod;
  }

  /**
   * Cache for the ping descriptor; null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<Check,
      CheckResponse> getPingMethod;

  /**
   * The ping descriptor reuses Check and CheckResponse, so a client sends a full Check message
   * even for this call.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ping",
      requestType = Check.class,
      responseType = CheckResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Check,
      CheckResponse> getPingMethod() {
    io.grpc.MethodDescriptor<Check, CheckResponse> getPingMethod;
    if ((getPingMethod = ChkIncomeServiceGrpc.getPingMethod) == null) {
      synchronized (ChkIncomeServiceGrpc.class) {
        if ((getPingMethod = ChkIncomeServiceGrpc.getPingMethod) == null) {
          ChkIncomeServiceGrpc.getPingMethod = getPingMethod =
              io.grpc.MethodDescriptor.<Check, CheckResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ping"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Check.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  CheckResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getPingMethod;
  }

  /**
   * Cache for the delLastChk descriptor; null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<CheckRequest,
      CheckResponse> getDelLastChkMethod;

  /**
   * Takes a CheckRequest and answers with a CheckResponse, the same types as lastChk, but under
   * its own full method name.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "delLastChk",
      requestType = CheckRequest.class,
      responseType = CheckResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<CheckRequest,
      CheckResponse> getDelLastChkMethod() {
    io.grpc.MethodDescriptor<CheckRequest, CheckResponse> getDelLastChkMethod;
    if ((getDelLastChkMethod = ChkIncomeServiceGrpc.getDelLastChkMethod) == null) {
      synchronized (ChkIncomeServiceGrpc.class) {
        if ((getDelLastChkMethod = ChkIncomeServiceGrpc.getDelLastChkMethod) == null) {
          ChkIncomeServiceGrpc.getDelLastChkMethod = getDelLastChkMethod =
              io.grpc.MethodDescriptor.<CheckRequest, CheckResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "delLastChk"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  CheckRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  CheckResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getDelLastChkMethod;
  }

  /**
   * Cache for the delLastChkId descriptor; null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<CheckRequestId,
      CheckResponse> getDelLastChkIdMethod;

  /**
   * The only method whose request type is CheckRequestId; its request marshaller is built from
   * that type's default instance.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "delLastChkId",
      requestType = CheckRequestId.class,
      responseType = CheckResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<CheckRequestId,
      CheckResponse> getDelLastChkIdMethod() {
    io.grpc.MethodDescriptor<CheckRequestId, CheckResponse> getDelLastChkIdMethod;
    if ((getDelLastChkIdMethod = ChkIncomeServiceGrpc.getDelLastChkIdMethod) == null) {
      synchronized (ChkIncomeServiceGrpc.class) {
        if ((getDelLastChkIdMethod = ChkIncomeServiceGrpc.getDelLastChkIdMethod) == null) {
          ChkIncomeServiceGrpc.getDelLastChkIdMethod = getDelLastChkIdMethod =
              io.grpc.MethodDescriptor.<CheckRequestId, CheckResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "delLastChkId"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  CheckRequestId.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  CheckResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getDelLastChkIdMethod;
  }

  /**
   * Cache for the statusRro descriptor; its response type differs from the check methods.
   */
  private static volatile io.grpc.MethodDescriptor<CheckRequest,
      StatusResponse> getStatusRroMethod;

  /**
   * Takes a CheckRequest and returns a StatusResponse, so its response marshaller parses
   * StatusResponse bytes rather than CheckResponse bytes.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "statusRro",
      requestType = CheckRequest.class,
      responseType = StatusResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<CheckRequest,
      StatusResponse> getStatusRroMethod() {
    io.grpc.MethodDescriptor<CheckRequest, StatusResponse> getStatusRroMethod;
    if ((getStatusRroMethod = ChkIncomeServiceGrpc.getStatusRroMethod) == null) {
      synchronized (ChkIncomeServiceGrpc.class) {
        if ((getStatusRroMethod = ChkIncomeServiceGrpc.getStatusRroMethod) == null) {
          ChkIncomeServiceGrpc.getStatusRroMethod = getStatusRroMethod =
              io.grpc.MethodDescriptor.<CheckRequest, StatusResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "statusRro"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  CheckRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  StatusResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getStatusRroMethod;
  }

  /**
   * Cache for the infoRro descriptor; null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<CheckRequest,
      RroInfoResponse> getInfoRroMethod;

  /**
   * Takes a CheckRequest and returns a RroInfoResponse; the last of the eight descriptors that
   * getServiceDescriptor gathers.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "infoRro",
      requestType = CheckRequest.class,
      responseType = RroInfoResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<CheckRequest,
      RroInfoResponse> getInfoRroMethod() {
    io.grpc.MethodDescriptor<CheckRequest, RroInfoResponse> getInfoRroMethod;
    if ((getInfoRroMethod = ChkIncomeServiceGrpc.getInfoRroMethod) == null) {
      synchronized (ChkIncomeServiceGrpc.class) {
        if ((getInfoRroMethod = ChkIncomeServiceGrpc.getInfoRroMethod) == null) {
          ChkIncomeServiceGrpc.getInfoRroMethod = getInfoRroMethod =
              io.grpc.MethodDescriptor.<CheckRequest, RroInfoResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "infoRro"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  CheckRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  RroInfoResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getInfoRroMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static ChkIncomeServiceStub newStub(io.grpc.Channel channel) {
    // The anonymous factory gives AbstractStub.newStub a way to reach the private stub
    // constructor; it receives the channel together with the call options to use.
    io.grpc.stub.AbstractStub.StubFactory<ChkIncomeServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ChkIncomeServiceStub>() {
        @java.lang.Override
        public ChkIncomeServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ChkIncomeServiceStub(channel, callOptions);
        }
      };
    // AbstractStub.newStub builds the stub through the factory, starting from default call
    // options.
    return ChkIncomeServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static ChkIncomeServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern as newStub, producing the blocking variant over the given channel.
    io.grpc.stub.AbstractStub.StubFactory<ChkIncomeServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ChkIncomeServiceBlockingStub>() {
        @java.lang.Override
        public ChkIncomeServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ChkIncomeServiceBlockingStub(channel, callOptions);
        }
      };
    return ChkIncomeServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static ChkIncomeServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern again, producing the future-returning variant.
    io.grpc.stub.AbstractStub.StubFactory<ChkIncomeServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<ChkIncomeServiceFutureStub>() {
        @java.lang.Override
        public ChkIncomeServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new ChkIncomeServiceFutureStub(channel, callOptions);
        }
      };
    return ChkIncomeServiceFutureStub.newStub(factory, channel);
  }

  /**
   * A server subclasses this and overrides only the methods it serves. bindService is final, so
   * routing from method names to handlers stays fixed and cannot drift from the descriptors.
   */
  public static abstract class ChkIncomeServiceImplBase implements io.grpc.BindableService {

    public void sendChk(Check request,
        io.grpc.stub.StreamObserver<CheckResponse> responseObserver) {
      // The request is ignored and the observer is completed with an UNIMPLEMENTED status, so a
      // client calling a method the subclass never overrode gets an error status instead of
      // hanging.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSendChkMethod(), responseObserver);
    }

    /**
     * Left as is, sendChkV2 answers UNIMPLEMENTED even when sendChk is overridden; each method
     * must be overridden on its own.
     */
    public void sendChkV2(Check request,
        io.grpc.stub.StreamObserver<CheckResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSendChkV2Method(), responseObserver);
    }

    public void lastChk(CheckRequest request,
        io.grpc.stub.StreamObserver<CheckResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getLastChkMethod(), responseObserver);
    }

    public void ping(Check request,
        io.grpc.stub.StreamObserver<CheckResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getPingMethod(), responseObserver);
    }

    public void delLastChk(CheckRequest request,
        io.grpc.stub.StreamObserver<CheckResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDelLastChkMethod(), responseObserver);
    }

    public void delLastChkId(CheckRequestId request,
        io.grpc.stub.StreamObserver<CheckResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDelLastChkIdMethod(), responseObserver);
    }

    /**
     * Default for statusRro; its observer carries StatusResponse, so an override must complete it
     * with that type.
     */
    public void statusRro(CheckRequest request,
        io.grpc.stub.StreamObserver<StatusResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getStatusRroMethod(), responseObserver);
    }

    /**
     * Default for infoRro; an override completes the observer with a RroInfoResponse or with an
     * error.
     */
    public void infoRro(CheckRequest request,
        io.grpc.stub.StreamObserver<RroInfoResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getInfoRroMethod(), responseObserver);
    }

    /**
     * Pairs each descriptor with a MethodHandlers instance carrying the matching id. For example,
     * getStatusRroMethod is paired with METHODID_STATUS_RRO, which is 6, and case 6 in invoke
     * calls statusRro with a CheckRequest. Pairing a descriptor with the wrong id would send
     * requests of one type into a cast for another. The builder is seeded with
     * getServiceDescriptor, so the methods added here should match the ones listed there.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getSendChkMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Check,
                CheckResponse>(
                  this, METHODID_SEND_CHK)))
          .addMethod(
            getSendChkV2Method(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Check,
                CheckResponse>(
                  this, METHODID_SEND_CHK_V2)))
          .addMethod(
            getLastChkMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                CheckRequest,
                CheckResponse>(
                  this, METHODID_LAST_CHK)))
          .addMethod(
            getPingMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Check,
                CheckResponse>(
                  this, METHODID_PING)))
          .addMethod(
            getDelLastChkMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                CheckRequest,
                CheckResponse>(
                  this, METHODID_DEL_LAST_CHK)))
          .addMethod(
            getDelLastChkIdMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                CheckRequestId,
                CheckResponse>(
                  this, METHODID_DEL_LAST_CHK_ID)))
          .addMethod(
            getStatusRroMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                CheckRequest,
                StatusResponse>(
                  this, METHODID_STATUS_RRO)))
          .addMethod(
            getInfoRroMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                CheckRequest,
                RroInfoResponse>(
                  this, METHODID_INFO_RRO)))
          .build();
    }
  }

  /**
   * Async stub: each call returns at once, and the response or error arrives later through the
   * supplied StreamObserver.
   */
  public static final class ChkIncomeServiceStub extends io.grpc.stub.AbstractAsyncStub<ChkIncomeServiceStub> {
    /**
     * Private so instances come only from newStub or from build when options are changed.
     */
    private ChkIncomeServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this when deriving a copy with changed options, for instance a deadline,
     * so the derived stub shares the channel and the original stub keeps its own options.
     */
    @java.lang.Override
    protected ChkIncomeServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ChkIncomeServiceStub(channel, callOptions);
    }

    public void sendChk(Check request,
        io.grpc.stub.StreamObserver<CheckResponse> responseObserver) {
      // A new ClientCall is created for every invocation with the stub's current CallOptions;
      // asyncUnaryCall sends the single request and then half-closes.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSendChkMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Same call path as sendChk but addressed to the sendChkV2 descriptor.
     */
    public void sendChkV2(Check request,
        io.grpc.stub.StreamObserver<CheckResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSendChkV2Method(), getCallOptions()), request, responseObserver);
    }

    public void lastChk(CheckRequest request,
        io.grpc.stub.StreamObserver<CheckResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getLastChkMethod(), getCallOptions()), request, responseObserver);
    }

    public void ping(Check request,
        io.grpc.stub.StreamObserver<CheckResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getPingMethod(), getCallOptions()), request, responseObserver);
    }

    public void delLastChk(CheckRequest request,
        io.grpc.stub.StreamObserver<CheckResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDelLastChkMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Sends a CheckRequestId; the response reaches the observer as a CheckResponse.
     */
    public void delLastChkId(CheckRequestId request,
        io.grpc.stub.StreamObserver<CheckResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDelLastChkIdMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Sends a CheckRequest and delivers a StatusResponse to the observer.
     */
    public void statusRro(CheckRequest request,
        io.grpc.stub.StreamObserver<StatusResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getStatusRroMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Sends a CheckRequest and delivers a RroInfoResponse to the observer.
     */
    public void infoRro(CheckRequest request,
        io.grpc.stub.StreamObserver<RroInfoResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getInfoRroMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking stub: each method waits on the calling thread for the single response, and a non-OK
   * status surfaces as a StatusRuntimeException rather than a return value.
   */
  public static final class ChkIncomeServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<ChkIncomeServiceBlockingStub> {
    private ChkIncomeServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Used by AbstractStub to make option-changed copies of the blocking stub.
     */
    @java.lang.Override
    protected ChkIncomeServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ChkIncomeServiceBlockingStub(channel, callOptions);
    }

    public CheckResponse sendChk(Check request) {
      // blockingUnaryCall creates the call itself from the channel, descriptor and options, then
      // waits for the result.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSendChkMethod(), getCallOptions(), request);
    }

    public CheckResponse sendChkV2(Check request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSendChkV2Method(), getCallOptions(), request);
    }

    public CheckResponse lastChk(CheckRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getLastChkMethod(), getCallOptions(), request);
    }

    public CheckResponse ping(Check request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getPingMethod(), getCallOptions(), request);
    }

    public CheckResponse delLastChk(CheckRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDelLastChkMethod(), getCallOptions(), request);
    }

    /**
     * Blocks until the delLastChkId response or an error status arrives.
     */
    public CheckResponse delLastChkId(CheckRequestId request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDelLastChkIdMethod(), getCallOptions(), request);
    }

    /**
     * Returns the StatusResponse directly once the call completes.
     */
    public StatusResponse statusRro(CheckRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getStatusRroMethod(), getCallOptions(), request);
    }

    /**
     * Returns the RroInfoResponse directly once the call completes.
     */
    public RroInfoResponse infoRro(CheckRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getInfoRroMethod(), getCallOptions(), request);
    }
  }

  /**
   * Future stub: each method returns a ListenableFuture at once; the future completes with the
   * response or fails with the call's error status.
   */
  public static final class ChkIncomeServiceFutureStub extends io.grpc.stub.AbstractFutureStub<ChkIncomeServiceFutureStub> {
    private ChkIncomeServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Used by AbstractStub to make option-changed copies of the future stub.
     */
    @java.lang.Override
    protected ChkIncomeServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ChkIncomeServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<CheckResponse> sendChk(
        Check request) {
      // futureUnaryCall starts the call immediately; cancelling the returned future cancels the
      // underlying call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSendChkMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CheckResponse> sendChkV2(
        Check request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSendChkV2Method(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CheckResponse> lastChk(
        CheckRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getLastChkMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CheckResponse> ping(
        Check request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getPingMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CheckResponse> delLastChk(
        CheckRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDelLastChkMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<CheckResponse> delLastChkId(
        CheckRequestId request) {
      // The future resolves to the CheckResponse for the given CheckRequestId.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDelLastChkIdMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<StatusResponse> statusRro(
        CheckRequest request) {
      // The future resolves to a StatusResponse rather than a CheckResponse.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getStatusRroMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<RroInfoResponse> infoRro(
        CheckRequest request) {
      // The future resolves to a RroInfoResponse.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getInfoRroMethod(), getCallOptions()), request);
    }
  }

  /**
   * The ids only need to be distinct and to agree with the cases in MethodHandlers.invoke and the
   * pairings in bindService; their numeric order follows the order of the methods there.
   */
  private static final int METHODID_SEND_CHK = 0;
  private static final int METHODID_SEND_CHK_V2 = 1;
  private static final int METHODID_LAST_CHK = 2;
  private static final int METHODID_PING = 3;
  private static final int METHODID_DEL_LAST_CHK = 4;
  private static final int METHODID_DEL_LAST_CHK_ID = 5;
  private static final int METHODID_STATUS_RRO = 6;
  private static final int METHODID_INFO_RRO = 7;

  /**
   * One handler class serves every method; the id chosen in bindService selects the target. It
   * implements all four server method shapes, but only the unary ids are ever bound, since every
   * method here is unary.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The service object whose overridden methods receive the dispatched calls; shared by all
     * eight handlers made in one bindService call.
     */
    private final ChkIncomeServiceImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(ChkIncomeServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * The unchecked casts rely on bindService having paired each id with a descriptor of the same
     * request and response types; otherwise a ClassCastException would surface here at call time.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        // sendChk and sendChkV2 both receive Check, so only the id separates them; the cases must
        // not be merged.
        case METHODID_SEND_CHK:
          serviceImpl.sendChk((Check) request,
              (io.grpc.stub.StreamObserver<CheckResponse>) responseObserver);
          break;
        case METHODID_SEND_CHK_V2:
          serviceImpl.sendChkV2((Check) request,
              (io.grpc.stub.StreamObserver<CheckResponse>) responseObserver);
          break;
        case METHODID_LAST_CHK:
          serviceImpl.lastChk((CheckRequest) request,
              (io.grpc.stub.StreamObserver<CheckResponse>) responseObserver);
          break;
        case METHODID_PING:
          serviceImpl.ping((Check) request,
              (io.grpc.stub.StreamObserver<CheckResponse>) responseObserver);
          break;
        case METHODID_DEL_LAST_CHK:
          serviceImpl.delLastChk((CheckRequest) request,
              (io.grpc.stub.StreamObserver<CheckResponse>) responseObserver);
          break;
        case METHODID_DEL_LAST_CHK_ID:
          serviceImpl.delLastChkId((CheckRequestId) request,
              (io.grpc.stub.StreamObserver<CheckResponse>) responseObserver);
          break;
        case METHODID_STATUS_RRO:
          serviceImpl.statusRro((CheckRequest) request,
              (io.grpc.stub.StreamObserver<StatusResponse>) responseObserver);
          break;
        case METHODID_INFO_RRO:
          serviceImpl.infoRro((CheckRequest) request,
              (io.grpc.stub.StreamObserver<RroInfoResponse>) responseObserver);
          break;
        // Unreachable for ids assigned in bindService; an unknown id means the id constants and
        // the switch have fallen out of step.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Entry point for client-streaming and bidi-streaming calls. With no streaming methods, every
     * id falls to default, so it would only run if a streaming descriptor were bound to a handler.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Built on first request from all eight method descriptors, then shared by servers and any
   * tooling that lists the service's methods.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Uses the same double-checked locking as the method getters. While holding the class lock it
   * calls each getter, which may lock the class again; Java monitors are reentrant, so this cannot
   * deadlock on itself.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (ChkIncomeServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // The methods are added in the same order as the handler ids, and each name starts with
          // SERVICE_NAME, which ServiceDescriptor expects of every method it holds.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getSendChkMethod())
              .addMethod(getSendChkV2Method())
              .addMethod(getLastChkMethod())
              .addMethod(getPingMethod())
              .addMethod(getDelLastChkMethod())
              .addMethod(getDelLastChkIdMethod())
              .addMethod(getStatusRroMethod())
              .addMethod(getInfoRroMethod())
              .build();
        }
      }
    }
    // Returns the local, so a caller on the fast path sees the single instance it read without
    // reading the volatile field again.
    return result;
  }
}
