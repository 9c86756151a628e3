// Stand-in for the Datecs SDK's com.datecs.card.FinancialCard (vendor SDK, not served): parses magnetic
// track 1 ("%B<PAN>^<NAME>^<YYMM><SVC>…?") or track 2 (";<PAN>=<YYMM><SVC>…?") data.
package com.datecs.card;

public class FinancialCard {
    private String number = "", serviceCode = "";

    public FinancialCard(String track) {
        String t = track.trim();
        if (t.startsWith("%")) t = t.substring(1);
        if (t.startsWith(";")) t = t.substring(1);
        int sep;
        String rest;
        if (t.startsWith("B") && t.indexOf('^') > 0) {
            sep = t.indexOf('^');
            number = t.substring(1, sep);
            int second = t.indexOf('^', sep + 1);
            rest = second < 0 ? "" : t.substring(second + 1);
        } else {
            sep = t.indexOf('=');
            if (sep < 0) sep = t.indexOf('D');
            number = sep < 0 ? t : t.substring(0, sep);
            rest = sep < 0 ? "" : t.substring(sep + 1);
        }
        if (rest.length() >= 7) serviceCode = rest.substring(4, 7);
    }

    public String getNumber() { return number; }
    public String getServiceCode() { return serviceCode; }
}
