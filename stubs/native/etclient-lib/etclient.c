/*
 * Stand-in for the native eye tracker library "etclient-lib" that com.galvodor.etclientapi.ETClientApi
 * loads. It is a plain stand-in for one eye tracker device, not a tracker: enumerate lists the one
 * tracker (id 2) and getInfo describes it; while subscribed, every getFrameData gives a frame with
 * both eyes found, a gaze point on what the simulated user looks at and a rising frame number;
 * transform keeps the settings it is given and queryParams answers them. Calibration: initialize
 * makes the targets of the type asked (5 or 9 points, ids from 0), the focused target is the first of
 * the given ids not yet calibrated (the simulated user looks at it; when all of them are, as when a
 * target is calibrated again, the first of them), calibrate marks a target done,
 * its status is OK once done and NO_DATA before, each target and eye has a score, finalize returns
 * the calibration's bytes and apply takes them back, cancel clears the session.
 * Only the native methods that the app's code calls are here.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define TRACKER_ID 2
#define MAX_TARGETS 9

/* ETCalibrationStatus values */
#define STATUS_OK 0
#define STATUS_NO_DATA 4

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int subscribed;
static int frame_number;
static jobject settings; /* global ref to a java.util.HashMap */

static int created_id = -1;
static int target_count; /* 0: no calibration session */
static int calibration_type;
static int done[MAX_TARGETS];
static int applied; /* a calibration with calibrated targets has been applied */

/* Target positions on the screen (0..1): the centre, the four corners, then the edge middles. */
static const float target_x[MAX_TARGETS] = {0.5f, 0.1f, 0.9f, 0.1f, 0.9f, 0.5f, 0.1f, 0.9f, 0.5f};
static const float target_y[MAX_TARGETS] = {0.5f, 0.1f, 0.1f, 0.9f, 0.9f, 0.1f, 0.5f, 0.5f, 0.9f};

static void set_field(JNIEnv *env, jobject obj, const char *name, const char *sig, jvalue v)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, cls, name, sig);
    switch (sig[0]) {
    case 'Z': (*env)->SetBooleanField(env, obj, f, v.z); break;
    case 'I': (*env)->SetIntField(env, obj, f, v.i); break;
    case 'F': (*env)->SetFloatField(env, obj, f, v.f); break;
    case 'D': (*env)->SetDoubleField(env, obj, f, v.d); break;
    default: (*env)->SetObjectField(env, obj, f, v.l); break;
    }
    (*env)->DeleteLocalRef(env, cls);
}

static void set_z(JNIEnv *env, jobject o, const char *n, int v) { jvalue j; j.z = v ? JNI_TRUE : JNI_FALSE; set_field(env, o, n, "Z", j); }
static void set_i(JNIEnv *env, jobject o, const char *n, jint v) { jvalue j; j.i = v; set_field(env, o, n, "I", j); }
static void set_f(JNIEnv *env, jobject o, const char *n, jfloat v) { jvalue j; j.f = v; set_field(env, o, n, "F", j); }
static void set_d(JNIEnv *env, jobject o, const char *n, jdouble v) { jvalue j; j.d = v; set_field(env, o, n, "D", j); }
static void set_s(JNIEnv *env, jobject o, const char *n, const char *v)
{
    jvalue j;
    j.l = (*env)->NewStringUTF(env, v);
    set_field(env, o, n, "Ljava/lang/String;", j);
    (*env)->DeleteLocalRef(env, j.l);
}

static jobject get_o(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jobject o = (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, sig));
    (*env)->DeleteLocalRef(env, cls);
    return o;
}

static jobject new_object(JNIEnv *env, const char *class_name)
{
    jclass cls = (*env)->FindClass(env, class_name);
    jobject o = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->DeleteLocalRef(env, cls);
    return o;
}

static void set_pair(JNIEnv *env, jobject eye, const char *name, double x, double y)
{
    jobject p = get_o(env, eye, name, "Lcom/galvodor/etclientapi/ETXYPairDouble;");
    set_d(env, p, "x", x);
    set_d(env, p, "y", y);
    (*env)->DeleteLocalRef(env, p);
}

static void fill_eye(JNIEnv *env, jobject frame, const char *name, double pupil_x, double gaze_x, double gaze_y, int calibrated)
{
    jobject eye = get_o(env, frame, name, "Lcom/galvodor/etclientapi/ETEyeData;");
    set_z(env, eye, "found", 1);
    set_z(env, eye, "calibrated", calibrated);
    set_d(env, eye, "pupilDiameter", 4.0);
    set_pair(env, eye, "pupil", pupil_x, 240.0);
    set_pair(env, eye, "glint0", pupil_x - 3.0, 243.0);
    set_pair(env, eye, "glint1", pupil_x + 3.0, 243.0);
    set_pair(env, eye, "gazePoint", gaze_x, gaze_y);
    (*env)->DeleteLocalRef(env, eye);
}

/* The target the simulated user looks at: the first one not yet calibrated, or -1. */
static int looked_at(void)
{
    for (int i = 0; i < target_count; i++)
        if (!done[i])
            return i;
    return -1;
}

static jobject new_target(JNIEnv *env, int id)
{
    jobject t = new_object(env, "com/galvodor/etclientapi/ETCalibrationTarget");
    set_i(env, t, "id", id);
    set_f(env, t, "x", id >= 0 ? target_x[id] : 0.0f);
    set_f(env, t, "y", id >= 0 ? target_y[id] : 0.0f);
    return t;
}

JNIEXPORT jboolean JNICALL Java_com_galvodor_etclientapi_ETClientApi_apiInit(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    if (settings == NULL) {
        jobject map = new_object(env, "java/util/HashMap");
        settings = (*env)->NewGlobalRef(env, map);
        (*env)->DeleteLocalRef(env, map);
    }
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jintArray JNICALL Java_com_galvodor_etclientapi_ETClientApi_enumerate(JNIEnv *env, jobject thiz)
{
    jint id = TRACKER_ID;
    jintArray ids = (*env)->NewIntArray(env, 1);
    (*env)->SetIntArrayRegion(env, ids, 0, 1, &id);
    return ids;
}

JNIEXPORT jobject JNICALL Java_com_galvodor_etclientapi_ETClientApi_getInfo(JNIEnv *env, jobject thiz, jint tracker)
{
    if (tracker != TRACKER_ID)
        return NULL;
    jobject info = new_object(env, "com/galvodor/etclientapi/ETDeviceInfo");
    set_i(env, info, "id", TRACKER_ID);
    set_s(env, info, "modelName", "TM5");
    set_s(env, info, "serialNumber", "TM5 Frame Tracker");
    set_s(env, info, "firmwareVersion", "1.0.0");
    return info;
}

JNIEXPORT jboolean JNICALL Java_com_galvodor_etclientapi_ETClientApi_trackerSubscribe(JNIEnv *env, jobject thiz, jint tracker)
{
    pthread_mutex_lock(&lock);
    if (tracker == TRACKER_ID)
        subscribed = 1;
    pthread_mutex_unlock(&lock);
    return tracker == TRACKER_ID ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvodor_etclientapi_ETClientApi_trackerUnsubscribe(JNIEnv *env, jobject thiz, jint tracker)
{
    pthread_mutex_lock(&lock);
    if (tracker == TRACKER_ID)
        subscribed = 0;
    pthread_mutex_unlock(&lock);
    return tracker == TRACKER_ID ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobject JNICALL Java_com_galvodor_etclientapi_ETClientApi_getFrameData(JNIEnv *env, jobject thiz, jint tracker)
{
    pthread_mutex_lock(&lock);
    if (tracker != TRACKER_ID || !subscribed) {
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    int number = frame_number++;
    int target = looked_at();
    int calibrated = applied;
    pthread_mutex_unlock(&lock);

    double gaze_x = target >= 0 ? target_x[target] : 0.5;
    double gaze_y = target >= 0 ? target_y[target] : 0.5;
    jobject frame = new_object(env, "com/galvodor/etclientapi/ETFrameData");
    jobject image = get_o(env, frame, "imageData", "Lcom/galvodor/etclientapi/ETImageData;");
    set_i(env, image, "frameNumber", number);
    set_i(env, image, "width", 640);
    set_i(env, image, "height", 480);
    set_d(env, image, "timestamp", number * 1000.0 / 30.0);
    set_i(env, image, "gain", 1);
    set_d(env, image, "scaleFactor", 1.0);
    (*env)->DeleteLocalRef(env, image);
    fill_eye(env, frame, "leftEye", 280.0, gaze_x, gaze_y, calibrated);
    fill_eye(env, frame, "rightEye", 360.0, gaze_x, gaze_y, calibrated);
    jobject gaze = get_o(env, frame, "weightedGazePoint", "Lcom/galvodor/etclientapi/ETWeightedGazePoint;");
    set_z(env, gaze, "valid", 1);
    set_d(env, gaze, "x", gaze_x);
    set_d(env, gaze, "y", gaze_y);
    set_d(env, gaze, "leftWeight", 0.5);
    set_d(env, gaze, "rightWeight", 0.5);
    (*env)->DeleteLocalRef(env, gaze);
    set_d(env, frame, "focus", 1.0);
    set_d(env, frame, "distance", 60.0);
    set_i(env, frame, "deviceId", TRACKER_ID);
    return frame;
}

JNIEXPORT void JNICALL Java_com_galvodor_etclientapi_ETClientApi_transform(JNIEnv *env, jobject thiz, jint tracker, jobject params)
{
    if (settings == NULL || params == NULL)
        return;
    jclass cls = (*env)->FindClass(env, "java/util/HashMap");
    pthread_mutex_lock(&lock);
    (*env)->CallVoidMethod(env, settings, (*env)->GetMethodID(env, cls, "putAll", "(Ljava/util/Map;)V"), params);
    pthread_mutex_unlock(&lock);
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT jobject JNICALL Java_com_galvodor_etclientapi_ETClientApi_queryParams(JNIEnv *env, jobject thiz, jint tracker, jobject names)
{
    jobject answer = new_object(env, "java/util/HashMap");
    if (settings == NULL || names == NULL)
        return answer;
    jclass map = (*env)->FindClass(env, "java/util/HashMap");
    jclass list = (*env)->FindClass(env, "java/util/ArrayList");
    jmethodID get = (*env)->GetMethodID(env, map, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    jmethodID put = (*env)->GetMethodID(env, map, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jmethodID size = (*env)->GetMethodID(env, list, "size", "()I");
    jmethodID at = (*env)->GetMethodID(env, list, "get", "(I)Ljava/lang/Object;");
    pthread_mutex_lock(&lock);
    jint n = (*env)->CallIntMethod(env, names, size);
    for (jint i = 0; i < n; i++) {
        jobject name = (*env)->CallObjectMethod(env, names, at, i);
        jobject value = (*env)->CallObjectMethod(env, settings, get, name);
        if (value != NULL) {
            jobject old = (*env)->CallObjectMethod(env, answer, put, name, value);
            (*env)->DeleteLocalRef(env, old);
            (*env)->DeleteLocalRef(env, value);
        }
        (*env)->DeleteLocalRef(env, name);
    }
    pthread_mutex_unlock(&lock);
    (*env)->DeleteLocalRef(env, map);
    (*env)->DeleteLocalRef(env, list);
    return answer;
}

JNIEXPORT jboolean JNICALL Java_com_galvodor_etclientapi_ETCalibrateApi_create(JNIEnv *env, jobject thiz, jint tracker)
{
    pthread_mutex_lock(&lock);
    created_id = tracker == TRACKER_ID ? tracker : -1;
    pthread_mutex_unlock(&lock);
    return tracker == TRACKER_ID ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_galvodor_etclientapi_ETCalibrateApi_getTrackerId(JNIEnv *env, jobject thiz)
{
    return created_id;
}

/* QLCalibrationType: T_5 (0) and T_U5 (4) have 5 targets, T_9 (1) and T_U9 (3) have 9. */
JNIEXPORT jint JNICALL Java_com_galvodor_etclientapi_ETCalibrateApi_initialize(JNIEnv *env, jobject thiz, jint type)
{
    int count = (type == 0 || type == 4) ? 5 : (type == 1 || type == 3) ? 9 : 0;
    if (count == 0 || created_id < 0)
        return -1;
    pthread_mutex_lock(&lock);
    target_count = count;
    calibration_type = type;
    memset(done, 0, sizeof done);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_galvodor_etclientapi_ETCalibrateApi_getTargets(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->FindClass(env, "com/galvodor/etclientapi/ETCalibrationTarget");
    pthread_mutex_lock(&lock);
    int n = target_count;
    pthread_mutex_unlock(&lock);
    jobjectArray targets = (*env)->NewObjectArray(env, n, cls, NULL);
    for (int i = 0; i < n; i++) {
        jobject t = new_target(env, i);
        (*env)->SetObjectArrayElement(env, targets, i, t);
        (*env)->DeleteLocalRef(env, t);
    }
    (*env)->DeleteLocalRef(env, cls);
    return targets;
}

JNIEXPORT jobject JNICALL Java_com_galvodor_etclientapi_ETCalibrateApi_getFocusedTarget___3II(JNIEnv *env, jobject thiz, jintArray ids, jint samples)
{
    int focused = -1;
    jsize n = ids != NULL ? (*env)->GetArrayLength(env, ids) : 0;
    jint given[64];
    if (n > 64)
        n = 64;
    if (n > 0)
        (*env)->GetIntArrayRegion(env, ids, 0, n, given);
    pthread_mutex_lock(&lock);
    for (jsize i = 0; i < n && focused < 0; i++)
        if (given[i] >= 0 && given[i] < target_count && !done[given[i]])
            focused = given[i];
    /* All of them calibrated: one is calibrated again, and the user looks at the first. */
    for (jsize i = 0; i < n && focused < 0; i++)
        if (given[i] >= 0 && given[i] < target_count)
            focused = given[i];
    pthread_mutex_unlock(&lock);
    return new_target(env, focused);
}

JNIEXPORT jint JNICALL Java_com_galvodor_etclientapi_ETCalibrateApi_calibrate__Lcom_galvodor_etclientapi_ETCalibrationTarget_2I(JNIEnv *env, jobject thiz, jobject target, jint samples)
{
    jclass cls = (*env)->GetObjectClass(env, target);
    jint id = (*env)->GetIntField(env, target, (*env)->GetFieldID(env, cls, "id", "I"));
    (*env)->DeleteLocalRef(env, cls);
    pthread_mutex_lock(&lock);
    int ok = id >= 0 && id < target_count;
    if (ok)
        done[id] = 1;
    pthread_mutex_unlock(&lock);
    return ok ? 0 : -1;
}

JNIEXPORT jobject JNICALL Java_com_galvodor_etclientapi_ETCalibrateApi_getStatus__I(JNIEnv *env, jobject thiz, jint id)
{
    pthread_mutex_lock(&lock);
    int known = id >= 0 && id < target_count;
    int status = known && done[id] ? STATUS_OK : STATUS_NO_DATA;
    pthread_mutex_unlock(&lock);
    if (!known)
        return NULL;
    jclass cls = (*env)->FindClass(env, "com/galvodor/etclientapi/ETCalibrationStatus");
    jobject s = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(I)V"), status);
    (*env)->DeleteLocalRef(env, cls);
    return s;
}

/*
 * The simulated user's gaze misses a target by a tenth of its distance (along x plus along y) from
 * the centre of the screen, the right eye by 0.01 more than the left: the score is that miss, 0
 * while the target has no data.
 */
JNIEXPORT jobject JNICALL Java_com_galvodor_etclientapi_ETCalibrateApi_getScore__ILcom_galvodor_etclientapi_ETEyeType_2(JNIEnv *env, jobject thiz, jint id, jobject eye)
{
    jclass cls = (*env)->GetObjectClass(env, eye);
    jint which = (*env)->CallIntMethod(env, eye, (*env)->GetMethodID(env, cls, "get", "()I"));
    (*env)->DeleteLocalRef(env, cls);
    pthread_mutex_lock(&lock);
    int known = id >= 0 && id < target_count;
    int calibrated = known && done[id];
    pthread_mutex_unlock(&lock);
    if (!known)
        return NULL;
    jobject score = new_object(env, "com/galvodor/etclientapi/ETCalibrationScore");
    set_f(env, score, "x", target_x[id]);
    set_f(env, score, "y", target_y[id]);
    float dx = target_x[id] - 0.5f, dy = target_y[id] - 0.5f;
    if (calibrated)
        set_f(env, score, "score", ((dx < 0 ? -dx : dx) + (dy < 0 ? -dy : dy)) / 10.0f + 0.01f * which);
    return score;
}

JNIEXPORT jint JNICALL Java_com_galvodor_etclientapi_ETCalibrateApi_cancel(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    target_count = 0;
    memset(done, 0, sizeof done);
    pthread_mutex_unlock(&lock);
    return 0;
}

/*
 * The calibration's bytes: "ETCL", version 1, the calibration type, the target count and a zero,
 * then 8 bytes a target: id, done, x and y in thousandths (little-endian 16 bits), two zeros.
 */
JNIEXPORT jbyteArray JNICALL Java_com_galvodor_etclientapi_ETCalibrateApi_finalizeLegacyCalibration(JNIEnv *env, jobject thiz)
{
    unsigned char data[8 + 8 * MAX_TARGETS];
    memset(data, 0, sizeof data);
    pthread_mutex_lock(&lock);
    int n = target_count;
    memcpy(data, "ETCL", 4);
    data[4] = 1;
    data[5] = (unsigned char) calibration_type;
    data[6] = (unsigned char) n;
    for (int i = 0; i < n; i++) {
        unsigned char *t = data + 8 + 8 * i;
        int x = (int) (target_x[i] * 1000.0f + 0.5f), y = (int) (target_y[i] * 1000.0f + 0.5f);
        t[0] = (unsigned char) i;
        t[1] = (unsigned char) done[i];
        t[2] = x & 0xff; t[3] = x >> 8;
        t[4] = y & 0xff; t[5] = y >> 8;
    }
    pthread_mutex_unlock(&lock);
    jbyteArray bytes = (*env)->NewByteArray(env, 8 + 8 * n);
    (*env)->SetByteArrayRegion(env, bytes, 0, 8 + 8 * n, (jbyte *) data);
    return bytes;
}

/* Takes back bytes that finalize gave; anything else is refused with -1. */
JNIEXPORT jint JNICALL Java_com_galvodor_etclientapi_ETCalibrateApi_applyLegacyCalibration(JNIEnv *env, jobject thiz, jbyteArray bytes)
{
    unsigned char data[8 + 8 * MAX_TARGETS];
    jsize length = bytes != NULL ? (*env)->GetArrayLength(env, bytes) : 0;
    if (length < 8)
        return -1;
    if (length > (jsize) sizeof data)
        length = sizeof data;
    (*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *) data);
    int n = data[6];
    if (memcmp(data, "ETCL", 4) != 0 || data[4] != 1 || n > MAX_TARGETS || length < 8 + 8 * n)
        return -1;
    int calibrated = 0;
    for (int i = 0; i < n; i++)
        calibrated |= data[8 + 8 * i + 1];
    pthread_mutex_lock(&lock);
    applied = calibrated;
    pthread_mutex_unlock(&lock);
    return 0;
}
