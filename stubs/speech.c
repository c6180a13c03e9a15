/* Stand-in for the native runtime: speech recognition and speech synthesis. There is no microphone
 * or voice: recognition hears the active grammar's commands in order, synthesis makes a plain tone. */
#include <math.h>
#include "rssdk.h"

#define REC "intel/rssdk/PXCMSpeechRecognition"
#define SYN "intel/rssdk/PXCMSpeechSynthesis"

enum { GFT_LIST = 1, GFT_JSGF = 2 };
enum { ALERT_SPEECH_UNRECOGNIZABLE = 3, ALERT_SPEECH_BEGIN = 4, ALERT_SPEECH_END = 5 };

/* Splits text in place into trimmed, non-empty commands: a line each, or for JSGF the
 * alternatives (split at '|') of every rule. Returns the count; *out is malloc'd. */
static int parse(char *text, int type, char ***out)
{
    int n = 0;
    *out = NULL;
    for (char *stmt = text, *next; stmt; stmt = next) {
        next = strpbrk(stmt, type == GFT_JSGF ? ";" : "\n");
        if (next) *next++ = 0;
        char *alt = stmt;
        if (type == GFT_JSGF) {
            alt = strchr(stmt, '=');
            if (!alt) continue;
            alt++;
        }
        for (char *end; alt; alt = end) {
            end = type == GFT_JSGF ? strchr(alt, '|') : NULL;
            if (end) *end++ = 0;
            while (*alt == ' ' || *alt == '\t' || *alt == '\r' || *alt == '\n') alt++;
            char *z = alt + strlen(alt);
            while (z > alt && (z[-1] == ' ' || z[-1] == '\t' || z[-1] == '\r' || z[-1] == '\n')) *--z = 0;
            if (!*alt) continue;
            *out = realloc(*out, (n + 1) * sizeof(char *));
            (*out)[n++] = alt;
        }
    }
    return n;
}

/* PXCMSpeechRecognition */
typedef struct {
    int id, built, n;
    char **commands;
    int *labels;
    char error[64];
} Grammar;

typedef struct {
    char speaker[128];
    int language, endOfSentence, threshold;
} RecProfile;

typedef struct {
    Obj o;
    RecProfile current;
    Grammar *grammars;
    int ngrammars, active, nvocab;
    char **vocab;
    jobject handler;
    jlong clock;
} Recognition;

static void free_strings(char **s, int n)
{
    for (int i = 0; i < n; i++) free(s[i]);
    free(s);
}

static void free_grammar(Grammar *g)
{
    free_strings(g->commands, g->n);
    free(g->labels);
}

static void recognition_done(JNIEnv *env, Obj *o)
{
    Recognition *r = (Recognition *)o;
    for (int i = 0; i < r->ngrammars; i++) free_grammar(&r->grammars[i]);
    free(r->grammars);
    free_strings(r->vocab, r->nvocab);
    if (r->handler) (*env)->DeleteGlobalRef(env, r->handler);
}

static const RecProfile rec_default = { "default", 0, 200, 0 };

Obj *speech_recognition_new(void)
{
    Recognition *r = (Recognition *)obj_new(sizeof(Recognition), CUID_SPEECH_RECOGNITION);
    r->current = rec_default;
    r->o.done = recognition_done;
    return &r->o;
}

static Grammar *find_grammar(Recognition *r, int id)
{
    for (int i = 0; i < r->ngrammars; i++) if (r->grammars[i].id == id) return &r->grammars[i];
    return NULL;
}

/* Keeps the commands (copied) as grammar id; a grammar with no command fails. */
static jobject build(JNIEnv *env, Recognition *r, int id, char **commands, const jint *labels, int n)
{
    Grammar *g = find_grammar(r, id);
    if (g) free_grammar(g);
    else {
        r->grammars = realloc(r->grammars, ++r->ngrammars * sizeof(Grammar));
        g = &r->grammars[r->ngrammars - 1];
    }
    memset(g, 0, sizeof *g);
    g->id = id;
    g->commands = malloc((n ? n : 1) * sizeof(char *));
    g->labels = malloc((n ? n : 1) * sizeof(int));
    for (int i = 0; i < n; i++) {
        g->commands[i] = strdup(commands[i]);
        g->labels[i] = labels ? labels[i] : i + 1;
    }
    g->n = n;
    g->built = n > 0;
    if (!n) snprintf(g->error, sizeof g->error, "grammar %d has no command", id);
    return status(env, n ? ST_NO_ERROR : ST_PARAM_UNSUPPORTED);
}

static jobject build_text(JNIEnv *env, Recognition *r, int id, int type, char *text)
{
    char **commands;
    int n = parse(text, type, &commands);
    jobject st = build(env, r, id, commands, NULL, n);
    free(commands);
    return st;
}

JNIEXPORT jobject NAT(PXCMSpeechRecognition, QueryProfile)(JNIEnv *env, jclass c, jlong h, jint index, jobject info)
{
    Recognition *r = (Recognition *)obj_of(h, CUID_SPEECH_RECOGNITION);
    if (!r || !info) return status(env, ST_HANDLE_INVALID);
    const RecProfile *p = index == 0 ? &rec_default : index == -1 ? &r->current : NULL;
    if (!p) return status(env, ST_ITEM_UNAVAILABLE);
    set_str(env, info, "speaker", p->speaker);
    set_enum(env, info, "language", REC "$LanguageType", p->language);
    set_int(env, info, "endOfSentence", p->endOfSentence);
    set_int(env, info, "threshold", p->threshold);
    return status(env, ST_NO_ERROR);
}

JNIEXPORT jobject NAT(PXCMSpeechRecognition, SetProfile)(JNIEnv *env, jclass c, jlong h, jobject info)
{
    Recognition *r = (Recognition *)obj_of(h, CUID_SPEECH_RECOGNITION);
    if (!r || !info) return status(env, ST_HANDLE_INVALID);
    get_str(env, info, "speaker", r->current.speaker, sizeof r->current.speaker);
    r->current.language = get_enum(env, info, "language", REC "$LanguageType");
    r->current.endOfSentence = get_int(env, info, "endOfSentence");
    r->current.threshold = get_int(env, info, "threshold");
    return status(env, ST_NO_ERROR);
}

JNIEXPORT jobject NAT(PXCMSpeechRecognition, BuildGrammarFromStringList)(JNIEnv *env, jclass c, jlong h,
    jint id, jobjectArray commands, jintArray labels, jint count)
{
    Recognition *r = (Recognition *)obj_of(h, CUID_SPEECH_RECOGNITION);
    if (!r) return status(env, ST_HANDLE_INVALID);
    int n = commands ? (*env)->GetArrayLength(env, commands) : 0;
    if (count < n) n = count < 0 ? 0 : count;
    if (labels && (*env)->GetArrayLength(env, labels) < n) n = (*env)->GetArrayLength(env, labels);
    char **list = malloc((n ? n : 1) * sizeof(char *));
    jint *lab = labels ? (*env)->GetIntArrayElements(env, labels, NULL) : NULL;
    for (int i = 0; i < n; i++) {
        list[i] = jstr_dup(env, (*env)->GetObjectArrayElement(env, commands, i));
        if (!list[i]) list[i] = strdup("");
    }
    jobject st = build(env, r, id, list, lab, n);
    if (lab) (*env)->ReleaseIntArrayElements(env, labels, lab, JNI_ABORT);
    free_strings(list, n);
    return st;
}

JNIEXPORT jobject NAT(PXCMSpeechRecognition, BuildGrammarFromFile)(JNIEnv *env, jclass c, jlong h,
    jint id, jobject type, jstring path)
{
    Recognition *r = (Recognition *)obj_of(h, CUID_SPEECH_RECOGNITION);
    if (!r) return status(env, ST_HANDLE_INVALID);
    int t = enum_ordinal(env, type);
    if (t != GFT_LIST && t != GFT_JSGF) return status(env, ST_PARAM_UNSUPPORTED);
    char *name = jstr_dup(env, path);
    FILE *f = name ? fopen(name, "rb") : NULL;
    free(name);
    if (!f) return status(env, ST_FILE_READ_FAILED);
    char *text = NULL;
    size_t len = 0, got;
    do {
        text = realloc(text, len + 4097);
        got = fread(text + len, 1, 4096, f);
        len += got;
    } while (got == 4096);
    fclose(f);
    text[len] = 0;
    jobject st = build_text(env, r, id, t, text);
    free(text);
    return st;
}

JNIEXPORT jobject NAT(PXCMSpeechRecognition, BuildGrammarFromMemory)(JNIEnv *env, jclass c, jlong h,
    jint id, jobject type, jbyteArray grammar)
{
    Recognition *r = (Recognition *)obj_of(h, CUID_SPEECH_RECOGNITION);
    if (!r) return status(env, ST_HANDLE_INVALID);
    int t = enum_ordinal(env, type);
    if (t != GFT_LIST && t != GFT_JSGF) return status(env, ST_PARAM_UNSUPPORTED);
    int len = grammar ? (*env)->GetArrayLength(env, grammar) : 0;
    char *text = calloc(len + 1, 1);
    if (len) (*env)->GetByteArrayRegion(env, grammar, 0, len, (jbyte *)text);
    jobject st = build_text(env, r, id, t, text);
    free(text);
    return st;
}

JNIEXPORT jobject NAT(PXCMSpeechRecognition, ReleaseGrammar)(JNIEnv *env, jclass c, jlong h, jint id)
{
    Recognition *r = (Recognition *)obj_of(h, CUID_SPEECH_RECOGNITION);
    if (!r) return status(env, ST_HANDLE_INVALID);
    Grammar *g = find_grammar(r, id);
    if (!g) return status(env, ST_ITEM_UNAVAILABLE);
    free_grammar(g);
    *g = r->grammars[--r->ngrammars];
    if (r->active == id) r->active = 0;
    return status(env, ST_NO_ERROR);
}

JNIEXPORT jobject NAT(PXCMSpeechRecognition, SetGrammar)(JNIEnv *env, jclass c, jlong h, jint id)
{
    Recognition *r = (Recognition *)obj_of(h, CUID_SPEECH_RECOGNITION);
    if (!r) return status(env, ST_HANDLE_INVALID);
    Grammar *g = find_grammar(r, id);
    if (id != 0 && !(g && g->built)) return status(env, ST_ITEM_UNAVAILABLE);
    r->active = id;
    return status(env, ST_NO_ERROR);
}

JNIEXPORT jstring NAT(PXCMSpeechRecognition, GetGrammarCompileErrors)(JNIEnv *env, jclass c, jlong h, jint id)
{
    Recognition *r = (Recognition *)obj_of(h, CUID_SPEECH_RECOGNITION);
    Grammar *g = r ? find_grammar(r, id) : NULL;
    return (*env)->NewStringUTF(env, g ? g->error : "");
}

JNIEXPORT jobject NAT(PXCMSpeechRecognition, AddVocabToDictation)(JNIEnv *env, jclass c, jlong h, jobject type, jstring vocab)
{
    Recognition *r = (Recognition *)obj_of(h, CUID_SPEECH_RECOGNITION);
    if (!r) return status(env, ST_HANDLE_INVALID);
    char *text = jstr_dup(env, vocab), **words;
    if (enum_ordinal(env, type) != 1 || !text) {  /* VFT_LIST */
        free(text);
        return status(env, ST_PARAM_UNSUPPORTED);
    }
    int n = parse(text, GFT_LIST, &words);
    r->vocab = realloc(r->vocab, (r->nvocab + n + 1) * sizeof(char *));
    for (int i = 0; i < n; i++) r->vocab[r->nvocab++] = strdup(words[i]);
    free(words);
    free(text);
    return status(env, ST_NO_ERROR);
}

static void alert(JNIEnv *env, Recognition *r, jobject data, int label)
{
    set_long(env, data, "timeStamp", ++r->clock);
    set_enum(env, data, "label", REC "$AlertType", label);
    (*env)->CallVoidMethod(env, r->handler, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, r->handler),
        "OnAlert", "(L" REC "$AlertData;)V"), data);
}

/* One sentence heard: speech begins, is recognised, ends. Returns 0 when the handler threw. */
static int heard(JNIEnv *env, Recognition *r, jobject data, jobject alertData, const char *sentence, int label)
{
    alert(env, r, alertData, ALERT_SPEECH_BEGIN);
    if ((*env)->ExceptionCheck(env)) return 0;
    jobjectArray scores = (*env)->NewObjectArray(env, 4, (*env)->FindClass(env, REC "$NBest"), NULL);
    for (int i = 0; i < 4; i++) {
        jobject best = new_obj(env, REC "$NBest");
        if (i == 0) {
            set_str(env, best, "sentence", sentence);
            set_int(env, best, "label", label);
            set_int(env, best, "confidence", 100);
        }
        (*env)->SetObjectArrayElement(env, scores, i, best);
        (*env)->DeleteLocalRef(env, best);
    }
    set_obj(env, data, "scores", "[L" REC "$NBest;", scores);
    set_long(env, data, "timeStamp", ++r->clock);
    set_int(env, data, "grammar", r->active);
    set_int(env, data, "duration", (int)strlen(sentence) * 50);
    (*env)->CallVoidMethod(env, r->handler, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, r->handler),
        "OnRecognition", "(L" REC "$RecognitionData;)V"), data);
    if ((*env)->ExceptionCheck(env)) return 0;
    alert(env, r, alertData, ALERT_SPEECH_END);
    return !(*env)->ExceptionCheck(env);
}

static int hear(JNIEnv *env, Recognition *r, jobject data, jobject alertData, const char *sentence, int label)
{
    if ((*env)->PushLocalFrame(env, 16) < 0) return 0;
    int ok = heard(env, r, data, alertData, sentence, label);
    (*env)->PopLocalFrame(env, NULL);
    return ok;
}

JNIEXPORT jobject NAT(PXCMSpeechRecognition, StartRec)(JNIEnv *env, jclass c, jlong h, jlong source,
    jobject handler, jobject data, jobject alertData)
{
    Recognition *r = (Recognition *)obj_of(h, CUID_SPEECH_RECOGNITION);
    if (!r || !obj_of(source, CUID_AUDIO_SOURCE)) return status(env, ST_HANDLE_INVALID);
    if (r->handler) (*env)->DeleteGlobalRef(env, r->handler);
    r->handler = handler ? (*env)->NewGlobalRef(env, handler) : NULL;
    if (!handler) return status(env, ST_NO_ERROR);
    Grammar *g = r->active ? find_grammar(r, r->active) : NULL;
    if (g) {
        for (int i = 0; i < g->n && hear(env, r, data, alertData, g->commands[i], g->labels[i]); i++) {}
    } else if (r->nvocab) {
        size_t len = 1;
        for (int i = 0; i < r->nvocab; i++) len += strlen(r->vocab[i]) + 1;
        char *sentence = calloc(len, 1);
        for (int i = 0; i < r->nvocab; i++) strcat(strcat(sentence, i ? " " : ""), r->vocab[i]);
        hear(env, r, data, alertData, sentence, 0);
        free(sentence);
    } else {
        alert(env, r, alertData, ALERT_SPEECH_UNRECOGNIZABLE);
    }
    return status(env, ST_NO_ERROR);
}

JNIEXPORT void NAT(PXCMSpeechRecognition, StopRec)(JNIEnv *env, jclass c, jlong h)
{
    Recognition *r = (Recognition *)obj_of(h, CUID_SPEECH_RECOGNITION);
    if (!r || !r->handler) return;
    (*env)->DeleteGlobalRef(env, r->handler);
    r->handler = NULL;
}

/* PXCMSpeechSynthesis */
typedef struct {
    Audio outputs; /* format, channels, rate and mask of the output; its header is unused */
    int bufferSize, language, voice, volume, pitch, eosPauseDuration;
    float rate;
} SynProfile;

typedef struct {
    int id, nbuffers, samples;
    Audio **buffers;
} Sentence;

typedef struct {
    Obj o;
    SynProfile def, current;
    int nsentences;
    Sentence *sentences;
} Synthesis;

static void free_sentence(JNIEnv *env, Sentence *s)
{
    for (int i = 0; i < s->nbuffers; i++) obj_release(env, &s->buffers[i]->o);
    free(s->buffers);
}

static void synthesis_done(JNIEnv *env, Obj *o)
{
    Synthesis *s = (Synthesis *)o;
    for (int i = 0; i < s->nsentences; i++) free_sentence(env, &s->sentences[i]);
    free(s->sentences);
}

Obj *speech_synthesis_new(void)
{
    Synthesis *s = (Synthesis *)obj_new(sizeof(Synthesis), CUID_SPEECH_SYNTHESIS);
    SynProfile p = { .bufferSize = 0, .language = 0, .voice = 0, .volume = 80, .pitch = 100,
                     .eosPauseDuration = 1, .rate = 100 };
    p.outputs.format = FORMAT_PCM;
    p.outputs.nchannels = 1;
    p.outputs.sampleRate = 16000;
    p.outputs.channelMask = 0x04;
    s->def = s->current = p;
    s->o.done = synthesis_done;
    return &s->o;
}

static Sentence *find_sentence(Synthesis *s, int id)
{
    for (int i = 0; s && i < s->nsentences; i++) if (s->sentences[i].id == id) return &s->sentences[i];
    return NULL;
}

JNIEXPORT jobject NAT(PXCMSpeechSynthesis, QueryProfile)(JNIEnv *env, jclass c, jlong h, jint index, jobject info)
{
    Synthesis *s = (Synthesis *)obj_of(h, CUID_SPEECH_SYNTHESIS);
    if (!s || !info) return status(env, ST_HANDLE_INVALID);
    const SynProfile *p = index == 0 ? &s->def : index == -1 ? &s->current : NULL;
    if (!p) return status(env, ST_ITEM_UNAVAILABLE);
    jobject outputs = new_obj(env, "intel/rssdk/PXCMAudio$AudioInfo");
    audio_info_put(env, &p->outputs, outputs, p->bufferSize);
    set_obj(env, info, "outputs", "Lintel/rssdk/PXCMAudio$AudioInfo;", outputs);
    set_enum(env, info, "language", SYN "$LanguageType", p->language);
    set_enum(env, info, "voice", SYN "$VoiceType", p->voice);
    set_float(env, info, "rate", p->rate);
    set_int(env, info, "volume", p->volume);
    set_int(env, info, "pitch", p->pitch);
    set_int(env, info, "eosPauseDuration", p->eosPauseDuration);
    return status(env, ST_NO_ERROR);
}

JNIEXPORT jobject NAT(PXCMSpeechSynthesis, SetProfile)(JNIEnv *env, jclass c, jlong h, jobject info)
{
    Synthesis *s = (Synthesis *)obj_of(h, CUID_SPEECH_SYNTHESIS);
    if (!s || !info) return status(env, ST_HANDLE_INVALID);
    SynProfile *p = &s->current;
    jobject outputs = get_obj(env, info, "outputs", "Lintel/rssdk/PXCMAudio$AudioInfo;");
    if (outputs) {
        audio_info_get(env, &p->outputs, outputs);
        p->bufferSize = get_int(env, outputs, "bufferSize");
    }
    p->language = get_enum(env, info, "language", SYN "$LanguageType");
    p->voice = get_enum(env, info, "voice", SYN "$VoiceType");
    p->rate = get_float(env, info, "rate");
    p->volume = get_int(env, info, "volume");
    p->pitch = get_int(env, info, "pitch");
    p->eosPauseDuration = get_int(env, info, "eosPauseDuration");
    return status(env, ST_NO_ERROR);
}

/* 50 ms of a 440 Hz tone for each character at rate 100, split into buffers of bufferSize samples. */
JNIEXPORT jobject NAT(PXCMSpeechSynthesis, BuildSentence)(JNIEnv *env, jclass c, jlong h, jint id, jstring text)
{
    Synthesis *s = (Synthesis *)obj_of(h, CUID_SPEECH_SYNTHESIS);
    if (!s) return status(env, ST_HANDLE_INVALID);
    const SynProfile *p = &s->current;
    char *t = jstr_dup(env, text);
    int len = t ? (int)strlen(t) : 0;
    free(t);
    if (!len || !(p->rate > 0) || p->outputs.nchannels < 1 || p->outputs.sampleRate < 1)
        return status(env, ST_PARAM_UNSUPPORTED);
    Sentence *sen = find_sentence(s, id);
    if (sen) free_sentence(env, sen);
    else {
        s->sentences = realloc(s->sentences, ++s->nsentences * sizeof(Sentence));
        sen = &s->sentences[s->nsentences - 1];
    }
    int nch = p->outputs.nchannels, size = format_size(p->outputs.format);
    int total = (int)(len * p->outputs.sampleRate * 5.0f / p->rate) * nch;
    int per = p->bufferSize > 0 ? p->bufferSize : total;
    sen->id = id;
    sen->samples = total;
    sen->nbuffers = (total + per - 1) / per;
    sen->buffers = malloc((sen->nbuffers ? sen->nbuffers : 1) * sizeof(Audio *));
    for (int b = 0; b < sen->nbuffers; b++) {
        int n = total - b * per < per ? total - b * per : per;
        Audio *a = (Audio *)audio_new();
        unsigned char *data = malloc(n * size + 1);
        for (int k = 0; k < n; k++) {
            int frame = (b * per + k) / nch;
            float v = sinf(2 * (float)M_PI * 440 * frame / p->outputs.sampleRate) * p->volume / 200.0f;
            if (size == 2) ((short *)data)[k] = (short)(v * 32767);
            else ((float *)data)[k] = v;
        }
        audio_set_data(a, data, n * size);
        free(data);
        a->format = p->outputs.format;
        a->nchannels = nch;
        a->sampleRate = p->outputs.sampleRate;
        a->channelMask = p->outputs.channelMask;
        sen->buffers[b] = a;
    }
    return status(env, ST_NO_ERROR);
}

JNIEXPORT jlong NAT(PXCMSpeechSynthesis, QueryBuffer)(JNIEnv *env, jclass c, jlong h, jint id, jint index)
{
    Sentence *sen = find_sentence((Synthesis *)obj_of(h, CUID_SPEECH_SYNTHESIS), id);
    return sen && index >= 0 && index < sen->nbuffers ? HANDLE(sen->buffers[index]) : 0;
}

JNIEXPORT jint NAT(PXCMSpeechSynthesis, QueryBufferNum)(JNIEnv *env, jclass c, jlong h, jint id)
{
    Sentence *sen = find_sentence((Synthesis *)obj_of(h, CUID_SPEECH_SYNTHESIS), id);
    return sen ? sen->nbuffers : 0;
}

JNIEXPORT jint NAT(PXCMSpeechSynthesis, QuerySampleNum)(JNIEnv *env, jclass c, jlong h, jint id)
{
    Sentence *sen = find_sentence((Synthesis *)obj_of(h, CUID_SPEECH_SYNTHESIS), id);
    return sen ? sen->samples : 0;
}

JNIEXPORT void NAT(PXCMSpeechSynthesis, ReleaseSentence)(JNIEnv *env, jclass c, jlong h, jint id)
{
    Synthesis *s = (Synthesis *)obj_of(h, CUID_SPEECH_SYNTHESIS);
    Sentence *sen = find_sentence(s, id);
    if (!sen) return;
    free_sentence(env, sen);
    *sen = s->sentences[--s->nsentences];
}
