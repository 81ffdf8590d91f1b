/*
 * Stand-in for the native voice engine library "vtjni" that kr.co.evvitia.java.vtapi.Jni loads. It
 * is not a voice engine: it lists the voices installed under the folder given to init (each
 * sub-folder holding a voice.ini of plain "key = value" lines, see the README), describes them as
 * EngineInfo, keeps task handles with their engine, attributes and output format, and reports its
 * last error as ErrorInfo with a message. Its licence check always refuses: no engine ever loads and
 * no buffer ever opens, so nothing is synthesized. Nothing in it can make the licence pass.
 * Only the native methods that the app's voice engine calls are here.
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ErrorInfo's numbers */
#define VTAPI_INVALID_PARAM_ERROR  -1
#define VTAPI_INVALID_ENGINE_ERROR -10
#define VTENGINE_INIT_ERROR        -111
#define NO_LICENSE                 -26  /* vtapiLoadEngine: cannot get license information */

struct voice {
    char dir[1300];
    char speaker[64], type[64], lang[64], gender[64], version[64], iso_code[64];
    char build_date[64], db_build_date[64], vender[64];
    int sampling, channel;
    struct voice *next;
};

struct task {
    struct voice *engine;
    jint attr[8]; /* pitch, speed, volume, pause, dictidx, commapause, paren, emph */
    jint output_format;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char engine_folder[1024];
static char license_folder[1024];
/* Lists of earlier scans are kept, so the handles handed out stay valid. */
static struct voice *installed;
static int last_errno;
static char last_errmsg[1536] = "success";

static void set_error(int no, const char *msg, const char *arg) {
    pthread_mutex_lock(&lock);
    last_errno = no;
    snprintf(last_errmsg, sizeof last_errmsg, msg, arg ? arg : "");
    pthread_mutex_unlock(&lock);
}

static void copy_string(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static char *trim(char *s) {
    while (*s == ' ' || *s == '\t') s++;
    char *end = s + strlen(s);
    while (end > s && (end[-1] == ' ' || end[-1] == '\t' || end[-1] == '\n' || end[-1] == '\r')) *--end = 0;
    return s;
}

/* Reads <dir>/voice.ini; keys left out keep the defaults set here. */
static struct voice *read_voice(const char *dir, const char *name) {
    char path[1400], line[256];
    snprintf(path, sizeof path, "%s/voice.ini", dir);
    FILE *f = fopen(path, "r");
    if (f == NULL) return NULL;
    struct voice *v = calloc(1, sizeof *v);
    snprintf(v->dir, sizeof v->dir, "%s", dir);
    snprintf(v->speaker, sizeof v->speaker, "%.63s", name);
    v->sampling = 16000;
    v->channel = 1;
    while (fgets(line, sizeof line, f)) {
        char *eq = strchr(line, '=');
        if (eq == NULL || line[0] == '#') continue;
        *eq = 0;
        char *key = trim(line), *value = trim(eq + 1);
        struct { const char *key; char *field; } fields[] = {
            {"speaker", v->speaker}, {"type", v->type}, {"lang", v->lang}, {"gender", v->gender},
            {"version", v->version}, {"iso_code", v->iso_code}, {"build_date", v->build_date},
            {"db_build_date", v->db_build_date}, {"vender", v->vender}};
        for (size_t i = 0; i < sizeof fields / sizeof fields[0]; i++) {
            if (strcmp(key, fields[i].key) == 0) snprintf(fields[i].field, 64, "%s", value);
        }
        if (strcmp(key, "sampling") == 0) v->sampling = atoi(value);
        if (strcmp(key, "channel") == 0) v->channel = atoi(value);
    }
    fclose(f);
    return v;
}

JNIEXPORT void JNICALL Java_kr_co_evvitia_java_vtapi_Jni_setLicenseFolder(JNIEnv *env, jobject self, jstring folder) {
    copy_string(env, folder, license_folder, sizeof license_folder);
}

JNIEXPORT jint JNICALL Java_kr_co_evvitia_java_vtapi_Jni_init(JNIEnv *env, jobject self, jstring path) {
    copy_string(env, path, engine_folder, sizeof engine_folder);
    DIR *d = opendir(engine_folder);
    if (d == NULL) {
        set_error(VTENGINE_INIT_ERROR, "cannot open the engine folder %s", engine_folder);
        return VTENGINE_INIT_ERROR;
    }
    closedir(d);
    return 0;
}

/* Lists the sub-folders of the engine folder that hold a voice.ini, in name order. */
JNIEXPORT jint JNICALL Java_kr_co_evvitia_java_vtapi_Jni_updateInstalledEngine(JNIEnv *env, jobject self) {
    struct dirent **names;
    int n = scandir(engine_folder, &names, NULL, alphasort), count = 0;
    struct voice *head = NULL, **tail = &head;
    for (int i = 0; i < n; i++) {
        char dir[1300];
        snprintf(dir, sizeof dir, "%s/%s", engine_folder, names[i]->d_name);
        struct voice *v = names[i]->d_name[0] == '.' ? NULL : read_voice(dir, names[i]->d_name);
        if (v != NULL) {
            *tail = v;
            tail = &v->next;
            count++;
        }
        free(names[i]);
    }
    if (n >= 0) free(names);
    installed = head;
    return count;
}

JNIEXPORT jlong JNICALL Java_kr_co_evvitia_java_vtapi_Jni_getFirstInstalledEngine(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) installed;
}

JNIEXPORT jlong JNICALL Java_kr_co_evvitia_java_vtapi_Jni_getNextInstalledEngine(JNIEnv *env, jobject self, jlong h) {
    struct voice *v = (struct voice *) (intptr_t) h;
    return v == NULL ? 0 : (jlong) (intptr_t) v->next;
}

/* Each voice's licence would be the file that the licence download writes into the licence folder. */
JNIEXPORT jstring JNICALL Java_kr_co_evvitia_java_vtapi_Jni_getEngineLicensePath(JNIEnv *env, jobject self, jlong h) {
    char path[1100];
    snprintf(path, sizeof path, "%sverification.txt", license_folder);
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jobject JNICALL Java_kr_co_evvitia_java_vtapi_Jni_getEngineInfoField(JNIEnv *env, jobject self, jlong h, jstring license) {
    struct voice *v = (struct voice *) (intptr_t) h;
    if (v == NULL) return NULL;
    jclass cls = (*env)->FindClass(env, "kr/co/evvitia/java/vtapi/EngineInfo");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
        "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
        "Ljava/lang/String;IIIIIIIIIIIIIIIIIIII)V");
    const char *s[] = {v->speaker, v->type, v->dir, v->dir, v->lang, v->gender, v->version, v->iso_code,
                       v->build_date, v->db_build_date, v->vender};
    jstring j[11];
    for (int i = 0; i < 11; i++) j[i] = (*env)->NewStringUTF(env, s[i]);
    /* sampling, channel, verify and load codes, code page (UTF-8), then max/default/min of pitch,
       speed, volume, sentence pause and pause, the ranges that Options accepts */
    return (*env)->NewObject(env, cls, ctor, j[0], j[1], j[2], j[3], j[4], j[5], j[6], j[7], j[8], j[9], j[10],
                             v->sampling, v->channel, 0, 0, 65001, 200, 100, 50, 400, 100, 50, 500, 100, 0,
                             65536, 687, 0, 65536, 200, 0);
}

JNIEXPORT jlong JNICALL Java_kr_co_evvitia_java_vtapi_Jni_createHandle(JNIEnv *env, jobject self) {
    struct task *t = calloc(1, sizeof *t);
    for (int i = 0; i < 8; i++) t->attr[i] = -1;
    return (jlong) (intptr_t) t;
}

JNIEXPORT jobject JNICALL Java_kr_co_evvitia_java_vtapi_Jni_getLastErrorInfo(JNIEnv *env, jobject self, jlong h) {
    jclass cls = (*env)->FindClass(env, "kr/co/evvitia/java/vtapi/ErrorInfo");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
    pthread_mutex_lock(&lock);
    int no = last_errno;
    jstring msg = (*env)->NewStringUTF(env, last_errmsg);
    pthread_mutex_unlock(&lock);
    return (*env)->NewObject(env, cls, ctor, no, msg);
}

/* The licence check: there is never a valid licence, whatever the licence folder holds. */
JNIEXPORT jint JNICALL Java_kr_co_evvitia_java_vtapi_Jni_loadEngine(JNIEnv *env, jobject self, jlong h) {
    struct voice *v = (struct voice *) (intptr_t) h;
    if (v == NULL) {
        set_error(VTAPI_INVALID_PARAM_ERROR, "engine handle is null%s", NULL);
        return VTAPI_INVALID_PARAM_ERROR;
    }
    set_error(NO_LICENSE, "no valid license for voice %s", v->speaker);
    return NO_LICENSE;
}

/* No engine is ever loaded, so there is nothing to unload. */
JNIEXPORT jint JNICALL Java_kr_co_evvitia_java_vtapi_Jni_unloadEngine(JNIEnv *env, jobject self, jlong h) {
    return h == 0 ? VTAPI_INVALID_PARAM_ERROR : 0;
}

JNIEXPORT jint JNICALL Java_kr_co_evvitia_java_vtapi_Jni_setEngineHandle(JNIEnv *env, jobject self, jlong h, jlong engine) {
    struct task *t = (struct task *) (intptr_t) h;
    if (t == NULL || engine == 0) {
        set_error(VTAPI_INVALID_PARAM_ERROR, "task or engine handle is null%s", NULL);
        return VTAPI_INVALID_PARAM_ERROR;
    }
    t->engine = (struct voice *) (intptr_t) engine;
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_evvitia_java_vtapi_Jni_setAttr(JNIEnv *env, jobject self, jlong h, jobject options) {
    struct task *t = (struct task *) (intptr_t) h;
    if (t == NULL || options == NULL) {
        set_error(VTAPI_INVALID_PARAM_ERROR, "task handle or options is null%s", NULL);
        return VTAPI_INVALID_PARAM_ERROR;
    }
    static const char *getters[] = {"getPitch", "getSpeed", "getVolume", "getPause", "getDictidx",
                                    "getCommapause", "getParen", "getEmph"};
    jclass cls = (*env)->GetObjectClass(env, options);
    for (int i = 0; i < 8; i++) {
        t->attr[i] = (*env)->CallIntMethod(env, options, (*env)->GetMethodID(env, cls, getters[i], "()I"));
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_evvitia_java_vtapi_Jni_setOutputBuffer(JNIEnv *env, jobject self, jlong h, jint format) {
    struct task *t = (struct task *) (intptr_t) h;
    if (t == NULL) {
        set_error(VTAPI_INVALID_PARAM_ERROR, "task handle is null%s", NULL);
        return VTAPI_INVALID_PARAM_ERROR;
    }
    t->output_format = format;
    return 0;
}

/* A buffer opens only on a loaded engine, and none ever loads without a licence. */
JNIEXPORT jint JNICALL Java_kr_co_evvitia_java_vtapi_Jni_bufferOpen(JNIEnv *env, jobject self, jlong h, jstring text,
                                                                    jint length, jint type, jint frame) {
    struct task *t = (struct task *) (intptr_t) h;
    if (t == NULL || t->engine == NULL) {
        set_error(VTAPI_INVALID_PARAM_ERROR, "task or engine handle is null%s", NULL);
        return VTAPI_INVALID_PARAM_ERROR;
    }
    set_error(VTAPI_INVALID_ENGINE_ERROR, "engine not loaded: no valid license for voice %s", t->engine->speaker);
    return VTAPI_INVALID_ENGINE_ERROR;
}
