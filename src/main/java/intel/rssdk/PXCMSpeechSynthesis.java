/*
 * Wraps a native text-to-speech engine. A profile selects language, voice and output audio format,
 * and BuildSentence synthesizes text under a caller-chosen sentence id. The audio is then read
 * back through that id as a numbered series of PXCMAudio buffers before ReleaseSentence is called
 * for the same id. Each method forwards to a static native with this object's handle.
 */
package intel.rssdk;

public class PXCMSpeechSynthesis
  extends PXCMBase
{
  public static final int CUID = 1398032726;
  
  PXCMSpeechSynthesis(long handle, boolean delete)
  {
    super(handle, delete);
  }
  
  public PXCMSpeechSynthesis()
  {
    super(0L, true);
  }
  
  private static native pxcmStatus PXCMSpeechSynthesis_QueryProfile(long handle, int index, ProfileInfo info);
  
  private static native pxcmStatus PXCMSpeechSynthesis_SetProfile(long handle, ProfileInfo info);
  
  private static native pxcmStatus PXCMSpeechSynthesis_BuildSentence(long handle, int sentenceId, String text);
  
  private static native long PXCMSpeechSynthesis_QueryBuffer(long handle, int sentenceId, int index);
  
  private static native int PXCMSpeechSynthesis_QueryBufferNum(long handle, int sentenceId);
  
  private static native int PXCMSpeechSynthesis_QuerySampleNum(long handle, int sentenceId);
  
  private static native void PXCMSpeechSynthesis_ReleaseSentence(long handle, int sentenceId);
  
  public pxcmStatus QueryProfile(int index, ProfileInfo info)
  {
    return PXCMSpeechSynthesis_QueryProfile(instance, index, info);
  }
  
  public pxcmStatus QueryProfile(ProfileInfo info)
  {
    // Delegates to the indexed overload with index -1.
    return QueryProfile(-1, info);
  }
  
  public pxcmStatus SetProfile(ProfileInfo info)
  {
    return PXCMSpeechSynthesis_SetProfile(instance, info);
  }
  
  public pxcmStatus BuildSentence(int sentenceId, String text)
  {
    return PXCMSpeechSynthesis_BuildSentence(instance, sentenceId, text);
  }
  
  public PXCMAudio QueryBuffer(int sentenceId, int index)
  {
    // Read buffers only after BuildSentence has run for the same id, using QueryBufferNum for the
    // count; a zero native handle is returned as null.
    long buffer = PXCMSpeechSynthesis_QueryBuffer(instance, sentenceId, index);
    return buffer != 0L ? new PXCMAudio(buffer, false) : null;
  }
  
  public int QueryBufferNum(int sentenceId)
  {
    return PXCMSpeechSynthesis_QueryBufferNum(instance, sentenceId);
  }
  
  public int QuerySampleNum(int sentenceId)
  {
    return PXCMSpeechSynthesis_QuerySampleNum(instance, sentenceId);
  }
  
  public void ReleaseSentence(int sentenceId)
  {
    PXCMSpeechSynthesis_ReleaseSentence(instance, sentenceId);
  }
  
  public static enum LanguageType
  {
    /**
     * Unlike the recognition LanguageType, these constants carry explicit int codes in their value
     * field.
     */
    LANGUAGE_US_ENGLISH(1398107749),
    LANGUAGE_GB_ENGLISH(1111977573),
    LANGUAGE_DE_GERMAN(1162110308),
    LANGUAGE_US_SPANISH(1398109029),
    LANGUAGE_LA_SPANISH(1095529317),
    LANGUAGE_FR_FRENCH(1380348518),
    LANGUAGE_IT_ITALIAN(1414100073),
    LANGUAGE_JP_JAPANESE(1347051882),
    LANGUAGE_CN_CHINESE(1313040506),
    LANGUAGE_BR_PORTUGUESE(1380086896);
    
    public int value;
    
    private LanguageType(int value)
    {
      this.value = value;
    }
  }
  
  public static class ProfileInfo
  {
    /**
     * Each profile gets its own AudioInfo instance, so profiles never share an output-format
     * object.
     */
    public PXCMAudio.AudioInfo outputs = new PXCMAudio.AudioInfo();
    public LanguageType language = LanguageType.LANGUAGE_US_ENGLISH;
    public VoiceType voice = VoiceType.VOICE_ANY;
    public float rate = 100.0F;
    public int volume = 80;
    public int pitch = 100;
    public int eosPauseDuration = 1;
  }
  
  public static enum VoiceType
  {
    /**
     * This is the only voice constant, with value 0, and ProfileInfo uses it by default.
     */
    VOICE_ANY(0);
    
    public int value;
    
    private VoiceType(int value)
    {
      this.value = value;
    }
  }
}
