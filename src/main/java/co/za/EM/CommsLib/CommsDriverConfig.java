/*
 * Constants pairing string keys with default values for the audio comms settings: transmit,
 * receive, periodic polling, handshake and acknowledgement timing, and one audio flag. Nothing
 * here reads or writes storage; it only declares values. Most keys pair by name with a _DEFAULT
 * constant of the type their suffix names. The decoding algorithm codes and the volume percentage
 * have no key of their own.
 */
package co.za.EM.CommsLib;

public class CommsDriverConfig {

	/*
	    Get and Set variables to and from the Share Preferences storage.
	 */
	public static final String USE_NEW_COMMS_DRIVER_BOOL = "UseNewCommsDriverBool";
	/**
	 * As a primitive compile-time constant, this default is inlined into the code that reads it,
	 * so changing it means recompiling those callers.
	 */
	public static final boolean USE_NEW_COMMS_DRIVER_DEFAULT = false;


	/*
	    Get and Set variables to and from the Share Preferences storage.
	 */
	public static final String TX_AUDIO_BUF_SIZE_INT = "TxAudioBufInt";
	public static final int TX_AUDIO_BUF_SIZE_INT_DEFAULT = 2200;

	public static final String TX_AUDIO_BUF_QUEUE_SIZE_INT = "TxAudioBufInt";
	public static final int TX_AUDIO_BUF_QUEUE_SIZE_INT_DEFAULT = 39000;

	public static final String TX_MAX_QUEUE_SIZE_INT = "TxMaxQueueSizeInt";
	public static final int TX_MAX_QUEUE_SIZE_INT_DEFAULT = 2;

	public static final String TX_SAMPLE_RATE_INT = "TxSampleRateInt";
	/**
	 * Transmit and receive both default to a rate of 44100 but differ in samples per bit: 4 here
	 * against 9 for receive.
	 */
	public static final int TX_SAMPLE_RATE_INT_DEFAULT = 44100;

	public static final String TX_SAMPLES_PER_BIT_INT = "TxSamplesPerBitInt";
	public static final int TX_SAMPLES_PER_BIT_INT_DEFAULT = 4;

	public static final String TX_HEADER_BITS_INT = "TxHeaderBitsInt";
	public static final int TX_HEADER_BITS_INT_DEFAULT = 20;

	public static final String TX_TRAIL_BITS_INT = "TxTrailBitsInt";
	public static final int TX_TRAIL_BITS_INT_DEFAULT = 16;

	public static final String TX_BUFFER_SIZE_INT = "TxBufferSizeInt";
	/**
	 * Buffer sizes are multiples of 1024: 49152 is 48 × 1024 here, the flush length 32768 is 32 ×
	 * 1024, and the receive buffer 8192 is 8 × 1024.
	 */
	public static final int TX_BUFFER_SIZE_INT_DEFAULT = 49152;

	public static final String TX_FLUSH_ENABLED_BOOL = "TxFlushEnabledBool";
	public static final boolean TX_FLUSH_ENABLED_BOOL_DEFAULT = false;

	public static final String TX_FLUSH_LENGTH_INT = "TxFlushLengthInt";
	public static final int TX_FLUSH_LENGTH_INT_DEFAULT = 32768;

	public static final String TX_VOLUME_INT = "TxVolumeInt";
	/**
	 * The int default is -1, while the separate double below holds 0.50 as a fraction rather than
	 * a percent count; that double has no key.
	 */
	public static final int TX_VOLUME_INT_DEFAULT = -1;
	public static final double TX_VOLUME_DEFAULT_PERCENTAGE = 0.50;

    public static final String TX_WAV_ENABLED_BOOL = "TxWavEnabledBool";
    public static final boolean TX_WAV_ENABLED_BOOL_DEFAULT = false;

	/*
		Get and Set variables to and from the Share Preferences storage.
	 */
	public static final String RX_SAMPLE_RATE_INT = "RxSampleRateInt";
	public static final int RX_SAMPLE_RATE_INT_DEFAULT = 44100;

	public static final String RX_AUDIO_BUF_SIZE_INT = "RxAudioBufInt";
	public static final int RX_AUDIO_BUF_SIZE_INT_DEFAULT = 2200;

	public static final String RX_AUDIO_BUF_QUEUE_SIZE_INT = "RxAudioBufInt";
	public static final int RX_AUDIO_BUF_QUEUE_SIZE_INT_DEFAULT = 4;

	public static final String RX_MAX_QUEUE_SIZE_INT = "RxMaxQueueSizeInt";
	public static final int RX_MAX_QUEUE_SIZE_INT_DEFAULT = 12;

	public static final String RX_NOISE_THRESHOLD_INT = "RxNoiseThresholdInt";
	public static final int RX_NOISE_THRESHOLD_INT_DEFAULT = 1900;

	public static final String RX_NOISE_OFFSET_INT = "RxNoiseOffsetInt";
	public static final int RX_NOISE_OFFSET_INT_DEFAULT = 5000;

	public static final String RX_MIN_IDLE_BITS_INT = "RxMinIdleBitsInt";
	public static final int RX_MIN_IDLE_BITS_INT_DEFAULT = 12;

	public static final String RX_SAMPLES_PER_BIT_INT = "RxSamplesPerBitInt";
	public static final int RX_SAMPLES_PER_BIT_INT_DEFAULT = 9;

	public static final String RX_DECODING_ALGORITHM_INT = "RxDecodingAlgorithmInt";
	/**
	 * Defaults to 1, the same value as RX_DECODING_ALG_SCHMITT below, so the default matches the
	 * first of the three algorithm codes.
	 */
	public static final int RX_DECODING_ALGORITHM_INT_DEFAULT = 1;

	public static final String RX_MSG_BLOCK_SIZE_INT = "RxMsgBlockSizeInt";
	public static final int RX_MSG_BLOCK_SIZE_INT_DEFAULT = 512;

	public static final String RX_BUFFER_SIZE_INT = "RxBufferSizeInt";
	public static final int RX_BUFFER_SIZE_INT_DEFAULT = 8192;

	public static final String RX_SLOPE_DETECT_INT = "RxSlopeDetectInt";
	public static final int RX_SLOPE_DETECT_INT_DEFAULT = 16384;

	public static final String RX_FORCE_WIRED_HEADSET_BOOL = "RxForceWiredHeadsetBool";
	public static final boolean RX_FORCE_WIRED_HEADSET_DEFAULT = false;

	public static final String RX_FILTER_CONSTANT_IIR_INT = "RxFilterConstantIIR";
	public static final int RX_FILTER_CONSTANT_IIR_INT_DEFAULT = 90;

	/**
	 * Algorithm codes are plain ints with no key of their own; the three codes run 1 to 3.
	 */
	public static final int RX_DECODING_ALG_SCHMITT = 1;
	public static final int RX_DECODING_ALG_SLOPE_DETECT = 2;

	public static final int RX_DECODING_ALG_IIR_FILTER = 3;


	/*
		Get and Set variables to and from the Share Preferences storage.
	 */
	public static final String PERIODIC_POLL_EN_BOOL = "PeriodicPollEnBool";
	/**
	 * A boxed Boolean, unlike the other flag defaults; autoboxing turns the literal true into
	 * Boolean.TRUE.
	 */
	public static final Boolean PERIODIC_POLL_EN_BOOL_DEFAULT = true;

	public static final String PERIODIC_INTERVAL_INT = "PeriodicIntervalInt";
	public static final int PERIODIC_INTERVAL_INT_DEFAULT = 1500;

	/*
		Micro Controller configuration
	 */
	public static final String HANDSHAKE_TIMEOUT_INT = "HandshakeTimeoutInt";
	public static final int HANDSHAKE_TIMEOUT_INT_DEFAULT = 800;

	public static final String MAX_RETRANSMITS_INT = "MaxRetransmitsInt";
	/**
	 * Retry limits default to 2 retransmits, 9 handshake retries and 3 periodic retries.
	 */
	public static final int MAX_RETRANSMITS_INT_DEFAULT = 2;

	public static final String MAX_HANDSHAKE_RETRIES_INT = "MaxHandshakeRetriesInt";
	public static final int MAX_HANDSHAKE_RETRIES_INT_DEFAULT = 9;

	public static final String MAX_PERIODIC_RETRIES_INT = "MaxPeriodicRetriesInt";
	public static final int MAX_PERIODIC_RETRIES_INT_DEFAULT = 3;

	public static final String ACK_TIMEOUT_LONG_INT = "AckTimeoutLongInt";
	/**
	 * Long and short ack timeouts default to 1200 and 800, with a length value of 128 beside them
	 * under its own key.
	 */
	public static final int ACK_TIMEOUT_LONG_INT_DEFAULT = 1200;

	public static final String ACK_TIMEOUT_SHORT_INT = "AckTimeoutShortInt";
	public static final int ACK_TIMEOUT_SHORT_INT_DEFAULT = 800;

	public static final String ACK_TIMEOUT_DIFF_LEN_INT = "AckTimeoutDiffLenInt";
	public static final int ACK_TIMEOUT_DIFF_LEN_INT_DEFAULT = 128;

	/*
		The Audio setting
	 */
	public static final String AUDIO_SETTING_BOOL = "AudioSettingBool";
	public static final boolean AUDIO_SETTING_DEFAULT = false;
}
