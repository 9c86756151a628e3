package com.dornedor.rro.ws.chk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import io.grpc.ManagedChannel;
import io.grpc.okhttp.OkHttpChannelBuilder;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import rroserver.RroServerStandIn;

public class ChkIncomeServiceTest {
    private static final String FN = "4000000001";
    private final RroServerStandIn server = startServer();
    private final ManagedChannel channel = OkHttpChannelBuilder.forAddress("127.0.0.1", server.getPort()).usePlaintext().build();
    private final ChkIncomeServiceGrpc.ChkIncomeServiceBlockingStub stub =
            ChkIncomeServiceGrpc.newBlockingStub(channel).withDeadlineAfter(10, TimeUnit.SECONDS);
    private final CheckRequest request = CheckRequest.newBuilder().setRroFnSign(ByteString.copyFromUtf8("signed:" + FN)).build();

    private static RroServerStandIn startServer() {
        try {
            return new RroServerStandIn(0, FN);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void tearDown() {
        channel.shutdownNow();
        server.close();
    }

    private static Check check(String fn, int localNumber, Check.Type type) {
        return Check.newBuilder().setRroFn(fn).setDateTime(1700000000000L).setLocalNumber(localNumber)
                .setCheckType(type).setCheckSign(ByteString.copyFromUtf8("sign " + localNumber)).build();
    }

    @Test
    public void pingAnswersOk() {
        Check ping = Check.newBuilder().setCheckType(Check.Type.SERVICECHK).setLocalNumber(Integer.MAX_VALUE).build();
        assertEquals(StatusResponse.Status.OK, stub.ping(ping).getStatus());
    }

    @Test
    public void sentCheckComesBackAsTheLastCheck() {
        CheckResponse sent = stub.sendChk(check(FN, 1, Check.Type.CHK));
        assertEquals(StatusResponse.Status.OK, sent.getStatus());
        assertEquals(32, sent.getIdSign().size());
        CheckResponse last = stub.lastChk(request);
        assertEquals(sent.getId(), last.getId());
        assertEquals(sent.getIdSign(), last.getIdSign());
        assertEquals(sent.getDataSign(), last.getDataSign());
    }

    @Test
    public void sendChkV2KeepsTheOfflineId() {
        Check offline = check(FN, 1, Check.Type.CHK).toBuilder().setIdOffline("OFF-1").build();
        assertEquals("OFF-1", stub.sendChkV2(offline).getId());
    }

    @Test
    public void rejectedChecksCarryTheirStatusAndMessage() {
        CheckResponse unknown = stub.sendChk(check("999", 1, Check.Type.CHK));
        assertEquals(StatusResponse.Status.ERROR_NOT_REGISTERED_RRO, unknown.getStatus());
        assertEquals(-13, unknown.getStatusValue());
        CheckResponse skipped = stub.sendChk(check(FN, 2, Check.Type.CHK));
        assertEquals(StatusResponse.Status.ERROR_CHECK, skipped.getStatus());
        assertEquals("local number 1 expected", skipped.getErrorMessage());
        assertEquals(StatusResponse.Status.ERROR_CHECK, stub.lastChk(request).getStatus());
    }

    @Test
    public void statusRroFollowsTheShift() {
        stub.sendChk(check(FN, 1, Check.Type.CHK));
        StatusResponse open = stub.statusRro(request);
        assertEquals(StatusResponse.Status.OK, open.getStatus());
        assertTrue(open.getOpenShift() && open.getOnline());
        assertEquals(8, open.getLastSigner().length());
        stub.sendChk(check(FN, 2, Check.Type.ZREPORT));
        assertFalse(stub.statusRro(request).getOpenShift());
    }

    @Test
    public void infoRroDescribesTheRegisteredRro() {
        RroInfoResponse info = stub.infoRro(request);
        assertEquals(RroInfoResponse.Status.OK, info.getStatus());
        assertEquals("Till " + FN, info.getNameTo());
        assertEquals("1234567890", info.getPn());
        assertTrue(info.getOfflineAllowed());
    }
}
