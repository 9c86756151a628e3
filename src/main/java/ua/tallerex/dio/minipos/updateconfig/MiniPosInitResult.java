/*
 * Bundles the pinpad's info with the update state found during init, as fixed values set once in
 * the constructor.
 */
package ua.tallerex.dio.minipos.updateconfig;

import ua.tallerex.dio.minipos.pinpad.PinpadInfo;

/** The pinpad after init, with the state of its updates. */
public class MiniPosInitResult {
    private final PinpadInfo pinpadInfo;
    /**
     * Boxed Booleans can be null as a third state beside true and false, whereas
     * downloadsFileExists is a plain boolean and always has a value.
     */
    private final Boolean exitsUpdates;
    private final Boolean fullDownloadsCompleted;
    private final boolean downloadsFileExists;

    public MiniPosInitResult(PinpadInfo pinpadInfo, Boolean exitsUpdates, Boolean fullDownloadsCompleted, boolean downloadsFileExists) {
        this.pinpadInfo = pinpadInfo;
        this.exitsUpdates = exitsUpdates;
        this.fullDownloadsCompleted = fullDownloadsCompleted;
        this.downloadsFileExists = downloadsFileExists;
    }

    public PinpadInfo getPinpadInfo() { return pinpadInfo; }
    public Boolean isExitsUpdates() { return exitsUpdates; }
    public Boolean isFullDownloadsCompleted() { return fullDownloadsCompleted; }
    public boolean isDownloadsFileExists() { return downloadsFileExists; }
}
