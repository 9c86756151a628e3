package ua.tallerex.dio.minipos;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
