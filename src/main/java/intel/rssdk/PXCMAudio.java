/*
 * Wraps a native audio buffer handle kept in PXCMBase.instance, and each method passes that handle
 * to a static native call. QueryInfo fills a fresh AudioInfo. Sample access goes through an
 * AudioData object: AcquireAccess hands it to native code, its array methods use its nativeRef
 * field, and ReleaseAccess passes it back. The enums carry the integer codes that cross into
 * native code.
 */
package intel.rssdk;

import java.util.EnumSet;

public class PXCMAudio extends PXCMBase {
	public static final int CUID = 962214344;
	
	public static enum Access {
		ACCESS_READ,
		ACCESS_WRITE,
		ACCESS_READ_WRITE
	};
	
	public static enum AudioFormat
    {
		AUDIO_FORMAT_PCM (1296257040, "PCM"),
		AUDIO_FORMAT_IEEE_FLOAT (1414284832, "Float");

		public final int value;
		public final String name;
		
		private AudioFormat(int value, String name) { this.value = value; this.name = name; }
		
		public String toString() { return name; }
		/**
		 * Reads the low byte of the code as bits and turns it into bytes per sample: a low byte of
		 * 0x20 (32) gives 32>>3 = 4.
		 */
		public int toSize() { return (value&0xff)>>3; }
    } ;
    
    /**
     * Each value is a single bit, so channels can be combined by OR-ing them; AudioInfo holds them
     * as an EnumSet.
     */
    public static enum ChannelMask
	{
        CHANNEL_MASK_FRONT_LEFT		  (0x01),
        CHANNEL_MASK_FRONT_RIGHT	  (0x02),
        CHANNEL_MASK_FRONT_CENTER	  (0x04),
        CHANNEL_MASK_LOW_FREQUENCY	  (0x08),
        CHANNEL_MASK_BACK_LEFT		  (0x10),
        CHANNEL_MASK_BACK_RIGHT       (0x20),
        CHANNEL_MASK_SIDE_LEFT        (0x0200),
        CHANNEL_MASK_SIDE_RIGHT       (0x0400);

		public final int value;

		private ChannelMask(int value) { this.value = value; }
	};
	
	public static enum Option
    {
        /**
         * OPTION_ANY is the only option, with code 0, and the shorter AcquireAccess overloads pass
         * it.
         */
        OPTION_ANY (0);

		public final int value;

		private Option(int value) { this.value = value; }
    } ;

	/**
	 * Filled in place by QueryInfo; it starts as PCM with an empty channel set, and the int fields
	 * stay 0 unless the native call writes them.
	 */
	public static class AudioInfo 
	{
        public AudioFormat format = AudioFormat.AUDIO_FORMAT_PCM; 
        public int nchannels;
        public int sampleRate;  
        public EnumSet<ChannelMask> channelMask = EnumSet.noneOf(ChannelMask.class);
        public int bufferSize;  
    }
        
	public static class AudioData 
	{
        /**
         * Of these fields, this class's methods read only nativeRef.
         */
        public long dataPtr;
        public AudioFormat format;
        public int dataSize; 
        public long nativeRef; 

		private static native byte[] PXCMAudio_AudioData_ToByteArray(long instance, byte[] array);
		private static native short[] PXCMAudio_AudioData_ToShortArray(long instance, short[] array);
		private static native int[] PXCMAudio_AudioData_ToIntArray(long instance, int[] array);
		private static native float[] PXCMAudio_AudioData_ToFloatArray(long instance, float[] array);

		/**
		 * Returns whatever the native call returns for the caller's array, while the size-based
		 * overloads return the array they allocated and ignore the native return value.
		 */
		public byte[] ToByteArray(byte[] array) { return PXCMAudio_AudioData_ToByteArray(nativeRef, array); }
		public byte[] ToByteArray(int arraySize) { 
			byte[] array = new byte[arraySize]; 
			PXCMAudio_AudioData_ToByteArray(nativeRef, array);
			return array;
		}
		
		public short[] ToShortArray(short[] array) {return PXCMAudio_AudioData_ToShortArray(nativeRef, array); }
		public short[] ToShortArray(int arraySize) {
			short[] array = new short[arraySize]; 
			PXCMAudio_AudioData_ToShortArray(nativeRef, array);
			return array;
		}
		
		/**
		 * Unlike the other array-taking overloads, this one returns the caller's own array rather
		 * than the native result.
		 */
		public int[] ToIntArray(int[] array) { PXCMAudio_AudioData_ToIntArray(nativeRef, array); return array; }
		public int[] ToIntArray(int arraySize) {
			int[] array = new int[arraySize]; 
			PXCMAudio_AudioData_ToIntArray(nativeRef, array);
			return array;
		}
		
		public float[] ToFloatArray(float[] array) { return PXCMAudio_AudioData_ToFloatArray(nativeRef, array); }
		public float[] ToByeArray(int arraySize) {
			float[] array = new float[arraySize]; 
			PXCMAudio_AudioData_ToFloatArray(nativeRef, array);
			return array;
		}

		private static native void PXCMAudio_AudioData_FromByteArray(long instance, byte[] array);
		private static native void PXCMAudio_AudioData_FromShortArray(long instance, short[] array);
		private static native void PXCMAudio_AudioData_FromFloatArray(long instance, float[] array);

		/**
		 * The From methods copy an array to the native side keyed by nativeRef and return nothing,
		 * so no status is reported.
		 */
		public void FromByteArray(byte[] array) { PXCMAudio_AudioData_FromByteArray(nativeRef, array); }
		public void FromShortArray(short[] array) { PXCMAudio_AudioData_FromShortArray(nativeRef, array); }
		public void FromFloatArray(float[] array) { PXCMAudio_AudioData_FromFloatArray(nativeRef, array); }
    }
	
	private static native void PXCMAudio_QueryInfo(long instance, AudioInfo info);
	private static native EnumSet<Option> PXCMAudio_QueryOptions(long instance);
	private static native void PXCMAudio_SetOptions(long instance, EnumSet<Option> options);
	private static native long PXCMAudio_QueryTimeStamp(long instance);
	private static native void PXCMAudio_SetTimeStamp(long instance, long timeStamp);
	private static native pxcmStatus PXCMAudio_CopyAudio(long instance, PXCMAudio audio);
	private static native pxcmStatus PXCMAudio_AcquireAccess(long instance, Access access, int format, int option, AudioData audioData);
	private static native pxcmStatus PXCMAudio_ReleaseAccess(long instance, AudioData audioData);
	private static native void PXCMAudio_Release(long instance);

	/**
	 * Gives the same labels as AudioFormat.toString; a null format throws NullPointerException at
	 * the switch.
	 */
	public static String AudioFormatToString(AudioFormat format) {
		String str;
		switch(format)
		{
		case AUDIO_FORMAT_PCM:
			str = "PCM";
			break;
		case AUDIO_FORMAT_IEEE_FLOAT:
			str = "Float";
			break;
		default:
			str = "Unknown";
			break;
		}
		return str;
	}
	public static int AudioFormatToSize(AudioFormat format) {
		return ((format.value)&0xff)>>3;
	}

	public AudioInfo QueryInfo()
	{
		AudioInfo info = new AudioInfo();
		PXCMAudio_QueryInfo(instance, info);
		return info;
	}
	
	public EnumSet<Option> QueryOptions() {
		return PXCMAudio_QueryOptions(instance);
	}

	public void SetOptions(EnumSet<Option> options) {
		PXCMAudio_SetOptions(instance, options);
	}

	public long QueryTimeStamp()
	{
		return PXCMAudio_QueryTimeStamp(instance);
	}

	public void SetTimeStamp(long timeStamp)
	{
		PXCMAudio_SetTimeStamp(instance, timeStamp);
	}

	public pxcmStatus CopyAudio(PXCMAudio audio) {
		return PXCMAudio_CopyAudio(instance, audio); 
	}

	/**
	 * Only the format and option are reduced to their int codes here; the access type goes to
	 * native code as the enum itself.
	 */
	public pxcmStatus AcquireAccess(Access accessType, AudioFormat format, Option option, AudioData data) {
		return PXCMAudio_AcquireAccess(instance, accessType, format.value, option.value, data);
	}
	/**
	 * Shorter overloads fill in defaults: OPTION_ANY, and in the two-argument form PCM as well.
	 */
	public pxcmStatus AcquireAccess(Access accessType, AudioFormat format, AudioData data) {
		return AcquireAccess(accessType, format, Option.OPTION_ANY, data);
	}
	public pxcmStatus AcquireAccess(Access accessType, AudioData data) {
		return AcquireAccess(accessType, AudioFormat.AUDIO_FORMAT_PCM, Option.OPTION_ANY, data);
	}
    
	/**
	 * Nothing here resets the AudioData fields, so nativeRef keeps its last value after release.
	 */
	public pxcmStatus ReleaseAccess(AudioData data) {
		return PXCMAudio_ReleaseAccess(instance, data);
	}
	
	
	/**
	 * Adds nothing to PXCMBase.close, which releases the handle only while the count is positive
	 * and otherwise zeroes it.
	 */
	@Override
	public void close()
	{
		super.close();
	}
    
	
	/**
	 * The handle is 0, so close returns at once despite the count of 1.
	 */
	public PXCMAudio()
	{
		super(0, true);
	}; 
	
	/**
	 * addRef true gives this wrapper one reference for close to release; false only borrows the
	 * handle.
	 */
	public PXCMAudio(long instance, boolean addRef) 
	{   
        super(instance, addRef);	
	}
}
