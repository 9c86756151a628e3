/*
 * Names a jdeferred ProgressCallback that receives FirmwareUpdateProcessor.FirmwareUpdateProgress
 * values while the promise is pending.
 */
package com.belrirex.sdk.callbacks;

import com.belrirex.sdk.edge.processors.FirmwareUpdateProcessor;
import org.jdeferred.ProgressCallback;

public interface GetFirmwareBlobProgressCallback extends ProgressCallback<FirmwareUpdateProcessor.FirmwareUpdateProgress> {
}
