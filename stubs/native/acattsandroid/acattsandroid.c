/*
 * Stand-in for the native voice engine library "acattsandroid" that
 * com.lorrirex.android.tts.acattsandroid loads. It is not a voice engine: it reads a voice's
 * information from the voice's .ini file (plain "key = value" lines, other lines ignored), keeps the
 * settings, speech rate, pitch and audio boost it is given and answers them, and reports its version
 * and last error. Its licence check always refuses, so no voice is ever loaded and nothing is ever
 * synthesized (no events or samples are sent back to Java). Nothing in it can make the licence pass.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

#define ERR_NO_LICENSE      -10  /* the licence check refused */
#define ERR_VOICE_NOT_FOUND -11  /* no voice of the folders given has that speaker or language */
#define ERR_NO_VOICE_LOADED -12  /* synthesis asked with no voice loaded */
#define ERR_UNKNOWN_SETTING -13  /* a setting that was never set */
#define ERR_INI             -14  /* a voice's .ini cannot be read */

#define MAX_VOICES   64
#define MAX_SETTINGS 32

static int last_error = 0;
static int log_on = 0;
static int speech_rate = 100;
static int shape = 100;
static int audio_boost = 0;
static char voices[MAX_VOICES][1024];
static int voice_count = 0;
static char setting_names[MAX_SETTINGS][64];
static int setting_values[MAX_SETTINGS];
static int setting_count = 0;

static int fail(int error)
{
    last_error = error;
    return error;
}

static char *trim(char *s)
{
    char *end;
    while (*s == ' ' || *s == '\t')
        s++;
    end = s + strlen(s);
    while (end > s && (end[-1] == ' ' || end[-1] == '\t' || end[-1] == '\r' || end[-1] == '\n'))
        *--end = 0;
    return s;
}

/* Copies the value of key in the ini file into out; returns 0, or -1 if the file cannot be read. */
static int ini_value(const char *path, const char *key, char *out, size_t size)
{
    char line[1024];
    FILE *f = fopen(path, "r");
    out[0] = 0;
    if (f == NULL)
        return -1;
    while (fgets(line, sizeof line, f) != NULL) {
        char *eq = strchr(line, '=');
        if (eq == NULL)
            continue;
        *eq = 0;
        if (strcasecmp(trim(line), key) == 0) {
            snprintf(out, size, "%s", trim(eq + 1));
            break;
        }
    }
    fclose(f);
    return 0;
}

static void find_voices(const char *path)
{
    struct stat st;
    DIR *dir;
    struct dirent *entry;
    char child[1024];
    if (stat(path, &st) != 0)
        return;
    if (!S_ISDIR(st.st_mode)) {
        if (strstr(path, ".ini") != NULL && voice_count < MAX_VOICES)
            snprintf(voices[voice_count++], sizeof voices[0], "%s", path);
        return;
    }
    dir = opendir(path);
    if (dir == NULL)
        return;
    while ((entry = readdir(dir)) != NULL) {
        if (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0)
            continue;
        snprintf(child, sizeof child, "%s/%s", path, entry->d_name);
        find_voices(child);
    }
    closedir(dir);
}

/* Nothing is ever synthesized, so the engine never calls eventsCallback or samplesCallback. */
JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nInitCallbacks(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nSetLicense(JNIEnv *env, jobject self,
        jlong user_id, jlong serial_number, jstring path)
{
    return fail(ERR_NO_LICENSE);
}

JNIEXPORT jstring JNICALL Java_com_lorrirex_android_tts_acattsandroid_nGetVersion(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "stand-in 1.0");
}

/* Remembers the voices (.ini files) found in the folders, searched recursively; returns their count. */
JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nGetVoiceList(JNIEnv *env, jobject self,
        jobjectArray list)
{
    jsize i, n = (*env)->GetArrayLength(env, list);
    voice_count = 0;
    for (i = 0; i < n; i++) {
        jstring dir = (*env)->GetObjectArrayElement(env, list, i);
        const char *path;
        if (dir == NULL)
            continue;
        path = (*env)->GetStringUTFChars(env, dir, NULL);
        find_voices(path);
        (*env)->ReleaseStringUTFChars(env, dir, path);
    }
    return voice_count;
}

/* The value of param in the voice's .ini; "" when the key is missing or the file cannot be read. */
JNIEXPORT jstring JNICALL Java_com_lorrirex_android_tts_acattsandroid_nGetVoiceInfo(JNIEnv *env, jobject self,
        jstring voice, jstring param)
{
    char value[512];
    const char *path = (*env)->GetStringUTFChars(env, voice, NULL);
    const char *key = (*env)->GetStringUTFChars(env, param, NULL);
    if (ini_value(path, key, value, sizeof value) != 0)
        fail(ERR_INI);
    (*env)->ReleaseStringUTFChars(env, param, key);
    (*env)->ReleaseStringUTFChars(env, voice, path);
    return (*env)->NewStringUTF(env, value);
}

/* Looks the voice up by speaker or language among the voices found; a found voice needs the
 * licence, which is always refused. */
JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nLoadVoice(JNIEnv *env, jobject self,
        jstring voice, jstring audio_format)
{
    char value[512];
    int i, found = 0;
    const char *wanted;
    if (voice == NULL)
        return fail(ERR_VOICE_NOT_FOUND);
    wanted = (*env)->GetStringUTFChars(env, voice, NULL);
    for (i = 0; i < voice_count && !found; i++) {
        ini_value(voices[i], "speaker", value, sizeof value);
        found = strcmp(value, wanted) == 0;
        ini_value(voices[i], "lang", value, sizeof value);
        found = found || strcasecmp(value, wanted) == 0;
    }
    (*env)->ReleaseStringUTFChars(env, voice, wanted);
    return fail(found ? ERR_NO_LICENSE : ERR_VOICE_NOT_FOUND);
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nSpeak(JNIEnv *env, jobject self, jstring text)
{
    return fail(ERR_NO_VOICE_LOADED);
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nSpeakToFile(JNIEnv *env, jobject self,
        jstring text, jstring file)
{
    return fail(ERR_NO_VOICE_LOADED);
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nQueueText(JNIEnv *env, jobject self,
        jstring text, jint queue_num)
{
    return fail(ERR_NO_VOICE_LOADED);
}

JNIEXPORT jstring JNICALL Java_com_lorrirex_android_tts_acattsandroid_nGetPhonetic(JNIEnv *env, jobject self,
        jstring text, jstring phoneset)
{
    fail(ERR_NO_VOICE_LOADED);
    return (*env)->NewStringUTF(env, "");
}

/* The language of the loaded voice: none is ever loaded. */
JNIEXPORT jstring JNICALL Java_com_lorrirex_android_tts_acattsandroid_nGetLanguage(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nStop(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nPause(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nResume(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nReset(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nShutdown(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_lorrirex_android_tts_acattsandroid_nSetLog(JNIEnv *env, jobject self, jboolean log)
{
    log_on = log;
}

/* Writes the message to stderr when logging is on. */
JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nLogCallbackOutput(JNIEnv *env, jobject self,
        jstring text, jstring time, jstring tag, jint level)
{
    const char *parts[3];
    jstring strings[3] = { text, time, tag };
    int i;
    if (!log_on)
        return 0;
    for (i = 0; i < 3; i++)
        parts[i] = strings[i] == NULL ? NULL : (*env)->GetStringUTFChars(env, strings[i], NULL);
    fprintf(stderr, "acattsandroid %d: %s %s %s\n", level, parts[0] ? parts[0] : "",
            parts[1] ? parts[1] : "", parts[2] ? parts[2] : "");
    for (i = 0; i < 3; i++)
        if (parts[i] != NULL)
            (*env)->ReleaseStringUTFChars(env, strings[i], parts[i]);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nGetAudioBufferSize(JNIEnv *env, jobject self)
{
    return 2048;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nGetLastError(JNIEnv *env, jobject self)
{
    return last_error;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nSetAudioBoost(JNIEnv *env, jobject self,
        jint boost)
{
    audio_boost = boost;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nGetAudioBoost(JNIEnv *env, jobject self)
{
    return audio_boost;
}

/* Rate and pitch are kept as whole numbers (the fraction is dropped). */
JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nSetSpeechRate(JNIEnv *env, jobject self,
        jfloat rate)
{
    speech_rate = (int) rate;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nGetSpeechRate(JNIEnv *env, jobject self)
{
    return speech_rate;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nSetShape(JNIEnv *env, jobject self,
        jfloat value)
{
    shape = (int) value;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nGetShape(JNIEnv *env, jobject self)
{
    return shape;
}

static int setting_index(const char *name)
{
    int i;
    for (i = 0; i < setting_count; i++)
        if (strcasecmp(setting_names[i], name) == 0)
            return i;
    return -1;
}

/* Any setting name is kept (names compared without case); at most MAX_SETTINGS names. */
JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nSetTTSSetting(JNIEnv *env, jobject self,
        jstring param, jint value)
{
    const char *name = (*env)->GetStringUTFChars(env, param, NULL);
    int i = setting_index(name);
    if (i < 0 && setting_count < MAX_SETTINGS) {
        i = setting_count++;
        snprintf(setting_names[i], sizeof setting_names[0], "%s", name);
    }
    (*env)->ReleaseStringUTFChars(env, param, name);
    if (i < 0)
        return fail(ERR_UNKNOWN_SETTING);
    setting_values[i] = value;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_android_tts_acattsandroid_nGetTTSSetting(JNIEnv *env, jobject self,
        jstring param)
{
    const char *name = (*env)->GetStringUTFChars(env, param, NULL);
    int i = setting_index(name);
    (*env)->ReleaseStringUTFChars(env, param, name);
    return i < 0 ? fail(ERR_UNKNOWN_SETTING) : setting_values[i];
}
