/*
 * Wraps a native speech recognizer. Profiles can be queried and set, command grammars are built
 * from string lists, files or memory under caller-chosen ids, and one grammar or dictation is
 * selected. StartRec then begins recognition on an audio source with a Handler whose OnRecognition
 * and OnAlert receive RecognitionData and AlertData. Each public method forwards to a static
 * native with this object's handle and returns that native's result, and the nested types carry
 * profile, result and alert data across that boundary.
 */
package intel.rssdk;

public class PXCMSpeechRecognition
  extends PXCMBase
{
  public static final int CUID = -2146187993;
  /**
   * Number of ranked alternatives held in RecognitionData.scores.
   */
  public static final int NBEST_SIZE = 4;
  public static final int DICTATION_BUFFER_SIZE = 1024;
  public static final int TAG_BUFFER_SIZE = 1024;
  public static final int SENTENCE_BUFFER_SIZE = 1024;
  
  PXCMSpeechRecognition(long handle, boolean delete)
  {
    super(handle, delete);
  }
  
  public PXCMSpeechRecognition()
  {
    super(0L, true);
  }
  
  private static native pxcmStatus PXCMSpeechRecognition_QueryProfile(long handle, int index, ProfileInfo info);
  
  private static native pxcmStatus PXCMSpeechRecognition_SetProfile(long handle, ProfileInfo info);
  
  private static native pxcmStatus PXCMSpeechRecognition_BuildGrammarFromStringList(long handle, int grammarId, String[] commands, int[] labels, int count);
  
  private static native pxcmStatus PXCMSpeechRecognition_BuildGrammarFromFile(long handle, int grammarId, GrammarFileType type, String path);
  
  private static native pxcmStatus PXCMSpeechRecognition_BuildGrammarFromMemory(long handle, int grammarId, GrammarFileType type, byte[] grammar);
  
  private static native pxcmStatus PXCMSpeechRecognition_ReleaseGrammar(long handle, int grammarId);
  
  private static native pxcmStatus PXCMSpeechRecognition_SetGrammar(long handle, int grammarId);
  
  private static native String PXCMSpeechRecognition_GetGrammarCompileErrors(long handle, int grammarId);
  
  private static native pxcmStatus PXCMSpeechRecognition_AddVocabToDictation(long handle, VocabFileType type, String vocab);
  
  private static native pxcmStatus PXCMSpeechRecognition_StartRec(long handle, long sourceHandle, Handler handler, RecognitionData recognitionData, AlertData alertData);
  
  private static native void PXCMSpeechRecognition_StopRec(long handle);
  
  public pxcmStatus QueryProfile(int index, ProfileInfo info)
  {
    // A null info is answered with PXCM_STATUS_HANDLE_INVALID without entering native code.
    if (info == null) {
      return pxcmStatus.PXCM_STATUS_HANDLE_INVALID;
    }
    return PXCMSpeechRecognition_QueryProfile(instance, index, info);
  }
  
  public pxcmStatus QueryProfile(ProfileInfo info)
  {
    // Delegates with index -1, so the null check in the indexed overload also applies here.
    return QueryProfile(-1, info);
  }
  
  public pxcmStatus SetProfile(ProfileInfo info)
  {
    return PXCMSpeechRecognition_SetProfile(instance, info);
  }
  
  /**
   * commands and labels are passed as parallel arrays with an explicit count; no Java-side check
   * ties count to the array lengths.
   */
  public pxcmStatus BuildGrammarFromStringList(int grammarId, String[] commands, int[] labels, int count)
  {
    return PXCMSpeechRecognition_BuildGrammarFromStringList(instance, grammarId, commands, labels, count);
  }
  
  public pxcmStatus BuildGrammarFromFile(int grammarId, GrammarFileType type, String path)
  {
    return PXCMSpeechRecognition_BuildGrammarFromFile(instance, grammarId, type, path);
  }
  
  public pxcmStatus BuildGrammarFromMemory(int grammarId, GrammarFileType type, byte[] grammar)
  {
    return PXCMSpeechRecognition_BuildGrammarFromMemory(instance, grammarId, type, grammar);
  }
  
  public String GetGrammarCompileErrors(int grammarId)
  {
    return PXCMSpeechRecognition_GetGrammarCompileErrors(instance, grammarId);
  }
  
  public pxcmStatus AddVocabToDictation(VocabFileType type, String vocab)
  {
    return PXCMSpeechRecognition_AddVocabToDictation(instance, type, vocab);
  }
  
  public pxcmStatus SetGrammar(int grammarId)
  {
    return PXCMSpeechRecognition_SetGrammar(instance, grammarId);
  }
  
  public pxcmStatus SetDictation()
  {
    // Dictation is selected as grammar id 0, so a command grammar built under id 0 would share the
    // id that SetDictation selects.
    return SetGrammar(0);
  }
  
  public pxcmStatus ReleaseGrammar(int grammarId)
  {
    return PXCMSpeechRecognition_ReleaseGrammar(instance, grammarId);
  }
  
  public pxcmStatus StartRec(PXCMAudioSource source, Handler handler)
  {
    // New result and alert holders are created on each call and passed to native code with the
    // handler; source must be non-null because its instance field is read directly.
    RecognitionData recognitionData = new RecognitionData();
    AlertData alertData = new AlertData();
    return PXCMSpeechRecognition_StartRec(instance, source.instance, handler, recognitionData, alertData);
  }
  
  public void StopRec()
  {
    PXCMSpeechRecognition_StopRec(instance);
  }
  
  public static class AlertData
  {
    public long timeStamp;
    public AlertType label;
  }
  
  public static enum AlertType
  {
    /**
     * The values are distinct powers of two from 1 to 128, so alert types can be combined in one
     * int bit mask.
     */
    ALERT_VOLUME_HIGH(1),
    ALERT_VOLUME_LOW(2),
    ALERT_SNR_LOW(4),
    ALERT_SPEECH_UNRECOGNIZABLE(8),
    ALERT_SPEECH_BEGIN(16),
    ALERT_SPEECH_END(32),
    ALERT_RECOGNITION_ABORTED(64),
    ALERT_RECOGNITION_END(128);
    
    public int value;
    
    private AlertType(int value)
    {
      this.value = value;
    }
  }
  
  public static enum GrammarFileType
  {
    GFT_NONE,
    GFT_LIST,
    GFT_JSGF,
    GFT_COMPILED_CONTEXT;
  }
  
  public static interface Handler
  {
    public void OnAlert(AlertData data);
    
    public void OnRecognition(RecognitionData data);
  }
  
  public static enum LanguageType
  {
    LANGUAGE_US_ENGLISH,
    LANGUAGE_GB_ENGLISH,
    LANGUAGE_DE_GERMAN,
    LANGUAGE_US_SPANISH,
    LANGUAGE_LA_SPANISH,
    LANGUAGE_FR_FRENCH,
    LANGUAGE_IT_ITALIAN,
    LANGUAGE_JP_JAPANESE,
    LANGUAGE_CN_CHINESE,
    LANGUAGE_BR_PORTUGUESE,
    LANGUAGE_RU_RUSSIAN;
  }
  
  public static class NBest
  {
    public String sentence;
    public String tags;
    public int label;
    public int confidence;
    
    public NBest()
    {
      // Both strings start empty rather than null, while label and confidence default to 0.
      tags = "";
      sentence = "";
    }
  }
  
  public static class ProfileInfo
  {
    /**
     * Defaults are an empty speaker, US English, endOfSentence 200 and threshold 0; QueryProfile
     * fills a caller-supplied instance of this class.
     */
    public String speaker = "";
    public LanguageType language = LanguageType.LANGUAGE_US_ENGLISH;
    public int endOfSentence = 200;
    public int threshold = 0;
  }
  
  public static class RecognitionData
  {
    public long timeStamp;
    public int grammar;
    public int duration;
    /**
     * The array has NBEST_SIZE (4) slots, but each element starts null until an NBest is assigned
     * to it.
     */
    public NBest[] scores = new NBest[NBEST_SIZE];
  }
  
  public static enum VocabFileType
  {
    VFT_NONE,
    VFT_LIST;
  }
}
