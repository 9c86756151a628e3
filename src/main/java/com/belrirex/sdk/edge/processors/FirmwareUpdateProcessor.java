/*
 * Drives a firmware update over the audio interface as a request–reply sequence. getFirmwareBlob
 * fetches an image through the SOAP layer, splits it into a header and 288-byte blocks, and sends
 * command 51. Each device reply arrives in onPacketSuccess and is matched against currentCommand.
 * Its handler then sends the next command: 52 for each middle block, then 53 with the last block.
 * Shared fields hold the blocks, the count of acknowledged blocks and the deferred, whose promise
 * receives progress notifications, a rejection on any failure, or a resolution after completion.
 */
package com.belrirex.sdk.edge.processors;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.belrirex.api.AAdapterMessage;
import com.belrirex.api.eMergeApiRequest;
import com.belrirex.sdk.audio_interface.EMAudioInterfaceManager;
import com.belrirex.sdk.audio_interface.EMAudioInterfaceProcessor;
import com.belrirex.sdk.entry.Device;
import com.belrirex.sdk.helper.ErrorHelper;
import com.belrirex.sdk.helper.LoggerHelper;
import com.belrirex.sdk.helper.TransactionHelper;
import com.belrirex.sdk.soap.SoapSDKBase;
import com.belrirex.sdk.soap.calls.GetFirmwareBlob;

import java.util.Arrays;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class FirmwareUpdateProcessor extends EMAudioInterfaceProcessor {
    Handler handler;
    private EMAudioInterfaceManager interfaceManager;
    private static final String CONTEXT_NAME = "[FirmwareUpdateProcessor]";
    private byte[] CF01data;
    /**
     * Middle firmware blocks of 288 bytes each, sent one per command 52 in index order; the final
     * block is kept separately in CF03data.
     */
    private byte[][] CF02data;
    private byte[] CF03data;
    /**
     * Number of command-52 blocks acknowledged with status 00; it is also the index of the next
     * block to send.
     */
    private Integer CF02progress = 0;
    /**
     * Command ID of the last request sent; replies in onPacketSuccess are dispatched only when
     * their Command ID equals it.
     */
    private String currentCommand;

    /**
     * Source of the promise for the current run. It is notified with FirmwareUpdateProgress,
     * rejected or resolved with FirmwareUpdateResponse, and replaced at the start of each
     * getFirmwareBlob call.
     */
    private Deferred firmDeferred;

    long packetTime;
    /**
     * Last whole percentage reported, so a notification goes out only when the value changes.
     */
    int progPercentage;

    public FirmwareUpdateProcessor(EMAudioInterfaceManager interfaceManager) {
        super(interfaceManager);

        this.interfaceManager = interfaceManager;
        firmDeferred = new DeferredObject();
    }

    @Override
    public void onSessionOpenTimeout() {
        LoggerHelper.logWarn(CONTEXT_NAME, "Adapter Comms connection open timeout.");
        try {
            // Retries by opening a new session with an empty Bundle.
            interfaceManager.openSession(new Bundle());
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onConnectionTimeout() {
        LoggerHelper.logWarn(CONTEXT_NAME, "Adapter Comms connection timeout.");
        try {
            interfaceManager.openSession(new Bundle());
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onConnectionLost() {
        LoggerHelper.logWarn(CONTEXT_NAME, "Adapter Comms connection lost.");
        super.onConnectionLost();
    }

    @Override
    public void onPacketSuccess(Object data) {
        // Expects the interface to deliver a byte array.
        byte[] receivedData = (byte[])data;

        int iRet = 1;
        // receiving response in proprietary format
        AAdapterMessage message = AAdapterMessage.getResponseMessage(receivedData,0,receivedData.length);
        try {
            // A thrown exception is treated like a non-positive result, so the packet is ignored.
            iRet = message.unpack(receivedData,0,receivedData.length);
        }catch(Exception e)
        {
            iRet = -1;

        }
        if(iRet>0)
        {
            String cmd = message.getField("Command ID");
            try
            {
                // If cmd is null, calling equals throws and the method returns, so the checks
                // below only see a non-null cmd.
                Boolean cmdMatches = !cmd.equals(null) && cmd.equals(currentCommand);
            } catch (Exception e){
                return;
            }
            // A reply whose Command ID differs from currentCommand is only logged and never
            // dispatched to a handler.
            if(!(cmd!=null) || !cmd.equals(currentCommand)) {
                LoggerHelper.logWarn(CONTEXT_NAME, "Received " + cmd + " but expected " + currentCommand);
                if ("01".equals(currentCommand))
                    return;
            }
            else {
                LoggerHelper.logInfo(CONTEXT_NAME, "Processing " + cmd);
                // Routes each reply to the handler for the step that sent it: 51 initiate, 52
                // block, 53 completion.
                if ("51".equals(cmd)) {
                    handleFirmwareUpdateInitiate(message);
                } else if ("52".equals(cmd)) {
                    handleSendUpdatePacket(message);
                } else if ("53".equals(cmd)) {
                    handledoUpdateCompletion(message);
                }
            }

        }
    }

    /**
     * Starts an update by resetting the deferred and the counters, then fetching the blob. Once
     * the blob arrives, it is split and command 51 is sent. The returned promise carries
     * everything after that.
     */
    public Promise getFirmwareBlob(String params){
        firmDeferred = new DeferredObject();
        CF02progress = 0;
        progPercentage = 0;
        SoapSDKBase.GetFirmwareBlob(params).done(new DoneCallback<GetFirmwareBlob.firmwareUpdateResponse>() {
            @Override
            public void onDone(GetFirmwareBlob.firmwareUpdateResponse fwResponse) {
                byte[] data = fwResponse.blob;
                if(data != null && data.length>0) {
                    // the first two bytes hold the length of the CF01 header block
                    int fileLength = data.length >= 2 ? ((data[0] & 0xff) << 8 | data[1] & 0xff) : 0;
                    // the header block must be followed by at least one 288 byte firmware block
                    if (data.length < 2 || data.length - 2 - fileLength < 288) {
                        FirmwareUpdateResponse response = new FirmwareUpdateResponse(Device.DeviceResponse.FAIL);
                        response.setResponse("-11", "Incorrect file length");
                        firmDeferred.reject(response);
                        return;
                    }
                    // Copies the header after the two length bytes; everything from fileLength + 2
                    // to the end is the firmware image.
                    byte[] CF01data = Arrays.copyOfRange(data, 2, fileLength + 2);
                    byte[] fw = Arrays.copyOfRange(data, fileLength + 2, data.length);
                    // firmware is sent in blocks of 288 bytes
                    float numBlocks = (float) fw.length / 288;
                    // Example: an 864-byte image gives numBlocks 3.0, so two blocks go into
                    // CF02data and the third becomes CF03data. The array is sized before the
                    // divisibility check below.
                    CF02data = new byte[(int) numBlocks - 1][288];
                    CF03data = new byte[288];
                    // Only an image that is an exact multiple of 288 bytes is accepted; for
                    // example, 900 bytes gives 3.125 and is rejected with -11.
                    if (numBlocks - Math.floor(numBlocks) == 0) {
                        try {
                            for (int i = 0; i < numBlocks - 1; i++)
                                CF02data[i] = Arrays.copyOfRange(fw, i * 288, (i + 1) * 288);
                            // The last 288 bytes become the block sent with command 53.
                            CF03data = Arrays.copyOfRange(fw, (int)((numBlocks - 1) * 288), (int)(numBlocks * 288));
                        }
                        catch (Exception e){
                            FirmwareUpdateResponse response = new FirmwareUpdateResponse(Device.DeviceResponse.FAIL);
                            response.setResponse("-10", ErrorHelper.err_firmware_generic);
                            firmDeferred.reject(response);
                        }
                        FirmwareUpdateInitiate(CF01data);
                    }
                    else{
                        FirmwareUpdateResponse response = new FirmwareUpdateResponse(Device.DeviceResponse.FAIL);
                        response.setResponse("-11", "Incorrect file length");
                        firmDeferred.reject(response);
                    }
                } else {
                    // An empty or null blob rejects with -10, the same code used when the SOAP
                    // call itself fails.
                    FirmwareUpdateResponse response = new FirmwareUpdateResponse(Device.DeviceResponse.FAIL);
                    response.setResponse("-10", ErrorHelper.err_firmware_generic);
                    firmDeferred.reject(response);
                }
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                FirmwareUpdateResponse response = new FirmwareUpdateResponse(Device.DeviceResponse.FAIL);
                response.setResponse("-10", ErrorHelper.err_firmware_generic);
                firmDeferred.reject(response);
            }
        });
        // Callers receive progress notifications and the final result through this promise.
        return firmDeferred.promise();
    }

    /**
     * Sends the header block as command 51. currentCommand is set before the packet goes out so
     * that the reply can be matched.
     */
    private void FirmwareUpdateInitiate(byte[] CF01data){
        Log.i("rc", "FirmwareUpdateInitiate");
        LoggerHelper.logInfo(CONTEXT_NAME, "=====Firmware Update Initiate=====");
        eMergeApiRequest message = new eMergeApiRequest();
        currentCommand = "51";
        message.setField("Command ID", "51");
        message.setRawField("Data Block", CF01data);
        byte[] packet = message.pack();

        LoggerHelper.logInfo(CONTEXT_NAME,  TransactionHelper.convertToHex(packet));
        Log.i("rc", "sending packet");

        interfaceManager.sendPacket(packet);
    }

    private void handleFirmwareUpdateInitiate(AAdapterMessage message){
        String reasonCode = message.getField("Status Code");
        // Status 00 starts the block transfer, or goes straight to completion when the image held
        // a single block. 28 rejects with the low-battery message, and any other status rejects
        // with that code.
        if(reasonCode.equals("00")){
            if (CF02data.length > 0)
                doSendUpdatePacket(0);
            else
                doUpdateCompletion();
            // Percentage -1 marks the start, before any block has been acknowledged.
            FirmwareUpdateProgress progress = new FirmwareUpdateProgress(-1, "Update Started");
            firmDeferred.notify(progress);
        }
        else if(reasonCode.equals("28")){
            FirmwareUpdateResponse response = new FirmwareUpdateResponse(Device.DeviceResponse.FAIL);
            response.setResponse(reasonCode, ErrorHelper.err_28_firmware_bat_low);
            firmDeferred.reject(response);
        }
        else {
            FirmwareUpdateResponse response = new FirmwareUpdateResponse(Device.DeviceResponse.FAIL);
            response.setResponse(reasonCode, "Bad things happened");
            firmDeferred.reject(response);

        }
    }

    /**
     * Sends CF02data[blockIndex] as command 52 with the total count and a 1-based block number;
     * for example, index 0 of 2 goes out as block 1 of 2.
     */
    private void doSendUpdatePacket(int blockIndex){
        byte[] dataBlock = CF02data[blockIndex];
        eMergeApiRequest message = new eMergeApiRequest();
        currentCommand = "52";
        message.setField("Command ID", "52");
        message.setField("Total Blocks", String.valueOf(CF02data.length));
        message.setField("Block Number", String.valueOf(blockIndex + 1));
        message.setRawField("Update Block", dataBlock);
        byte[] packet = message.pack();

        LoggerHelper.logInfo(CONTEXT_NAME,  "=====Sending Packet " + (blockIndex + 1) + " of " + CF02data.length + " =====");

        interfaceManager.sendPacket(packet);
    }

    private void handleSendUpdatePacket(AAdapterMessage message){
        if(message.getField("Status Code").equals("00"))
        {
            CF02progress++;
            // Example: with 2 blocks, the first acknowledgement gives 1 * 100 / 2 = 50 and the
            // second gives 100. With 3 blocks, truncation gives 33, 66 and then 100.
            int percentageProgress = (int)(((float)CF02progress * 100f )/(float)CF02data.length);
            if(progPercentage != percentageProgress)
            {
                progPercentage = percentageProgress;
                LoggerHelper.logInfo("prog logged", String.valueOf(percentageProgress));
                FirmwareUpdateProgress progress = new FirmwareUpdateProgress(progPercentage, "Update in progress");
                firmDeferred.notify(progress);
            }
            // Because CF02progress is also the next index, blocks go out strictly one per
            // acknowledgement, and command 53 follows the last one.
            if (CF02progress < CF02data.length) {
                doSendUpdatePacket(CF02progress);
            } else {
                LoggerHelper.logInfo(CONTEXT_NAME, "CF03!! WOOOO");
                doUpdateCompletion();
            }

        }else{
            // Any status other than 00 rejects the whole update with that code; no block is sent
            // again.
            LoggerHelper.logInfo(CONTEXT_NAME, "packet failed maybe retransmit?");
            FirmwareUpdateResponse response = new FirmwareUpdateResponse(Device.DeviceResponse.FAIL);
            response.setResponse(message.getField("Status Code"), ErrorHelper.err_firmware_generic);
            firmDeferred.reject(response);
            return;
        }
    }

    /**
     * Sends the final 288-byte block as command 53, then waits for its reply in
     * handledoUpdateCompletion.
     */
    private void doUpdateCompletion(){
        LoggerHelper.logInfo(CONTEXT_NAME, "=====Update Completion=====");

        byte[] dataBlock = CF03data;
        eMergeApiRequest message = new eMergeApiRequest();
        currentCommand = "53";
        message.setField("Command ID", "53");
        message.setRawField("Update Block", dataBlock);
        byte[] packet = message.pack();
        interfaceManager.sendPacket(packet);
    }

    private void handledoUpdateCompletion(AAdapterMessage message){
        String reasonCode = message.getField("Status Code");
        // On 00, the session is closed and the interface is handed back to a plain
        // EMAudioInterfaceProcessor, so later packets no longer reach this class. Listeners are
        // then notified with 100% and the complete type.
        if((reasonCode).equals("00")){
            LoggerHelper.logInfo(CONTEXT_NAME, "CF03 Complete!! WOOOO");
            if(interfaceManager != null)
                interfaceManager.closeSession();
            interfaceManager.setCurrentProcessor(new EMAudioInterfaceProcessor(interfaceManager));
            CF02progress = 0;
            FirmwareUpdateProgress progress = new FirmwareUpdateProgress(100, "Resetting device please wait...", FirmwareUpdateProgress.complete);
            firmDeferred.notify(progress);

            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one.
            handler = new Handler();
            // The promise resolves only 25000 ms after the final notification, while the device
            // resets as the progress message says.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FirmwareUpdateResponse response = new FirmwareUpdateResponse(Device.DeviceResponse.SUCCESS);
                    response.setResponse("00", "Update complete!");
                    firmDeferred.resolve(response);
                }
            }, 25000);
        }else{
            LoggerHelper.logInfo(CONTEXT_NAME, "packet failed maybe retransmit?");
            FirmwareUpdateResponse response = new FirmwareUpdateResponse(Device.DeviceResponse.FAIL);
            response.setResponse(reasonCode, ErrorHelper.err_firmware_generic);
            firmDeferred.reject(response);

        }
    }

    /**
     * Payload passed to the promise's notify. type is notice (0) by default and complete (1) for
     * the final 100% step, and a percentage of -1 marks the start.
     */
    public static class FirmwareUpdateProgress {
        public static int notice = 0;
        public static int complete = 1;
        public String message;
        public int percentage;
        public int type;

        public FirmwareUpdateProgress(){
        }

        public FirmwareUpdateProgress(int percentage, String message){
            this.message = message;
            this.percentage = percentage;
            type = notice;
        }

        public FirmwareUpdateProgress(int percentage, String message, int type){
            this.message = message;
            this.percentage = percentage;
            this.type = type;
        }

    }

    /**
     * Value the promise is resolved or rejected with; responseCode is the device status code or a
     * local code such as -10 or -11.
     */
    public static class FirmwareUpdateResponse {
        public Device.DeviceResponse status;
        public String responseCode;
        public String responseDescription;

        public FirmwareUpdateResponse(Device.DeviceResponse status){
            this.status = status;
        }

        public void setResponse(String code, String description){
            responseCode = code;
            responseDescription = description;
        }

        @Override
        public String toString() {
            // SUCCESS shows the description alone, falling back to "Success"; failures show "code:
            // description".
            if(status == Device.DeviceResponse.SUCCESS)
            {
                if(responseDescription != null)
                    return responseDescription;
                return "Success";
            }
            return responseCode + ": " + responseDescription;
        }
    }
}
