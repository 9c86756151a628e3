// Stand-in for the debt-collection operations of the AppWS back end (getDebts, sendDebts,
// sendPaymentAdvice), which can't be had: a debts book per collector, kept in memory and served
// through SoapServer. Amounts are minor units. Payment advices lower amountDue and arrearsAmount by
// amountPaid; their events "New name", "New address", "New account number" and "New mobile number"
// change the debt. Inner responseCode "00" = done, "14" = unknown account, "30" = a required field
// missing, "0209" = session not known (when a session key is set).
package soapserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.ksoap2.serialization.SoapObject;

public class DebtsService {
    static final String[] FIELDS = {"merchantID", "laneID", "collectorID", "debtorName", "debtorAddress",
            "debtorAccountNumber", "debtorContactNumber", "amountDue", "instalmentAmount", "arrearsAmount"};

    /** collectorID|accountNumber → the debt's fields by element name. */
    public final Map<String, Map<String, String>> debts = new LinkedHashMap<String, Map<String, String>>();
    private final String sessionKey;
    private int references;

    /** sessionKey: the only session accepted; null accepts any. */
    public DebtsService(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public SoapServer register(SoapServer server) {
        return server
                .on("getDebts", (request, path) -> answer(request, "getDebtsRes", () -> getDebts(SoapServer.text(request, "request/request/getDebtsReq/collector/collectorID"))))
                .on("sendDebts", (request, path) -> answer(request, "sendDebtsRes", () -> sendDebts((SoapObject) SoapServer.get(request, "request/request/sendDebtsReq"))))
                .on("sendPaymentAdvice", (request, path) -> answer(request, "sendPaymentAdviceRes", () -> advice((SoapObject) SoapServer.get(request, "request/request/sendPaymentAdviceReq"))));
    }

    private synchronized SoapObject answer(SoapObject request, String resName, Supplier<SoapObject> operation) {
        String key = SoapServer.text(request, "request/request/userSessionDetails/sessionKey");
        SoapObject inner;
        if (SoapServer.text(request, "request/apiCredentials/apiId") == null || key == null
                || (sessionKey != null && !sessionKey.equals(key))) {
            inner = SoapServer.obj("responseCode", "0209", "responseDesc", "Session timed out");
        } else {
            SoapObject res = operation.get().addProperty("referenceID", "R" + (++references));
            inner = SoapServer.obj(resName, res, "responseCode", "-1", "responseDesc", "Success");
        }
        return SoapServer.obj("response", inner, "responseCode", "-1", "responseDesc", "Success");
    }

    private SoapObject getDebts(String collectorID) {
        if (collectorID == null) {
            return result("30", "collectorID missing", null);
        }
        SoapObject list = new SoapObject("", "getDebtsResFields");
        for (Map<String, String> debt : debts.values()) {
            if (collectorID.equals(debt.get("collectorID"))) {
                SoapObject d = new SoapObject("", "debt");
                for (String f : FIELDS) {
                    if (debt.get(f) != null) {
                        d.addProperty(f, debt.get(f));
                    }
                }
                list.addProperty("debt", d);
            }
        }
        return result("00", list.getPropertyCount() + " debts", null).addProperty("getDebtsResFields", list);
    }

    private SoapObject sendDebts(SoapObject req) {
        List<SoapObject> sent = SoapServer.all(req, "debt");
        for (SoapObject d : sent) {
            if (SoapServer.text(d, "collectorID") == null || SoapServer.text(d, "debtorAccountNumber") == null) {
                return result("30", "collectorID or debtorAccountNumber missing", req);
            }
        }
        for (SoapObject d : sent) {
            Map<String, String> debt = new LinkedHashMap<String, String>();
            for (String f : FIELDS) {
                debt.put(f, SoapServer.text(d, f));
            }
            debts.put(debt.get("collectorID") + "|" + debt.get("debtorAccountNumber"), debt);
        }
        return result("00", sent.size() + " debts stored", req);
    }

    private SoapObject advice(SoapObject req) {
        String paid = SoapServer.text(req, "amountPaid");
        if (paid == null) {
            return result("30", "amountPaid missing", req);
        }
        Map<String, String> debt = debts.remove(SoapServer.text(req, "collectorID") + "|" + SoapServer.text(req, "accountNumber"));
        if (debt == null) {
            return result("14", "Unknown account", req);
        }
        long amount = Long.parseLong(paid);
        for (String f : new String[]{"amountDue", "arrearsAmount"}) {
            if (debt.get(f) != null) {
                debt.put(f, String.valueOf(Math.max(0, Long.parseLong(debt.get(f)) - amount)));
            }
        }
        for (SoapObject event : SoapServer.all(req, "event")) {
            String field = fieldOf(SoapServer.text(event, "eventType"));
            if (field != null) {
                debt.put(field, SoapServer.text(event, "eventValue"));
            }
        }
        debts.put(debt.get("collectorID") + "|" + debt.get("debtorAccountNumber"), debt);
        return result("00", amount > 0 ? "Payment recorded" : "Details updated", req);
    }

    private static String fieldOf(String eventType) {
        if ("New name".equals(eventType)) return "debtorName";
        if ("New address".equals(eventType)) return "debtorAddress";
        if ("New account number".equals(eventType)) return "debtorAccountNumber";
        if ("New mobile number".equals(eventType)) return "debtorContactNumber";
        return null;
    }

    /** A *Res element: code, message and the echoed lane, merchant, alternate id, date and time. */
    private static SoapObject result(String code, String message, SoapObject req) {
        SoapObject res = SoapServer.obj("responseCode", code, "responseMessage", message);
        for (String echo : new String[]{"merchantID", "laneID", "alternateID", "localDate", "localTime", "echoData"}) {
            if (req != null && SoapServer.text(req, echo) != null) {
                res.addProperty(echo, SoapServer.text(req, echo));
            }
        }
        return res;
    }
}
