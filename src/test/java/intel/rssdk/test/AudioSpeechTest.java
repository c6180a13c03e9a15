/*
 * Tests the audio buffer, audio source, speech recognition and speech synthesis wrappers against
 * the runtime reached through PXCMSession. Each test makes its objects with session.CreateImpl,
 * casts them to the expected class, and compares returned statuses with PXCM_STATUS_NO_ERROR or a
 * specific error kind. Recognition runs go through listen, which starts a Recorder and stops
 * straight away. The expected event lists therefore require every event to have been delivered by
 * the time StopRec returns.
 */
package intel.rssdk.test;

import static org.junit.jupiter.api.Assertions.*;

import intel.rssdk.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AudioSpeechTest
{
    private static final pxcmStatus OK = pxcmStatus.PXCM_STATUS_NO_ERROR;
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own session and
     * no objects carry over between tests.
     */
    private final PXCMSession session = PXCMSession.CreateInstance();

    /**
     * Writes four PCM samples, checks that the buffer keeps them and its settings, then copies the
     * buffer and reads it back as shorts and as bytes.
     */
    @Test
    void audioBuffersKeepTheirSamplesInfoAndSettings()
    {
        PXCMAudio audio = (PXCMAudio)session.CreateImpl(PXCMAudio.CUID);
        PXCMAudio.AudioInfo info = audio.QueryInfo();
        // A new buffer is mono PCM and holds no samples.
        assertEquals(PXCMAudio.AudioFormat.AUDIO_FORMAT_PCM, info.format);
        assertEquals(1, info.nchannels);
        assertEquals(0, info.bufferSize);

        PXCMAudio.AudioData data = new PXCMAudio.AudioData();
        assertEquals(OK, audio.AcquireAccess(PXCMAudio.Access.ACCESS_WRITE, data));
        data.FromShortArray(new short[] { 1, 2, 3, -4 });
        assertEquals(OK, audio.ReleaseAccess(data));
        // Samples set on data after ReleaseAccess are not taken: the buffer still holds 4 samples,
        // and the copy later reads 1, 2, 3, -4 rather than 9.
        data.FromShortArray(new short[] { 9 });
        assertEquals(4, audio.QueryInfo().bufferSize);
        // Asking for IEEE float access to this PCM buffer is refused with
        // PXCM_STATUS_PARAM_UNSUPPORTED.
        assertEquals(pxcmStatus.PXCM_STATUS_PARAM_UNSUPPORTED,
            audio.AcquireAccess(PXCMAudio.Access.ACCESS_READ, PXCMAudio.AudioFormat.AUDIO_FORMAT_IEEE_FLOAT, data));

        audio.SetTimeStamp(77);
        audio.SetOptions(EnumSet.of(PXCMAudio.Option.OPTION_ANY));
        PXCMAudio copy = (PXCMAudio)session.CreateImpl(PXCMAudio.CUID);
        assertEquals(OK, copy.CopyAudio(audio));
        // A PXCMAudio built directly rather than through CreateImpl is rejected as a copy source
        // with HANDLE_INVALID.
        assertEquals(pxcmStatus.PXCM_STATUS_HANDLE_INVALID, copy.CopyAudio(new PXCMAudio()));
        assertEquals(OK, copy.AcquireAccess(PXCMAudio.Access.ACCESS_READ, data));
        // dataSize counts samples, not bytes: four shorts give 4.
        assertEquals(4, data.dataSize);
        assertArrayEquals(new short[] { 1, 2, 3, -4 }, data.ToShortArray(4));
        // Bytes come out little-endian: sample 1 gives bytes 1 and 0, and the third byte is the
        // low byte of sample 2.
        assertArrayEquals(new byte[] { 1, 0, 2 }, data.ToByteArray(3));
        // The timestamp and options are read from the original, which keeps what was set on it
        // before the copy.
        assertEquals(77, audio.QueryTimeStamp());
        assertEquals(EnumSet.of(PXCMAudio.Option.OPTION_ANY), audio.QueryOptions());
        assertEquals("Float", PXCMAudio.AudioFormatToString(PXCMAudio.AudioFormat.AUDIO_FORMAT_IEEE_FLOAT));
        // Two bytes per PCM sample, matching the byte pairs read back just above.
        assertEquals(2, PXCMAudio.AudioFormatToSize(PXCMAudio.AudioFormat.AUDIO_FORMAT_PCM));
    }

    /**
     * Scanning finds two devices; SetDevice chooses among them, and the volume keeps only an
     * accepted value.
     */
    @Test
    void audioSourcePicksAScannedDeviceAndKeepsAValidVolume()
    {
        PXCMAudioSource source = (PXCMAudioSource)session.CreateImpl(PXCMAudioSource.CUID);
        // A new source lists no devices until ScanDevices runs.
        assertEquals(0, source.QueryDeviceNum());
        source.ScanDevices();
        assertEquals(2, source.QueryDeviceNum());
        PXCMAudioSource.DeviceInfo first = new PXCMAudioSource.DeviceInfo(), second = new PXCMAudioSource.DeviceInfo();
        assertEquals(OK, source.QueryDeviceInfo(0, first));
        assertEquals(OK, source.QueryDeviceInfo(1, second));
        assertNotEquals(first.did, second.did);
        // Index 2 is past the two scanned devices.
        assertEquals(pxcmStatus.PXCM_STATUS_ITEM_UNAVAILABLE, source.QueryDeviceInfo(2, first));

        PXCMAudioSource.DeviceInfo current = new PXCMAudioSource.DeviceInfo();
        // Before SetDevice there is no current device to report.
        assertEquals(pxcmStatus.PXCM_STATUS_ITEM_UNAVAILABLE, source.QueryDeviceInfo(current));
        assertEquals(OK, source.SetDevice(second));
        assertEquals(OK, source.QueryDeviceInfo(current));
        assertEquals(second.name, current.name);
        // A did that matches no scanned device makes SetDevice fail with ITEM_UNAVAILABLE.
        current.did = "none";
        assertEquals(pxcmStatus.PXCM_STATUS_ITEM_UNAVAILABLE, source.SetDevice(current));

        assertEquals(OK, source.SetVolume(0.25F));
        // 1.5 is rejected, and the volume stays at the 0.25 set before it.
        assertEquals(pxcmStatus.PXCM_STATUS_PARAM_UNSUPPORTED, source.SetVolume(1.5F));
        assertEquals(0.25F, source.QueryVolume());
    }

    /** Records what a recognition run reports, one line an event. */
    private static class Recorder implements PXCMSpeechRecognition.Handler
    {
        /**
         * Events in arrival order: an alert as its label name, a recognition as
         * sentence/label/confidence/grammar/second sentence.
         */
        final List<String> events = new ArrayList<>();

        public void OnAlert(PXCMSpeechRecognition.AlertData data) { events.add(data.label.name()); }

        /**
         * Reads scores[0] as the best result, and also scores[1], so every recognition must carry
         * at least two scores. The expected strings end in "/" because the second sentence is
         * empty in every run these tests make.
         */
        public void OnRecognition(PXCMSpeechRecognition.RecognitionData data)
        {
            PXCMSpeechRecognition.NBest best = data.scores[0];
            events.add(best.sentence + "/" + best.label + "/" + best.confidence + "/" + data.grammar + "/" + data.scores[1].sentence);
        }
    }

    /**
     * Runs one recognition pass on source and returns the Recorder's lines. StopRec follows
     * StartRec at once, so the list holds only the events delivered by then.
     */
    private static List<String> listen(PXCMSpeechRecognition recognition, PXCMAudioSource source)
    {
        Recorder recorder = new Recorder();
        assertEquals(OK, recognition.StartRec(source, recorder));
        recognition.StopRec();
        return recorder.events;
    }

    /**
     * A string-list grammar turns the source's speech into two commands, each bracketed by speech
     * begin and end alerts.
     */
    @Test
    void recognitionHearsTheActiveGrammarsCommands()
    {
        PXCMAudioSource source = (PXCMAudioSource)session.CreateImpl(PXCMAudioSource.CUID);
        PXCMSpeechRecognition recognition = (PXCMSpeechRecognition)session.CreateImpl(PXCMSpeechRecognition.CUID);
        // The heard commands come back with the labels paired with them, 10 for "go left" and 20
        // for "stop", with confidence 100 and grammar id 1.
        assertEquals(OK, recognition.BuildGrammarFromStringList(1, new String[] { "go left", "stop", "unused" }, new int[] { 10, 20, 30 }, 2));
        assertEquals(OK, recognition.SetGrammar(1));
        assertEquals(List.of("ALERT_SPEECH_BEGIN", "go left/10/100/1/", "ALERT_SPEECH_END",
            "ALERT_SPEECH_BEGIN", "stop/20/100/1/", "ALERT_SPEECH_END"), listen(recognition, source));
        // A source built directly rather than through CreateImpl makes StartRec report
        // HANDLE_INVALID.
        assertEquals(pxcmStatus.PXCM_STATUS_HANDLE_INVALID, recognition.StartRec(new PXCMAudioSource(), new Recorder()));
    }

    /**
     * Covers profile switching, grammar compile failures, a JSGF grammar from a file, grammar
     * release, and dictation with and without a vocabulary.
     */
    @Test
    void recognitionGrammarsProfilesAndDictation(@TempDir Path dir) throws Exception
    {
        PXCMAudioSource source = (PXCMAudioSource)session.CreateImpl(PXCMAudioSource.CUID);
        PXCMSpeechRecognition recognition = (PXCMSpeechRecognition)session.CreateImpl(PXCMSpeechRecognition.CUID);
        // A null ProfileInfo is reported as HANDLE_INVALID rather than thrown.
        assertEquals(pxcmStatus.PXCM_STATUS_HANDLE_INVALID, recognition.QueryProfile(null));
        PXCMSpeechRecognition.ProfileInfo profile = new PXCMSpeechRecognition.ProfileInfo();
        profile.speaker = "ann";
        profile.language = PXCMSpeechRecognition.LanguageType.LANGUAGE_DE_GERMAN;
        profile.threshold = 7;
        assertEquals(OK, recognition.SetProfile(profile));
        PXCMSpeechRecognition.ProfileInfo current = new PXCMSpeechRecognition.ProfileInfo(), first = new PXCMSpeechRecognition.ProfileInfo();
        assertEquals(OK, recognition.QueryProfile(current));
        // Querying by index lists the available profiles rather than the current one: entry 0 has
        // a speaker other than "ann", and index 1 is past the end.
        assertEquals(OK, recognition.QueryProfile(0, first));
        assertEquals("ann", current.speaker);
        assertEquals(PXCMSpeechRecognition.LanguageType.LANGUAGE_DE_GERMAN, current.language);
        assertEquals(7, current.threshold);
        assertNotEquals("ann", first.speaker);
        assertEquals(pxcmStatus.PXCM_STATUS_ITEM_UNAVAILABLE, recognition.QueryProfile(1, current));

        // A list grammar of only blank lines fails to compile. Its errors are kept under id 2, but
        // the id gets no grammar that SetGrammar could activate.
        assertEquals(pxcmStatus.PXCM_STATUS_PARAM_UNSUPPORTED,
            recognition.BuildGrammarFromMemory(2, PXCMSpeechRecognition.GrammarFileType.GFT_LIST, " \n\n".getBytes(StandardCharsets.UTF_8)));
        assertFalse(recognition.GetGrammarCompileErrors(2).isEmpty());
        assertEquals(pxcmStatus.PXCM_STATUS_ITEM_UNAVAILABLE, recognition.SetGrammar(2));
        // A missing file gives FILE_READ_FAILED, and GFT_NONE is refused even when there is
        // content.
        assertEquals(pxcmStatus.PXCM_STATUS_FILE_READ_FAILED,
            recognition.BuildGrammarFromFile(3, PXCMSpeechRecognition.GrammarFileType.GFT_LIST, dir.resolve("missing").toString()));
        assertEquals(pxcmStatus.PXCM_STATUS_PARAM_UNSUPPORTED,
            recognition.BuildGrammarFromMemory(3, PXCMSpeechRecognition.GrammarFileType.GFT_NONE, "a".getBytes(StandardCharsets.UTF_8)));

        // The alternatives separated by | become the commands; "green light" stays a single
        // two-word command.
        Path jsgf = Files.writeString(dir.resolve("colours.jsgf"), "#JSGF V1.0;\ngrammar colours;\npublic <colour> = red | green light ;\n");
        assertEquals(OK, recognition.BuildGrammarFromFile(4, PXCMSpeechRecognition.GrammarFileType.GFT_JSGF, jsgf.toString()));
        // An empty error string marks a compile without errors.
        assertEquals("", recognition.GetGrammarCompileErrors(4));
        assertEquals(OK, recognition.SetGrammar(4));
        // JSGF commands are numbered from 1 in the order written, red 1 and green light 2, under
        // grammar id 4.
        assertEquals(List.of("ALERT_SPEECH_BEGIN", "red/1/100/4/", "ALERT_SPEECH_END",
            "ALERT_SPEECH_BEGIN", "green light/2/100/4/", "ALERT_SPEECH_END"), listen(recognition, source));
        // After ReleaseGrammar, the id can no longer be activated.
        assertEquals(OK, recognition.ReleaseGrammar(4));
        assertEquals(pxcmStatus.PXCM_STATUS_ITEM_UNAVAILABLE, recognition.SetGrammar(4));

        assertEquals(OK, recognition.SetDictation());
        // Dictation without a vocabulary recognises nothing from this source and raises only the
        // unrecognizable alert.
        assertEquals(List.of("ALERT_SPEECH_UNRECOGNIZABLE"), listen(recognition, source));
        assertEquals(OK, recognition.AddVocabToDictation(PXCMSpeechRecognition.VocabFileType.VFT_LIST, "hello\nworld\n"));
        // With the newline-separated vocabulary added, the same audio is heard as "hello world",
        // with label 0 and grammar 0.
        assertEquals(List.of("ALERT_SPEECH_BEGIN", "hello world/0/100/0/", "ALERT_SPEECH_END"), listen(recognition, source));
    }

    /**
     * The profile's output settings shape each built sentence: the samples are split into buffers
     * of bufferSize, each with the profile's channel count.
     */
    @Test
    void synthesisBuildsSentencesInTheProfilesFormat()
    {
        PXCMSpeechSynthesis synthesis = (PXCMSpeechSynthesis)session.CreateImpl(PXCMSpeechSynthesis.CUID);
        PXCMSpeechSynthesis.ProfileInfo profile = new PXCMSpeechSynthesis.ProfileInfo();
        // Profile 0 is taken as the base and changed; there is no profile at index 1.
        assertEquals(OK, synthesis.QueryProfile(0, profile));
        profile.outputs.nchannels = 2;
        profile.outputs.bufferSize = 1000;
        profile.pitch = 120;
        assertEquals(OK, synthesis.SetProfile(profile));
        PXCMSpeechSynthesis.ProfileInfo current = new PXCMSpeechSynthesis.ProfileInfo();
        assertEquals(OK, synthesis.QueryProfile(current));
        assertEquals(2, current.outputs.nchannels);
        assertEquals(1000, current.outputs.bufferSize);
        assertEquals(120, current.pitch);
        assertEquals(pxcmStatus.PXCM_STATUS_ITEM_UNAVAILABLE, synthesis.QueryProfile(1, current));

        assertEquals(OK, synthesis.BuildSentence(1, "hello"));
        int samples = synthesis.QuerySampleNum(1);
        assertTrue(samples > 1000);
        // Buffers hold 1000 samples each, so the count rounds up: 2500 samples would need (2500 +
        // 999) / 1000 = 3 buffers.
        assertEquals((samples + 999) / 1000, synthesis.QueryBufferNum(1));
        PXCMAudio.AudioInfo info = synthesis.QueryBuffer(1, 0).QueryInfo();
        assertEquals(1000, info.bufferSize);
        assertEquals(2, info.nchannels);
        // An index equal to the buffer count is past the end and gives null.
        assertNull(synthesis.QueryBuffer(1, synthesis.QueryBufferNum(1)));
        assertEquals(OK, synthesis.BuildSentence(2, "hello hello"));
        // Longer text gives more samples.
        assertTrue(synthesis.QuerySampleNum(2) > samples);
        // Only rate changes in the reused profile, and at 200 the same word comes out shorter than
        // sentence 1.
        profile.rate = 200;
        synthesis.SetProfile(profile);
        assertEquals(OK, synthesis.BuildSentence(3, "hello"));
        assertTrue(synthesis.QuerySampleNum(3) < samples);
        // Empty text is refused.
        assertEquals(pxcmStatus.PXCM_STATUS_PARAM_UNSUPPORTED, synthesis.BuildSentence(4, ""));

        // Once released, sentence 1 reports no buffers instead of an error.
        synthesis.ReleaseSentence(1);
        assertEquals(0, synthesis.QueryBufferNum(1));
        assertNull(synthesis.QueryBuffer(1, 0));
    }
}
