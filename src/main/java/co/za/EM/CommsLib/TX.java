/*
 * Turns byte messages into 16-bit mono PCM audio and plays it out of the wired headset jack,
 * either streamed through AudioTrack or written as a WAV file and played by MediaPlayer. The
 * constructor loads settings into static fields and precomputes four one-bit waveforms. TX_Init
 * must then succeed before sendMessage or sendHandshake, because it picks the buffer size, creates
 * the first track or the cache file paths, and saves the stream volume that releaseATresources
 * later restores. Each send builds the whole sample buffer in TX_buffer_data_LE before playing it:
 * header clock periods, then a 10-bit frame per byte, then trail clock periods. Configuration and
 * waveforms are static, so constructing another instance replaces them for every instance.
 */
package co.za.EM.CommsLib;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

class TX {
    private static final String TAG = "TX";
    private Context context;
    private AudioTrack audioTrack;
    /**
     * Sample rate the track was created with in TX_Init, reused each time a send recreates the
     * track.
     */
    private int aT_SampleRate;
    /**
     * Byte size of one transmit buffer: the larger of the configured and platform minimum sizes in
     * streaming mode, the configured size in WAV mode; every length limit and the handshake buffer
     * size come from it.
     */
    private int usedTxBufferSize;

    private File tempWavFile;
    private File handshakeWav;
    private MediaPlayer mediaPlayer;
    /**
     * True when no MediaPlayer playback is pending; written from the completion callback and
     * polled by the send loops, hence volatile.
     */
    private volatile boolean mp_done;
    /**
     * Negative codes, so callers can tell them apart from the positive buffer size TX_Init returns
     * on success.
     */
    private final static int TX_BUFSIZE_ERROR = -2;
    private final static int AUDIOTRACK_UNINITIALISED = -3;
    public final int ADAPTER_NOT_DETECTED = -5;
    // Transmit parameters:
    private static int TxVolume, TxSampleRate, TxSamplesPerBit,TX_FlushLength, TxHeaderBits, TxTrailBits, TxBufferSize;
    private static boolean TxFlushEnabled, TxByWavEnabled;
    /**
     * Little-endian 16-bit samples of the most recently built message or handshake, replaced on
     * each send.
     */
    private static byte[] TX_buffer_data_LE;
    /**
     * The HIGH bytes form the sample 32767 in little-endian order; the LOW bytes form -32768.
     */
    private final static byte[] TX_HIGH_BIT = {-1, 127};
    private final static byte[] TX_LOW_BIT = {0, -128};
/**
 * Music stream volume captured by TX_Init and restored by releaseATresources; being static, the
 * latest capture wins across instances.
 */
private static int saveVolume;

    public TX(Context _ctx, Bundle settings) {

        context = _ctx;
        // Must run before the allocation below, since each waveform holds one bit period of
        // TxSamplesPerBit two-byte samples.
        loadConfig(settings);

        // Load the waveform generators
        bitWaveForms = new byte[4][2 * TxSamplesPerBit];
        GenerateWaveForms();
   }

    private void loadConfig(Bundle settings) {

        // Missing keys fall back to CommsDriverConfig defaults; both flags default to false, which
        // selects AudioTrack streaming without a trailing flush.
        TxVolume = settings.getInt("TxVolumeInt", CommsDriverConfig.TX_VOLUME_INT_DEFAULT);
        TxSampleRate = settings.getInt("TxSampleRateInt", CommsDriverConfig.TX_SAMPLE_RATE_INT_DEFAULT);
        TxSamplesPerBit = settings.getInt("TxSamplesPerBitInt", CommsDriverConfig.TX_SAMPLES_PER_BIT_INT_DEFAULT);
        TxHeaderBits = settings.getInt("TxHeaderBitsInt", CommsDriverConfig.TX_HEADER_BITS_INT_DEFAULT);
        TxTrailBits = settings.getInt("TxTrailBitsInt", CommsDriverConfig.TX_TRAIL_BITS_INT_DEFAULT);
        TxBufferSize = settings.getInt("TxBufferSizeInt", CommsDriverConfig.TX_BUFFER_SIZE_INT_DEFAULT);
        TxFlushEnabled = settings.getBoolean("TxFlushEnabledBool", false);
        TX_FlushLength = settings.getInt("TxFlushLengthInt", CommsDriverConfig.TX_FLUSH_LENGTH_INT_DEFAULT);
        TxByWavEnabled = settings.getBoolean("TxWavEnabledBool", false);

        LoggerHelper.logCommsInfo("info", "===================== TX loadConfig ======================" +
                "\n TX.TxVolume: " + TxVolume +
                "\n TX.TxSampleRate:" + TxSampleRate +
                "\n TX.TxSamplesPerBit: " + TxSamplesPerBit +
                "\n TX.TxHeaderBits:" + TxHeaderBits +
                "\n TX.TxTrailBits: " + TxTrailBits +
                "\n TX.TxBufferSize:" + TxBufferSize +
                "\n TX.TxFlushEnabled: " + TxFlushEnabled +
                "\n TX.TX_FlushLength:" + TX_FlushLength +
                "\n TX.TxByWavEnabled: " + TxByWavEnabled +
                "\n=========================================================");
    }

    public int TX_Init() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Leaves volume and audio objects untouched when nothing is plugged in.
        if(!am.isWiredHeadsetOn()) return ADAPTER_NOT_DETECTED;

        saveVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Volume is only ever raised. In auto mode the target is the default percentage of the
        // maximum, otherwise TxVolume, and it is applied only when above the current level. For
        // example, with a maximum of 15 and a percentage of 0.5 the target is 7, so a current
        // volume of 10 stays.
        if (TxVolume == CommsDriverConfig.TX_VOLUME_INT_DEFAULT){
            //default for auto = 50% max volume
            if((int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * CommsDriverConfig.TX_VOLUME_DEFAULT_PERCENTAGE) > saveVolume) am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * CommsDriverConfig.TX_VOLUME_DEFAULT_PERCENTAGE), 0);
        }
        else {
            if (TxVolume > saveVolume) am.setStreamVolume(AudioManager.STREAM_MUSIC, TxVolume, 0);
        }

        if(!TxByWavEnabled) {
            int minBufferSize = AudioTrack.getMinBufferSize(TxSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // A non-positive value is an error code from getMinBufferSize and is passed straight
            // back to the caller.
            if (minBufferSize <= 0) return minBufferSize;

            if (TxBufferSize > minBufferSize)
                usedTxBufferSize = TxBufferSize;
            else
                usedTxBufferSize = minBufferSize;

            aT_SampleRate = TxSampleRate;
            try {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, aT_SampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, usedTxBufferSize, AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                Log.e("TX", "TX_Init: new aT - Illegal Argument Exception: " + e.getMessage());
                return TX_BUFSIZE_ERROR;
            }
            // The constructor can return without throwing yet leave the track unusable, so the
            // state is checked separately.
            if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) return AUDIOTRACK_UNINITIALISED;

        }
        else {
            // No AudioTrack is created in WAV mode; only the configured size bounds message
            // length.
            usedTxBufferSize = TxBufferSize;
            File cacheDir = context.getCacheDir();
            tempWavFile = new File(cacheDir + "/tmp.wav");
            handshakeWav = new File(cacheDir + "/handshake.wav");
            // Starts true so the first WAV send does not wait for a playback that never began.
            mp_done = true;
        }
        return usedTxBufferSize;
    }

    public int getMaxTxPacketLen(){
        // Bytes that fit in the buffer after header and trail bits, at 10 bits per byte, less 6
        return (((usedTxBufferSize / (TxSamplesPerBit * 2)) - TxHeaderBits - TxTrailBits) / 10) - 6;
    }

    public int sendMessage(byte[] pData) {

        int result;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(!am.isWiredHeadsetOn()) return -1;//no adapter

        result = loadData(pData);
        if (result < 0) return result;
        //Data in place so get ready to play.
        if(!TxByWavEnabled) {
            // Each send releases the previous track and builds a fresh one with the same
            // parameters, discarding anything still queued. This needs the track that TX_Init
            // created.
            audioTrack.flush();
            audioTrack.release();
            audioTrack = null;
            try {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, aT_SampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, usedTxBufferSize, AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                Log.e("TX", "TX_Init: new aT - Illegal Argument Exception: " + e.getMessage());
                return TX_BUFSIZE_ERROR;
            }
            if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)
                return AUDIOTRACK_UNINITIALISED;

            // The whole buffer is written before play. loadData kept it within usedTxBufferSize,
            // so it fits in the track buffer and playback starts with every sample queued.
            result = writeData(TX_buffer_data_LE);
            if (result < 0) return result;
            if (!startPlay()) return -1;
            // Optional zero bytes, i.e. silent samples, queued after the message.
            if (TxFlushEnabled) {
                result = writeData(new byte[TX_FlushLength]);
            }
            // In stream mode stop lets already written data finish playing instead of cutting it
            // off.
            audioTrack.stop();
        }
        else {
            // The WAV file is rewritten on every send. The loop then polls every 50 ms until the
            // previous playback's completion callback has set mp_done.
            if(!createWAV(TX_buffer_data_LE, tempWavFile)) return -1;
            while(!mp_done) SystemClock.sleep(50);
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(tempWavFile));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp_done = true;
                    mp.reset();
                    mp.release();
                }
            });
            // Cleared before start so the next send waits for this playback; this method itself
            // returns without waiting for the sound to end.
            mp_done = false;
            mediaPlayer.start();
        }
        return 0;//send OK
    }

    private int writeData(byte[] pData){
        // Blocking write; returns the number of bytes written or a negative AudioTrack error code,
        // which callers return unchanged.
        return audioTrack.write(pData, 0, pData.length);
    }

    private boolean createWAV(byte [] pData, File mp_file) {
        DataOutputStream output = null;
        try {
            output = new DataOutputStream(new FileOutputStream(mp_file));
            output.writeBytes("RIFF"); // chunk id
            // The RIFF size counts everything after its own 8 bytes, i.e. data plus 36 header
            // bytes; 1280 data bytes give 1316.
            output.write(intToByteArray(pData.length + 44 - 8), 0, 4); // chunk size
            output.writeBytes("WAVE"); // format
            output.writeBytes("fmt "); // subchunk 1 id
            output.write(intToByteArray(16), 0, 4); // subchunk 1 size
            // intToByteArray is little-endian, so writing only its first two bytes yields the
            // 16-bit field.
            output.write(intToByteArray(1), 0, 2); // audio format (1 = PCM)
            output.write(intToByteArray(1), 0, 2); // number of channels
            output.write(intToByteArray(TxSampleRate), 0, 4); // sample rate
            // Byte rate = rate × 1 channel × 2 bytes per sample; block align 2 follows the same
            // way.
            output.write(intToByteArray(TxSampleRate * 2), 0, 4); // byte rate
            output.write(intToByteArray(2), 0, 2); // block align
            output.write(intToByteArray(16), 0, 2); // bits per sample
            output.writeBytes("data"); // subchunk 2 id
            output.write(intToByteArray(pData.length), 0, 4); // subchunk 2 size

            output.write(pData);
            return true;
        }
        catch (Exception e) {
            // Any write failure gives false; finally still closes the stream, and a partly written
            // file may remain.
            return false;
        }
        finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    Log.e(TAG, "createWAV: close failed: " + e.getMessage());
                }
            }
        }
    }

    private int loadData(byte[] message){

        // Example: 8 samples per bit, 20 header and 10 trail bits, 5 bytes: (50 + 30) × 8 × 2 =
        // 1280 bytes, which must not exceed usedTxBufferSize.
        if (((message.length * 10 + TxHeaderBits + TxTrailBits) * TxSamplesPerBit * 2) > usedTxBufferSize){
            return -1;//Transmit message is too long for configured Tx buffer size.
        }
        TX_buffer_data_LE = new byte [(TxHeaderBits + message.length * 10 + TxTrailBits) * 2 * TxSamplesPerBit];

        //Header bits
        for(int j = 0, k = 0; j < TxHeaderBits; j++, k+=2) {
            //Clock
            System.arraycopy(bitWaveForms[3], 0, TX_buffer_data_LE, k * TxSamplesPerBit, 2 * TxSamplesPerBit);
        }

        for(int i = 0, k = 0; i < message.length; i++, k+=10) {
            //convert message byte to serial string
            int myInt = message[i];
            int mask = 2;
            // Frame bits, read least significant first: a 0 start bit, eight data bits, a 1 stop
            // bit. For 0x41: (0x41 + 0x100) × 2 = 0x282, giving 0,1,0,0,0,0,0,1,0,1. The & 0xFF
            // makes negative bytes such as -1 encode as 0xFF.
            myInt = ((myInt & 0xFF) + 0x100) * mask;
            for(int j = 0; j < 10; j++)
            {
                int bit = myInt & 1;
                System.arraycopy(bitWaveForms[mask + bit], 0, TX_buffer_data_LE, ((k + j + TxHeaderBits) * 2) * TxSamplesPerBit, 2 * TxSamplesPerBit);
                // mask keeps previous bit × 2, so the next index is previous × 2 + current.
                // Starting at 2 treats the start bit as following a 1, consistent with the index-3
                // header periods.
                mask = bit * 2;
                myInt /= 2;
            }
        }
        // Resumes the header loop's units, right after the last data bit period.
        int k = (TxHeaderBits + message.length * 10) * 2;
        for(int j = 0; j < TxTrailBits; j++, k+=2) {
            //Trail clock
            System.arraycopy(bitWaveForms[3], 0, TX_buffer_data_LE, k * TxSamplesPerBit, 2 * TxSamplesPerBit);
        }
        return 0;
    }

    public int sendHandshake(byte[] pData){
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(!am.isWiredHeadsetOn()) return -1;//no adapter

        // Unlike loadData, this buffer is always the full usedTxBufferSize, filled with clock
        // periods first so that data and trail end exactly at its end. Example: 8192 bytes at 8
        // samples per bit gives 512 periods; 3 bytes plus 10 trail bits need 40, so 472 clock
        // periods come first. If data and trail exceed the periods available, arraycopy throws
        // IndexOutOfBoundsException.
        TX_buffer_data_LE = new byte[usedTxBufferSize];

        int k;
        //Header bits fill the buffer ahead of the data and trail bits
        for(k = 0; k < (usedTxBufferSize / 2) / TxSamplesPerBit - (pData.length * 10 + TxTrailBits); k++){
            System.arraycopy(bitWaveForms[3], 0, TX_buffer_data_LE, k * 2 * TxSamplesPerBit, 2 * TxSamplesPerBit);
        }
        for(int i = 0; i < pData.length; i++) {
            //convert message byte to serial string
            int myInt = pData[i];
            int mask = 2;
            myInt = ((myInt & 0xFF) + 0x100) * mask;
            for(int j = 0; j < 10; j++)
            {
                int bit = myInt & 1;
                // Data periods start after the k clock periods left by the loop above.
                System.arraycopy(bitWaveForms[mask + bit], 0, TX_buffer_data_LE, (k + i * 10 + j) * 2 * TxSamplesPerBit, 2 * TxSamplesPerBit);
                mask = bit * 2;
                myInt /= 2;
            }
        }
        for(int i = 0; i < TxTrailBits; i++){
            System.arraycopy(bitWaveForms[3], 0, TX_buffer_data_LE, (k + i + pData.length * 10) * 2 * TxSamplesPerBit, 2 * TxSamplesPerBit);
        }

        // Same fresh-track sequence as sendMessage.
        if(!TxByWavEnabled) {
            audioTrack.flush();
            audioTrack.release();
            audioTrack = null;

            try {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, aT_SampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, usedTxBufferSize, AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                Log.e("TX", "TX_Init: new aT - Illegal Argument Exception: " + e.getMessage());
                return TX_BUFSIZE_ERROR;
            }
            if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)
                return AUDIOTRACK_UNINITIALISED;

            int result = writeData(TX_buffer_data_LE);
            if (result < 0) return result;
            if (!startPlay()) return -1;
            if (TxFlushEnabled) {
                result = writeData(new byte[TX_FlushLength]);
            }
            audioTrack.stop();
        }
        else {
            // The handshake WAV is written only while FirstHandshake is set; otherwise the
            // existing file is replayed.
            if (FirstHandshake) if(!createWAV(TX_buffer_data_LE, handshakeWav)) return -1;
            while(!mp_done) SystemClock.sleep(50);
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(handshakeWav));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp_done = true;
                    mp.reset();
                    mp.release();
                }
            });
            mp_done = false;
            mediaPlayer.start();
        }
        return 0;//send OK
    }

    private boolean startPlay(){
        try {
            // play throws IllegalStateException on a track that is not properly initialised; that
            // is reported as false, which the senders turn into -1.
            audioTrack.play();
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    public void releaseATresources(){
        // The null check lets this run in WAV mode or more than once; the volume is restored
        // either way.
        if(audioTrack != null){
            audioTrack.release();
            audioTrack = null;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, saveVolume, 0);
    }

    /**
     * Indexed by previous bit × 2 + current bit; shared by all instances and rebuilt by every
     * constructor.
     */
    private static byte[][] bitWaveForms;
    private static boolean FirstHandshake = true;

    //Generate waveforms indexed by (previous bit * 2 + current bit); index 3 also serves as the clock
    private void GenerateWaveForms(){
        // This loop fills the first half of each period (TxSamplesPerBit / 2 samples) and the next
        // loop the second half. The result is [0] low then high, [1] low throughout, [2] high
        // throughout, [3] high then low.
        for(int j = 0; j < TxSamplesPerBit / 2; j++){
            bitWaveForms[0][j * 2] = TX_LOW_BIT[0];//LOW
            bitWaveForms[0][j * 2 + 1] = TX_LOW_BIT[1];

            bitWaveForms[1][j * 2] = TX_LOW_BIT[0];//LOW
            bitWaveForms[1][j * 2 + 1] = TX_LOW_BIT[1];

            bitWaveForms[2][j * 2] = TX_HIGH_BIT[0];
            bitWaveForms[2][j * 2 + 1] = TX_HIGH_BIT[1];

            bitWaveForms[3][j * 2] = TX_HIGH_BIT[0];
            bitWaveForms[3][j * 2 + 1] = TX_HIGH_BIT[1];
        }
        for(int j = 0; j < TxSamplesPerBit / 2; j++){
            bitWaveForms[0][TxSamplesPerBit + j * 2] = TX_HIGH_BIT[0];
            bitWaveForms[0][TxSamplesPerBit + j * 2 + 1] = TX_HIGH_BIT[1];

            bitWaveForms[1][TxSamplesPerBit + j * 2] = TX_LOW_BIT[0];//LOW
            bitWaveForms[1][TxSamplesPerBit + j * 2 + 1] = TX_LOW_BIT[1];

            bitWaveForms[2][TxSamplesPerBit + j * 2] = TX_HIGH_BIT[0];
            bitWaveForms[2][TxSamplesPerBit + j * 2 + 1] = TX_HIGH_BIT[1];

            bitWaveForms[3][TxSamplesPerBit + j * 2] = TX_LOW_BIT[0];//LOW
            bitWaveForms[3][TxSamplesPerBit + j * 2 + 1] = TX_LOW_BIT[1];
        }
        // Overwrites the high bytes of samples 0 and 3. With the low bytes already set, [1] gets
        // -16384 and [2] gets 16383 there. Byte 7 exists only when TxSamplesPerBit is at least 4.
        bitWaveForms[1][1] = -64;
        bitWaveForms[1][7] = -64;
        bitWaveForms[2][1] = 63;
        bitWaveForms[2][7] = 63;
    }

    /**
     * Least significant byte first; for example, 16 gives {16, 0, 0, 0}.
     */
    private static byte[] intToByteArray(int value) {
        return new byte[] {
                (byte)(value & 0xFF),
                (byte)((value >> 8) & 0xFF),
                (byte)((value >> 16) & 0xFF),
                (byte)((value >> 24) & 0xFF)};
    }

    /**
     * Same little-endian order for 16 bits; the 0xFF mask makes the sign of the promoted value
     * irrelevant.
     */
    public static byte[] shortToByteArray(short value) {
        // short size =2 bytes
        return new byte[] {(byte) (value & 0xFF),
                (byte) ((value >>> 8) & 0xFF)};
    }
}
