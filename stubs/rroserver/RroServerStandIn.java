// Stand-in for the RRO fiscal server that the app reaches through the gRPC classes in
// com.dornedor.rro.ws.chk (service com.dornedor.rro.ws.chk.ChkIncomeService). A plaintext gRPC server
// (grpc-okhttp) on 127.0.0.1 that keeps the checks of the registered RROs in memory and answers
// ping, sendChk, sendChkV2, lastChk, statusRro and infoRro from the request, reading and writing the
// protobuf wire format itself (field numbers as in the project's message classes). It signs nothing:
// a check's id sign and data sign are SHA-256 digests, and an RRO is found in a request's rroFnSign
// by its fiscal number appearing in the signed bytes.
package rroserver;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import io.grpc.InsecureServerCredentials;
import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServerServiceDefinition;
import io.grpc.stub.ServerCalls;
import io.grpc.okhttp.OkHttpServerBuilder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class RroServerStandIn implements AutoCloseable {
    /** Status numbers of the responses. */
    static final int OK = 1, ERROR_VERIFY = -1, ERROR_CHECK = -2, NOT_REGISTERED_RRO = -13;
    static final int ZREPORT = 2, SERVICECHK = 3;

    /** One accepted check. */
    private static class Chk {
        String id; int localNumber; ByteString idSign, dataSign;
    }

    /** The checks and the shift of one registered RRO. */
    private static class Rro {
        final List<Chk> checks = new ArrayList<>();
        boolean openShift;
    }

    private final Map<String, Rro> rros = new LinkedHashMap<>();
    private final Server server;

    public RroServerStandIn(int port, String... fiscalNumbers) throws IOException {
        for (String fn : fiscalNumbers) rros.put(fn, new Rro());
        ServerServiceDefinition.Builder service = ServerServiceDefinition.builder("com.dornedor.rro.ws.chk.ChkIncomeService");
        method(service, "ping", this::ping);
        method(service, "sendChk", this::sendChk);
        method(service, "sendChkV2", this::sendChk);
        method(service, "lastChk", this::lastChk);
        method(service, "statusRro", this::statusRro);
        method(service, "infoRro", this::infoRro);
        server = OkHttpServerBuilder.forPort(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), InsecureServerCredentials.create())
                .addService(service.build()).build().start();
    }

    public int getPort() { return server.getPort(); }

    @Override
    public void close() { server.shutdownNow(); }

    private static void method(ServerServiceDefinition.Builder service, String name, Function<Map<Integer, Object>, byte[]> handler) {
        MethodDescriptor.Marshaller<byte[]> raw = new MethodDescriptor.Marshaller<byte[]>() {
            public InputStream stream(byte[] value) { return new ByteArrayInputStream(value); }
            public byte[] parse(InputStream stream) {
                try { return stream.readAllBytes(); } catch (IOException e) { throw new IllegalStateException(e); }
            }
        };
        MethodDescriptor<byte[], byte[]> descriptor = MethodDescriptor.<byte[], byte[]>newBuilder()
                .setType(MethodDescriptor.MethodType.UNARY)
                .setFullMethodName(MethodDescriptor.generateFullMethodName("com.dornedor.rro.ws.chk.ChkIncomeService", name))
                .setRequestMarshaller(raw).setResponseMarshaller(raw).build();
        service.addMethod(descriptor, ServerCalls.asyncUnaryCall((request, observer) -> {
            try {
                observer.onNext(handler.apply(fields(request)));
                observer.onCompleted();
            } catch (IOException | RuntimeException e) {
                observer.onError(io.grpc.Status.INVALID_ARGUMENT.withDescription(e.toString()).asRuntimeException());
            }
        }));
    }

    /** Field number to value: varints as Long, length-delimited fields as ByteString. */
    private static Map<Integer, Object> fields(byte[] message) throws IOException {
        Map<Integer, Object> fields = new LinkedHashMap<>();
        CodedInputStream in = CodedInputStream.newInstance(message);
        for (int tag; (tag = in.readTag()) != 0; ) {
            int type = tag & 7;
            if (type == 0) fields.put(tag >>> 3, in.readInt64());
            else if (type == 2) fields.put(tag >>> 3, in.readBytes());
            else in.skipField(tag);
        }
        return fields;
    }

    private static String text(Map<Integer, Object> f, int n) {
        Object v = f.get(n);
        return v == null ? "" : ((ByteString) v).toStringUtf8();
    }

    private static long number(Map<Integer, Object> f, int n) {
        Object v = f.get(n);
        return v == null ? 0 : (Long) v;
    }

    private static ByteString sha256(String prefix, ByteString data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(prefix.getBytes(StandardCharsets.UTF_8));
            return ByteString.copyFrom(md.digest(data.toByteArray()));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** CheckResponse: id 1, status 2, id_sign 3, data_sign 4, error_message 5. */
    private static byte[] checkResponse(Chk chk, int status, String error) {
        return write(out -> {
            if (chk != null) {
                out.writeString(1, chk.id);
                out.writeBytes(3, chk.idSign);
                out.writeBytes(4, chk.dataSign);
            }
            out.writeEnum(2, status);
            if (!error.isEmpty()) out.writeString(5, error);
        });
    }

    private interface Writer { void write(CodedOutputStream out) throws IOException; }

    private static byte[] write(Writer writer) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            writer.write(out);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Check: rro_fn 1, date_time 2, check_sign 3, local_number 4, check_type 5, id_offline 6, id_cancel 7. */
    private byte[] ping(Map<Integer, Object> check) {
        return number(check, 5) == SERVICECHK ? checkResponse(null, OK, "") : checkResponse(null, ERROR_CHECK, "ping takes a service check");
    }

    private synchronized byte[] sendChk(Map<Integer, Object> check) {
        String fn = text(check, 1);
        Rro rro = rros.get(fn);
        if (rro == null) return checkResponse(null, NOT_REGISTERED_RRO, "RRO " + fn + " is not registered");
        ByteString sign = (ByteString) check.getOrDefault(3, ByteString.EMPTY);
        if (sign.isEmpty()) return checkResponse(null, ERROR_VERIFY, "check is not signed");
        int expected = rro.checks.isEmpty() ? 1 : rro.checks.get(rro.checks.size() - 1).localNumber + 1;
        if (number(check, 4) != expected) return checkResponse(null, ERROR_CHECK, "local number " + expected + " expected");
        String cancel = text(check, 7);
        if (!cancel.isEmpty() && rro.checks.stream().noneMatch(c -> c.id.equals(cancel)))
            return checkResponse(null, ERROR_CHECK, "check " + cancel + " to cancel not found");
        Chk chk = new Chk();
        chk.localNumber = expected;
        chk.id = text(check, 6).isEmpty() ? fn + "." + number(check, 2) + "." + expected : text(check, 6);
        chk.dataSign = sha256("", sign);
        chk.idSign = sha256(chk.id, chk.dataSign);
        rro.checks.add(chk);
        rro.openShift = number(check, 5) != ZREPORT;
        return checkResponse(chk, OK, "");
    }

    /** The RRO whose fiscal number appears in the CheckRequest's rro_fn_sign (field 3). */
    private Map.Entry<String, Rro> rro(Map<Integer, Object> request) {
        String signed = ((ByteString) request.getOrDefault(3, ByteString.EMPTY)).toString(StandardCharsets.ISO_8859_1);
        return rros.entrySet().stream().filter(e -> signed.contains(e.getKey())).findFirst().orElse(null);
    }

    private synchronized byte[] lastChk(Map<Integer, Object> request) {
        Map.Entry<String, Rro> rro = rro(request);
        if (rro == null) return checkResponse(null, NOT_REGISTERED_RRO, "RRO is not registered");
        List<Chk> checks = rro.getValue().checks;
        return checks.isEmpty() ? checkResponse(null, ERROR_CHECK, "no checks") : checkResponse(checks.get(checks.size() - 1), OK, "");
    }

    /** The signer key's short name: the first 4 bytes of the last check's data sign in hex. */
    private static String lastSigner(Rro rro) {
        StringBuilder hex = new StringBuilder();
        if (!rro.checks.isEmpty())
            for (byte b : rro.checks.get(rro.checks.size() - 1).dataSign.substring(0, 4).toByteArray()) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    /** StatusResponse: open_shift 1, online 2, last_signer 3, status 4, error_message 5. */
    private synchronized byte[] statusRro(Map<Integer, Object> request) {
        Map.Entry<String, Rro> rro = rro(request);
        return write(out -> {
            if (rro == null) {
                out.writeEnum(4, NOT_REGISTERED_RRO);
                out.writeString(5, "RRO is not registered");
                return;
            }
            out.writeBool(1, rro.getValue().openShift);
            out.writeBool(2, true);
            out.writeString(3, lastSigner(rro.getValue()));
            out.writeEnum(4, OK);
        });
    }

    /** RroInfoResponse: status 1, status_rro 2, open_shift 3, online 4, last_signer 5, name 6, name_to 7, addr 8,
     *  offline_allowed 10, pn 12, tins 14, lnum 15, name_pay 16. */
    private synchronized byte[] infoRro(Map<Integer, Object> request) {
        Map.Entry<String, Rro> rro = rro(request);
        return write(out -> {
            if (rro == null) {
                out.writeEnum(1, NOT_REGISTERED_RRO);
                return;
            }
            String fn = rro.getKey();
            out.writeEnum(1, OK);
            out.writeInt32(2, 1);
            out.writeBool(3, rro.getValue().openShift);
            out.writeBool(4, true);
            out.writeString(5, lastSigner(rro.getValue()));
            out.writeString(6, "Test shop");
            out.writeString(7, "Till " + fn);
            out.writeString(8, "1 Test street");
            out.writeBool(10, true);
            out.writeString(12, "1234567890");
            out.writeString(14, "1234567890");
            out.writeInt32(15, rro.getValue().checks.size());
            out.writeString(16, "Test payer");
        });
    }

    /** Runs the stand-in on 127.0.0.1: port (default 2010) and registered fiscal numbers (default 4000000001) from the arguments. */
    public static void main(String[] args) throws Exception {
        RroServerStandIn standIn = new RroServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 2010,
                args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length) : new String[] {"4000000001"});
        System.out.println("RRO server stand-in (plaintext gRPC) listening on 127.0.0.1:" + standIn.getPort());
        standIn.server.awaitTermination();
    }
}
