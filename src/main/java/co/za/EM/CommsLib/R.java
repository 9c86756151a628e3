package co.za.EM.CommsLib;

public final class R {
    private R() {
    }
}
