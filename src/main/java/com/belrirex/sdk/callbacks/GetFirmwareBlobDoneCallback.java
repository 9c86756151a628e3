/*
 * Names a jdeferred DoneCallback that receives the FirmwareUpdateProcessor.FirmwareUpdateResponse
 * when the promise resolves.
 */
package com.belrirex.sdk.callbacks;

import com.belrirex.sdk.edge.processors.FirmwareUpdateProcessor;
import org.jdeferred.DoneCallback;

public interface GetFirmwareBlobDoneCallback extends DoneCallback<FirmwareUpdateProcessor.FirmwareUpdateResponse> {
}
