/*
 * Builds usage-statistics messages for one Firebase app and one logging mode, and hands each
 * finished message to an injected sink on a background executor. Loggers come from the component
 * registered in zzaxv. Its factory object is asked for a mode, and create turns that integer key
 * into a new logger. Every message carries the app's package name, project, sender and API-key
 * values, the device locale list and a library version. A message is sent only when zzfg allows
 * the current mode. The throttled entry point lets a given event through at most once per 30
 * seconds.
 */
package com.google.firebase.ml.common.internal;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.google.android.gms.common.internal.GmsLogger;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_ml.zzmj;
import com.google.android.gms.internal.firebase_ml.zzmy;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class zzm {
    private static final GmsLogger zzawo = new GmsLogger("MlStatsLogger", "");
    private static boolean zzaxs = false;
    private static boolean zzaxt = false;
    /**
     * Locale list shared by all instances; zzmu fills it on first use and then returns the same
     * list.
     */
    private static List<String> zzaxg;
    /**
     * Registers the factory with the component system. It requires the FirebaseApp and a zzb sink,
     * and passes both into every logger it creates.
     */
    public static final Component<?> zzaxv = Component.builder(zza.class).add(Dependency.required(FirebaseApp.class)).add(Dependency.required(zzb.class)).factory(container -> new zza(container.get(FirebaseApp.class), container.get(zzb.class))).build();
    /**
     * Time, in elapsed-realtime milliseconds, at which each event last passed the throttle; only
     * the throttled zza reads and writes it.
     */
    private final Map<zzmy, Long> zzaxq = new HashMap();
    private final Map<zzmy, Object> zzaxr = new HashMap();
    private final int zzaxu;
    private final String zzaxj;
    private final String zzaxk;
    private final String zzaxl;
    private final String zzaxh;
    private final String zzaxi;
    private final zzb zzaxm;
    private final zzy zzaxn;
    private final Task<String> zzaxo;
    private final Task<String> zzaxp;

    private zzm(FirebaseApp firebaseApp, int mode, zzb eventSink) {
        this.zzaxu = mode;
        String projectId = firebaseApp.getOptions().getProjectId();
        // Missing option values become empty strings, so these three fields are never null.
        this.zzaxj = projectId == null ? "" : projectId;
        String gcmSenderId = firebaseApp.getOptions().getGcmSenderId();
        this.zzaxk = gcmSenderId == null ? "" : gcmSenderId;
        String apiKey = firebaseApp.getOptions().getApiKey();
        this.zzaxl = apiKey == null ? "" : apiKey;
        Context applicationContext = firebaseApp.getApplicationContext();
        this.zzaxh = applicationContext.getPackageName();
        this.zzaxi = com.google.firebase.ml.common.internal.zza.zza(applicationContext);
        this.zzaxm = eventSink;
        this.zzaxn = zzy.zzc(firebaseApp);
        // Both tasks start at construction; zza uses the version result only if that task has
        // already succeeded when a message is built.
        this.zzaxo = zze.zzms().zza(() -> zzc.zzmq().getVersion("firebase-ml-common"));
        this.zzaxp = zze.zzms().zza(() -> zzaxn.zzne());
    }

    public static zzm zza(FirebaseApp firebaseApp, int loggingMode) {
        Preconditions.checkNotNull(firebaseApp);
        // Asks the registered zza factory for the logger of this mode; its create builds a zzm
        // from an Integer key.
        return firebaseApp.get(zza.class).get(loggingMode);
    }

    public final void zza(zzmj.zzaa.zza builder, zzmy event) {
        // All building and sending runs on the executor from zze.zzmr(), so the caller returns at
        // once and the mode is checked when the task runs.
        zze.zzmr().execute(() -> {
            String version;
            if (!zzfg()) {
                zzawo.d("MlStatsLogger", "Logging is disabled.");
                return;
            }
            String option = builder.zzks().zzml();
            // An option of "NA" or an empty option is written as "NA"; any other option, for
            // example "fast", is copied unchanged.
            zzmj.zzau.zza infoBuilder = zzmj.zzau.zzmm().zzbm(this.zzaxh).zzbn(this.zzaxi).zzbo(this.zzaxj).zzbr(this.zzaxk).zzbs(this.zzaxl).zzbq(("NA".equals(option) || "".equals(option)) ? "NA" : option).zzx(zzmu());
            // If the task is still running or has failed, the version is looked up synchronously
            // on this executor thread instead of waiting for it.
            if (this.zzaxo.isSuccessful()) {
                version = this.zzaxo.getResult();
            } else {
                version = zzc.zzmq().getVersion("firebase-ml-common");
            }
            infoBuilder = infoBuilder.zzbp(version);
            builder.zzb(event).zzb(infoBuilder);
            zzmj.zzaa message = builder.zzss();
            this.zzaxm.zza(message);
        });
    }

    public final void zza(zzu eventFactory, zzmy event) {
        boolean shouldLog = false;
        long millis = SystemClock.elapsedRealtime();
        // The window is strictly greater than 30,000 ms. Logged at 10,000: a call at 40,000 (gap
        // 30,000) is dropped, one at 40,001 passes. An event never seen before always passes when
        // zzfg allows.
        if (zzfg() && (zzaxq.get(event) == null || millis - zzaxq.get(event).longValue() > TimeUnit.SECONDS.toMillis(30))) {
            shouldLog = true;
        }
        if (shouldLog) {
            // The time is stored before the message is queued, so a repeat call inside the window
            // is dropped even if the first message has not been sent yet.
            zzaxq.put(event, Long.valueOf(millis));
            zza(eventFactory.zzmx(), event);
        }
    }

    public final <K> void zza(K result, long startTimeMs, zzmy event, zzs<K> extensionFactory) {
        // Only evaluates the logging switch; nothing is logged here.
        zzfg();
    }

    private final boolean zzfg() {
        // Modes 1 and 2 defer to zzy flags; modes 3 to 5 always log; any other mode, such as 0,
        // never logs.
        switch (this.zzaxu) {
            case 1:
                return this.zzaxn.zznb();
            case 2:
                return this.zzaxn.zznc();
            case 3:
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    /**
     * Synchronized and static, so the list is built once even when several executor tasks ask at
     * the same moment; with no system locales the cached list is empty.
     */
    private static synchronized List<String> zzmu() {
        if (zzaxg != null) {
            return zzaxg;
        }
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        zzaxg = new ArrayList(locales.size());
        for (int i = 0; i < locales.size(); i++) {
            zzaxg.add(com.google.firebase.ml.common.internal.zza.zza(locales.get(i)));
        }
        return zzaxg;
    }

    public static class zza extends zzd {
        private final FirebaseApp firebaseApp;
        private final zzb zzaxm;

        private zza(FirebaseApp firebaseApp, zzb eventSink) {
            this.firebaseApp = firebaseApp;
            this.zzaxm = eventSink;
        }

        @Override
        protected final Object create(Object key) {
            // The key must be an Integer; any other key type fails with ClassCastException.
            Integer mode = (Integer) key;
            return new zzm(firebaseApp, mode, zzaxm);
        }
    }

    /**
     * Receives each finished message from zza on the executor thread.
     */
    public interface zzb {
        void zza(zzmj.zzaa message);
    }
}
