/*
 * Turns microphone audio into byte messages by measuring the time between signal edges. After
 * RX_Init and startRecording, each processBlock call reads one audio buffer, queues it, and splits
 * the oldest queued buffer into runs of samples between detected edges. The run lengths, in
 * samples, go to a second queue. One array of run lengths per call is then classified as short or
 * long and fed to a state machine that builds bytes into messages, which callers collect with
 * messagesAvailable and getMsg. Almost all decoder state is static, so it is shared by every RX
 * instance, and each constructor call resets it.
 */
package co.za.EM.CommsLib;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

/**
 * Holds the audio capture, the three queues (samples, edge counts, finished messages) and the
 * bit-level decoder state that carries over from one buffer to the next.
 */
class RX {

	private static final String TAG = "RX";
	private static final int DEVICE_OUT_WIRED_HEADSET = 0x00000004;
	private static final int DEVICE_STATE_UNAVAILABLE = 0;
	private static final int DEVICE_STATE_AVAILABLE = 1;
	private static final int DEVICE_IN_WIRED_HEADSET = 0x00400000;
	private static final int DEVICE_OUT_EARPIECE = 0x00000001;

	/**
	 * RxSamples holds raw audio buffers and RxCount holds arrays of run lengths; both are cleared
	 * completely once they grow past RxMaxQueueSize.
	 */
	private static int RxBufferSize;
	private static Vector <short[]> RxSamples; 
	private static Vector <int[]> RxCount;

	/**
	 * Size in bytes actually given to AudioRecord: the configured size or the platform minimum,
	 * whichever is larger.
	 */
	private int usedRxBufferSize;

	/**
	 * States of getDataBits: wait for idle intervals and a start, collect eight data bits, check
	 * the bit after a byte, then read the bit that picks between another byte and the end of the
	 * packet.
	 */
	private static final int RX_STARTBIT = 0;
	private static final int RX_DATABITS = 1;
	private static final int RX_STOPBIT  = 2;
	private static final int RX_RESTART  = 3;

	/**
	 * idleBits counts short intervals seen while waiting; bitCount and RxByte build the current
	 * byte.
	 */
	private static int rxState;
	private static int idleBits;
	private static int bitCount;
	private static int RxByte;

	/**
	 * Finished messages wait in rxMsg; rxMsgPart holds the bytes of the packet being received and
	 * rxMsgCounter is its fill level.
	 */
	private static Vector <byte[]> rxMsg;
	private static byte[] rxMsgPart;
	private static int rxMsgCounter;

	private static int RxSampleRate;
	private static int RxSamplesPerBit;
	private static int RxMinIdleBits;
	private static int RxMaxQueueSize;
	/**
	 * Interval thresholds in samples, derived from RxSamplesPerBit in the constructor.
	 */
	private static int RxShortPeriod;
	private static int RxLongPeriod;
	private static int RxReset;
	private static int RxMsgBlockSize;

	/**
	 * parity is 1 at a bit boundary and 0 after the first short half of a bit. polarity flips on
	 * every interval. lastBit, lastEdgeValue and lastCountValue carry the open run over to the
	 * next buffer.
	 */
	private static int parity;
	private static int polarity;
	private static boolean lastBit;
	private static int lastEdgeValue;
	private static int lastCountValue;
	private static int RxDecodingAlgorithmID;

	private static int RxNoiseOffset;
	private static int RxSlopeDetect;
	private static int RxFilterVal;

	/**
	 * Slope detector history: the five most recent differences of the filtered signal, plus the
	 * last two filtered values compared against the peak thresholds.
	 */
	private static int[] RxDeltaSlopes = new int[5];
	private static int[] RxLastValue = new int[2];
	private static int RxPeakValue = 32760;
	private static int RxPeak2ndValue = 20000;
	/**
	 * Set while a peak is active in the low state; it forces an edge on the next sample that is
	 * not a peak.
	 */
	private static volatile boolean RxPendingEdgeChange; 
	private static volatile boolean threadState;
	private Context context;

	private static short[] debugBuf;
	private AudioRecord audioRecord;
	/**
	 * True only while addToSamples is changing RxSamples; getSamples spins until it is false.
	 */
	private volatile static boolean callActive;
	private static float RxFilterConstant_IIR;
	/**
	 * Smoothing weight on the previous filtered value for the slope detector; new samples get the
	 * remaining 0.65.
	 */
	private static float RxFilterConstant = 0.35f; 
	private static boolean RxForceWiredHeadset;
	private static boolean useDefaultAudioSetting;

	/**
	 * Constructor init RX class.
	 * @param context
	 * @param bundle
	 */
	public RX (Context context, Bundle bundle){

		this.context 	= context;
		// These fields are static, so this resets the decoder and queues for every RX instance,
		// and any messages not yet collected are dropped.
		threadState 	= false; 
		RxSamples 		= new Vector <short[]> ();
		RxCount 		= new Vector <int[]> ();
		rxMsg 			= new Vector <byte[]> ();
		lastBit 		= false;
		callActive 		= false;
		rxState 		= RX_STARTBIT;
		idleBits 		= 0; 
		bitCount 		= 0; 
		RxByte 			= 0; 
		rxMsgCounter 	= 0;

		loadConfig(bundle);

		// Example: with 36 samples per bit, a short interval is up to 24 samples, a long interval
		// is up to 48 samples, and anything of 8 samples or fewer is treated as a reset.
		rxMsgPart = new byte[RxMsgBlockSize];
		RxShortPeriod = (2 * RxSamplesPerBit) / 3;
		RxLongPeriod = (4 * RxSamplesPerBit) / 3;
		RxReset = (2 * RxSamplesPerBit) / 9;
	}
	/**
	 * Load settings from the given bundle
	 * @param bundle
	 */
	private void loadConfig(Bundle bundle){
		RxSampleRate 				= bundle.getInt("RxSampleRateInt",CommsDriverConfig.RX_SAMPLE_RATE_INT_DEFAULT);
		RxSamplesPerBit 			= bundle.getInt("RxSamplesPerBitInt",CommsDriverConfig.RX_SAMPLES_PER_BIT_INT_DEFAULT);
		RxMinIdleBits 				= bundle.getInt("RxMinIdleBitsInt",CommsDriverConfig.RX_MIN_IDLE_BITS_INT_DEFAULT);
		RxMaxQueueSize 				= bundle.getInt("RxMaxQueueSizeInt",CommsDriverConfig.RX_MAX_QUEUE_SIZE_INT_DEFAULT);
		RxMsgBlockSize 				= bundle.getInt("RxMsgBlockSizeInt",CommsDriverConfig.RX_MSG_BLOCK_SIZE_INT_DEFAULT);
		RxBufferSize 				= bundle.getInt("RxBufferSizeInt",CommsDriverConfig.RX_BUFFER_SIZE_INT_DEFAULT);
		// The default decoding algorithm depends on the device model; a value stored in the bundle
		// always overrides it.
		if (Build.MODEL.equals("GT-I9100"))
			RxDecodingAlgorithmID 		= bundle.getInt("RxDecodingAlgorithmInt",CommsDriverConfig.RX_DECODING_ALGORITHM_INT_DEFAULT);
		else if (Build.MODEL.equals("GT-S7710"))
			RxDecodingAlgorithmID 		= bundle.getInt("RxDecodingAlgorithmInt",CommsDriverConfig.RX_DECODING_ALG_SLOPE_DETECT);
		else
			RxDecodingAlgorithmID 		= bundle.getInt("RxDecodingAlgorithmInt",CommsDriverConfig.RX_DECODING_ALGORITHM_INT_DEFAULT);

		RxNoiseOffset 				= bundle.getInt("RxNoiseOffsetInt",CommsDriverConfig.RX_NOISE_OFFSET_INT_DEFAULT);
		RxSlopeDetect 				= bundle.getInt("RxSlopeDetectInt",CommsDriverConfig.RX_SLOPE_DETECT_INT_DEFAULT);
		// The IIR constant is stored as a whole-number percent, so 35 becomes 0.35.
		RxFilterConstant_IIR 		= bundle.getInt("RxFilterConstantIIR", CommsDriverConfig.RX_FILTER_CONSTANT_IIR_INT_DEFAULT) / 100.f;
		RxForceWiredHeadset 		= bundle.getBoolean("RxForceWiredHeadsetBool",false);
		useDefaultAudioSetting 		= bundle.getBoolean("AudioSettingBool",false);

		LoggerHelper.logCommsInfo("info", "===================== RX loadConfig ======================" +
				"\n RX.RxSampleRate: " 			+ RxSampleRate + 			
				"\n RX.RxSamplesPerBit:" 		+ RxSamplesPerBit + 			
				"\n RX.RxMinIdleBits: " 		+ RxMinIdleBits + 		
				"\n RX.RxMaxQueueSize:" 		+ RxMaxQueueSize + 		
				"\n RX.RxMsgBlockSize: " 		+ RxMsgBlockSize + 		
				"\n RX.RxBufferSize:" 			+ RxBufferSize + 			
				"\n RX.RxDecodingAlgorithmID: " + RxDecodingAlgorithmID + 
				"\n RX.RxNoiseOffset:" 			+ RxNoiseOffset + 		
				"\n RX.RxSlopeDetect: " 		+ RxSlopeDetect + 		
				"\n RX.RxFilterConstant_IIR:" 	+ RxFilterConstant_IIR +
				"\n RX.RxForceWiredHeadset: " 	+ RxForceWiredHeadset + 	
				"\n RX.useDefaultAudioSetting:" + useDefaultAudioSetting +
				"\n=========================================================");
	}
	/**
	 * Returns the RX algorithm ID
	 * @return int
	 */
	public int getRxAlgorithmID(){
		return RxDecodingAlgorithmID;
	}
	/**
	 * Initialises audioRecord
	 * Returns the used buffer size, or a negative error code.
	 * @return int
	 */
	public int RX_Init(){

		int channelConfig = AudioFormat.CHANNEL_IN_MONO;
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

		int minBufferSize = AudioRecord.getMinBufferSize(RxSampleRate, channelConfig, audioFormat);

		// AudioRecord.getMinBufferSize reports unsupported parameters or a query failure as a
		// value of zero or less, and that value is returned to the caller unchanged.
		if (minBufferSize <= 0)	{
			return minBufferSize;
		}
		else{
			// Example: a configured size of 4096 and a minimum of 3528 gives 4096; a configured
			// size of 2048 gives 3528.
			if(RxBufferSize > minBufferSize){
				usedRxBufferSize = RxBufferSize;
			}
			else{
				usedRxBufferSize = minBufferSize;
			}

			try {
				if(useDefaultAudioSetting){
					LoggerHelper.logCommsInfo("info", "RX_Init: using voice recognition");
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, RxSampleRate, channelConfig, audioFormat, usedRxBufferSize);
				}
				else{
					LoggerHelper.logCommsInfo("info", "RX_Init: using mic");
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RxSampleRate, channelConfig, audioFormat, usedRxBufferSize);
				}
			}
			catch (IllegalArgumentException e) {
				return -1;
			}
			// Turns the microphone mute off if it is on, because a muted input would give a silent
			// signal.
			AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioMgr.isMicrophoneMute()){
				audioMgr.setMicrophoneMute(false);
			}

			// Marks the wired headset input and output as connected through the hidden AudioSystem
			// API; stopRecording marks them unavailable again.
			if(RxForceWiredHeadset){
				setDeviceConnectionState(DEVICE_IN_WIRED_HEADSET, DEVICE_STATE_AVAILABLE, "");
				setDeviceConnectionState(DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_AVAILABLE, "");
			}
			// A rejected configuration can leave the recorder uninitialized without throwing, so
			// it is released here and -2 is returned.
			if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
				audioRecord.release();
				return -2;
			}
		}
		return usedRxBufferSize;
	}
	/**
	 * Changes the connection state of an audio device through the hidden AudioSystem API via reflection.
	 */
	private static void setDeviceConnectionState(int device, int state, String device_address) {
		try {
			// Any failure, such as the class or method being absent, is only logged, so the forced
			// routing simply does not take effect.
			Class<?> audiosystem = Class.forName("android.media.AudioSystem");
			Method method = audiosystem.getMethod("setDeviceConnectionState", int.class, int.class, String.class);
			method.invoke(audiosystem, device, state, device_address);

		} catch (Exception e) {
			Log.e(TAG, "setDeviceConnectionState failed: " + e);
		}
	}
	/**
	 * Starts an audio recording
	 * @return boolean true if the recording was started
	 */
	public boolean startRecording(){

		boolean started = false;
		try {
			// A NullPointerException means RX_Init never created a recorder or stopRecording
			// already released it; both cases return false.
			audioRecord.startRecording();
			started = true;
		} 
		catch (IllegalStateException e) {
		}
		catch (NullPointerException e) {
		}
		return started;
	}
	/**
	 * Handles data decoding
	 * @return int
	 */
	public int processBlock(){

		// Negative codes from decoder are passed on unchanged: -1 for a short audio read, -2 for
		// an overflowing edge queue.
		int errorRX = decoder();
		if(errorRX < 0){
			return errorRX;
		}

		return 0;
	}
	/**
	 * Will start to stop the current recording
	 */
	public void stopRecording() {
		Log.e(TAG, "Stop Called");
		try {
			audioRecord.stop();
		}
		catch (Exception e) {
			Log.e(TAG, "stop failed: " + e);
		}
		// Once released, audioRecord is null, so RX_Init must be called again before recording can
		// restart.
		releaseARresources();
		if(RxForceWiredHeadset){
			setDeviceConnectionState(DEVICE_IN_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "");
			setDeviceConnectionState(DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "");
		}
	}
	/**
	 * Use to check how many messages are available
	 * @return int
	 */
	public int messagesAvailable(){
		return rxMsg.size();
	}
	/**
	 * Get a message.
	 * @return byte array
	 */
	public byte[] getMsg(){
		if (rxMsg.size() > 0){
			// Messages come out in arrival order, first in first out.
			return rxMsg.remove(0);
		}
		else{
			return null;
		}
	}
	/**
	 * Decodes the collected data.
	 * In here we have some error checks.
	 * An important one is: if, audioRecord.read(...) != bufferSize, we return.
	 * @return int errorCode
	 */
	private int decoder(){
		// Reads one eighth of the buffer size in samples. Example: 8192 bytes gives 1024 16-bit
		// samples per read.
		int bufferSize = usedRxBufferSize/8;	
		short[] buffer = new short[bufferSize];
		// A read that returns fewer samples, or an error code, skips this block and leaves the
		// decoder state untouched.
		if (audioRecord.read(buffer, 0, bufferSize) != bufferSize){
			return -1;
		}
		else{
			addToSamples(buffer);
			// Each call queues one buffer and then decodes the oldest queued buffer, so any
			// backlog is worked off one buffer per call.
			if (recoverEdges() < 0){
				return -2;
			}
			if(getByteData() < 0){
				return -2;
			}
		}
		return 0;
	}
	/**
	 * Add data into Vector queue: queue size is managed and must not exceed the max queue size
	 * @param samples
	 */
	public static synchronized void addToSamples(short[] samples){
		callActive = true;
		RxSamples.add(samples);
		// When the queue overflows, everything queued is discarded, not just the oldest entry.
		if (RxSamples.size() > RxMaxQueueSize){
			RxSamples.clear();
		}
		callActive = false;
	}
	/**
	 * Get data from Vector queue and reference is removed.
	 * @return short array
	 */
	private synchronized short[] getSamples(){
		// wait while addToSamples is running
		while(callActive){
		}
		if (RxSamples.size() > 0){
			return RxSamples.remove(0);
		}
		else{
			return null;
		}
	}
	/**
	 * Add data into Vector queue: queue size is managed and must not exceed the max queue size
	 * @param counts
	 * @return int errorCode
	 */
	private static synchronized int addToEdges(int[] counts){
		RxCount.add(counts);
		// An overflow discards every queued count array and returns -1, which decoder reports as
		// -2.
		if (RxCount.size() > RxMaxQueueSize){
			RxCount.clear();
			return -1;
		}
		return 0;
	}
	/**
	 * Get data from Vector queue and reference is removed.
	 * return int array
	 */
	private synchronized int[] getCounts(){
		if (RxCount.size() > 0) {
			return RxCount.remove(0);
		} 
		else {
			return null;
		}
	}
	/**
	 * This is where the determination of the data signal takes place
	 * @return int errorCode
	 */
	private int recoverEdges(){
		// The value 2 matches neither level, so the first buffer ever decoded is handled like the
		// high state and waits for a downward edge.
		int lastVal = 2;
		short[] buffer = getSamples();
		if (buffer == null) return 0;
		int[] counts = new int[buffer.length];
		int index = 0;
		// Picks up the run that was still open at the end of the previous buffer, so its samples
		// keep adding to the same interval.
		if(lastBit){
			lastVal = lastEdgeValue;
			counts[index] = lastCountValue;
		}
		short[] sampleQueue = null;
		// copy buffer
		sampleQueue = Arrays.copyOf(buffer, buffer.length);

		debugBuf = Arrays.copyOf(buffer, buffer.length);

		// Each algorithm advances index at every detected edge and adds one to counts[index] for
		// each sample, so counts[i] becomes the length of run i.
		switch(RxDecodingAlgorithmID){
		case CommsDriverConfig.RX_DECODING_ALG_SCHMITT:

			for(int j = 0 ; j < sampleQueue.length ;j++){
				if(lastVal == 1){
					// Hysteresis: in the low state, only a sample above +RxNoiseOffset marks an
					// edge, and in the high state only one below -RxNoiseOffset does, so noise
					// inside the band never toggles the level.
					if(sampleQueue[j] > RxNoiseOffset){
						index++;
						lastVal = 0;
					}
				}else{
					if(sampleQueue[j] < -(RxNoiseOffset) ){
						index++;
						lastVal = 1;
					}
				}
				counts[index]++;
			}
			// The last run is still open, so it is not queued yet; its length and level are stored
			// for the next buffer.
			lastCountValue = counts[index];
			lastEdgeValue = lastVal;
			lastBit = true;
			break;
		case CommsDriverConfig.RX_DECODING_ALG_SLOPE_DETECT:
			for(int j = 0 ; j < sampleQueue.length ;j++){
				// First-order low-pass filter. Example: previous value 1000 and sample 2000 give
				// 0.35*1000 + 0.65*2000 = 1650.
				RxFilterVal = (int) (RxFilterConstant * RxFilterVal + (1.0f - RxFilterConstant) * sampleQueue[j]);
				RxDeltaSlopes[4] = RxDeltaSlopes[3];
				RxDeltaSlopes[3] = RxDeltaSlopes[2];
				RxDeltaSlopes[2] = RxDeltaSlopes[1];
				RxDeltaSlopes[1] = RxDeltaSlopes[0];

				// Calculate difference between current and previous values is smoothing
				RxDeltaSlopes[0] = RxFilterVal - RxLastValue[0];

				// Sums of the newest three, four and five differences; an edge is detected when
				// any of them passes RxSlopeDetect in the direction away from the current level.
				int weightedSlope3_1 = RxDeltaSlopes[0] + RxDeltaSlopes[1] + RxDeltaSlopes[2]; // 3 points
				int weightedSlope4_1 = weightedSlope3_1 + RxDeltaSlopes[3]; // 4 points
				int weightedSlope5_1 = weightedSlope4_1 + RxDeltaSlopes[4]; // 5 points

				// Peak detection
				boolean peakDetect = true; 

				// A peak counts as reached when the previous filtered value hits RxPeakValue, or
				// the one before it hits RxPeak2ndValue, on the side of the current level.
				if((lastVal == 1) && (RxLastValue[0] > -(RxPeakValue)) && (RxLastValue[1] > -(RxPeak2ndValue)) ){			
					peakDetect = false;
				}
				else if((lastVal != 1) && (RxLastValue[0] < (RxPeakValue)) && (RxLastValue[1] < (RxPeak2ndValue)) ){
					peakDetect = false;
				} 

				// Away from a peak, a pending edge change is applied first, and in that case slope
				// testing is skipped for this sample.
				if (peakDetect == false){		
					if(RxPendingEdgeChange){
						RxPendingEdgeChange = false;
						if(lastVal == 1){
							lastVal = 0;
						}else{
							lastVal = 1;
						}
						index++;
					}else if(lastVal == 1){
						if(weightedSlope3_1 > (RxSlopeDetect) || weightedSlope4_1 > (RxSlopeDetect) || weightedSlope5_1 > (RxSlopeDetect)){
							index++;
							lastVal = 0; 
						}
					}else{
						if((weightedSlope3_1 < -(RxSlopeDetect) || weightedSlope4_1 < -(RxSlopeDetect) || weightedSlope5_1 < -(RxSlopeDetect)) ){
							index++; 
							lastVal = 1;
						}
					}
				}else{  // Peak detection kicked in.. We already know the edge
					// At a peak in the low state, a strong slope in either direction only sets the
					// pending flag; the edge is counted once the signal leaves the peak.
					if(lastVal == 1){ // If we are looking for opposite edge
						if(weightedSlope3_1 > (RxSlopeDetect) || weightedSlope4_1 > (RxSlopeDetect)){ // Opposite edge is unlikely yet
							RxPendingEdgeChange = true;
						}else if(weightedSlope3_1 < -(RxSlopeDetect) || weightedSlope4_1 < -(RxSlopeDetect)){ // Opposite edge is likely
							RxPendingEdgeChange = true;
						}
					}
				}
				counts[index]++;

				RxLastValue[1] = RxLastValue[0];
				RxLastValue[0] = RxFilterVal;
			}
			lastCountValue = counts[index];
			lastEdgeValue = lastVal;
			lastBit = true;
			break;
		case CommsDriverConfig.RX_DECODING_ALG_IIR_FILTER:
			for(int j = 0 ; j < sampleQueue.length ;j++){
				// Same filter form as the slope detector, but with the configured constant; the
				// sign of the filtered value alone sets the level, with no hysteresis band.
				RxFilterVal = (int) (RxFilterConstant_IIR * RxFilterVal + (1 - RxFilterConstant_IIR) * sampleQueue[j]);
				if(lastVal == 1){
					if(RxFilterVal > 0){
						index++;
						lastVal = 0;
					}
				}else{
					if(RxFilterVal < 0 ){
						index++;
						lastVal = 1;
					}
				}
				counts[index]++;
			}
			lastCountValue = counts[index];
			lastEdgeValue = lastVal;
			lastBit = true;
			break;
		}

		// Only the completed runs before index are queued; a buffer that has no edge queues
		// nothing and returns 0.
		if (index > 0) return addToEdges(Arrays.copyOf(counts, index));
		return 0;
	}
	/**
	 * Takes the next edge counts from the queue and passes each one to getDataBits.
	 * @return int errorCode
	 */
	private int getByteData(){
		int[] counts = getCounts();
		if(counts == null) return 0;
		// Only one queued count array is processed per call, and in the order the intervals
		// occurred.
		for (int i = 0; i < counts.length; i++){
			getDataBits(counts[i]);
		}
		return 0;
	}
	/**
	 * When a packet is received, we add the packet to a Vector array, and we can return to the expecting state.
	 */
	private void receiver_PacketReceived() {

		// The message copy holds exactly the bytes received, never more than RxMsgBlockSize
		// because writes stop at that size.
		rxMsg.add(Arrays.copyOf(rxMsgPart, rxMsgCounter) );
		rxMsgCounter = 0;
		idleBits = 0;
		rxState = RX_STARTBIT;
	}
	/**
	 * Reset back to the expecting state
	 */
	private void receiver_reset() {
		// The counter always ends at zero, so any partly received packet is dropped.
		if (rxMsgCounter > 0){
			rxMsgCounter++;
		}
		idleBits = 0;
		rxState = RX_STARTBIT;
		rxMsgCounter = 0;
	}

	/**
	 * A state machine that processes the data signal;  
	 * Data bits are stored in a Byte data type until we have 8 bits.
	 * @param count
	 */
	private void getDataBits(int count) {
		// An interval of RxReset samples or fewer, or of RxLongPeriod or more, resets the
		// receiver. Example with 36 samples per bit: 8 or fewer, or 48 or more, resets; 9 to 24 is
		// short; 25 to 47 is long.
		if ((count > RxReset) && (count < RxLongPeriod)){

			switch(rxState){
			case RX_STARTBIT:
				// Short intervals are counted as idle; a long interval starts a byte only after at
				// least RxMinIdleBits short ones, and otherwise the idle count starts over.
				if ((count <= RxShortPeriod) && (count > RxReset)) idleBits++;
				if ((count > RxShortPeriod) && (count <= RxLongPeriod)){
					if (idleBits >= RxMinIdleBits){
						bitCount = 0;
						RxByte = 0;
						rxState = RX_DATABITS;
						parity = 1;
						polarity = 0;
					}
					else{
						idleBits = 0;
					}
				}
				break;

			case RX_DATABITS:
				// The level flips with every interval, so the polarity at the interval that
				// completes a bit is that bit's value.
				polarity ^= 1;

				if (parity == 1){
					if ((count <= RxShortPeriod) && (count > RxReset)) parity = 0;
					if ((count > RxShortPeriod) && (count <= RxLongPeriod)){

						// Bits are shifted in from the top, so the first bit received ends up as
						// the least significant bit of the byte.
						RxByte >>= 1;
						RxByte |= (polarity<<7);
						bitCount++;
					}
				}else{
					if ((count <= RxShortPeriod) && (count > RxReset)){
						parity = 1;
						RxByte >>= 1;
						RxByte |= (polarity<<7);
						bitCount++;
					}
					if ((count > RxShortPeriod) && (count <= RxLongPeriod)) receiver_reset();
				}

				// Bytes beyond RxMsgBlockSize are decoded but not stored. Setting idleBits here
				// counts as a valid idle run if a reset happens before the packet ends.
				if (bitCount == 8){
					if (rxMsgCounter < RxMsgBlockSize) {rxMsgPart[rxMsgCounter++] = (byte) RxByte;}
					idleBits = RxMinIdleBits;
					rxState = RX_STOPBIT;
					bitCount = 0;
					RxByte = 0;
				}  	    		
				break;

			case RX_STOPBIT:

				polarity ^= 1;
				// The bit after each byte must end at polarity 1, or the packet is dropped.
				if (parity == 1){
					if ((count <= RxShortPeriod) && (count > RxReset)) parity = 0;
					if ((count > RxShortPeriod) && (count <= RxLongPeriod)){
						if (polarity == 1){
							rxState = RX_RESTART;
						}else{
							receiver_reset();
						}
					}
				}else{
					if ((count <= RxShortPeriod) && (count > RxReset)){
						parity = 1;
						if(polarity == 1){
							rxState = RX_RESTART;	
						}else{
							receiver_reset();
						}
					}
					if ((count > RxShortPeriod) && (count <= RxLongPeriod)) receiver_reset();

				}
				break;

			case RX_RESTART:

				polarity ^= 1;
				if (parity == 1){
					if ((count <= RxShortPeriod) && (count > RxReset)) parity = 0;
					if ((count > RxShortPeriod) && (count <= RxLongPeriod)){
						// The next bit selects the path: polarity 0 goes on to another data byte,
						// and polarity 1 ends the packet and queues it.
						if (polarity == 0){
							rxState = RX_DATABITS;
						}else{
							receiver_PacketReceived();
						}
					}
				} else{
					if ((count <= RxShortPeriod) && (count > RxReset)){
						parity = 1;
						if (polarity == 0){
							rxState = RX_DATABITS;
						}else{
							receiver_PacketReceived();
						}
					}
					if ((count > RxShortPeriod) && (count <= RxLongPeriod)) receiver_reset();
				}
				break;
			}
		}
		else{
			// An interval outside the valid range drops any partial packet and returns to waiting
			// for idle intervals.
			receiver_reset();
		}
	}

	/**
	 * Releases the audioRecord resources.
	 */
	private void releaseARresources(){
		// The null check lets this run safely after an earlier release, and setting the field to
		// null makes a later startRecording return false.
		if (audioRecord != null){
			audioRecord.release();
			audioRecord = null;
		}
	}
}
