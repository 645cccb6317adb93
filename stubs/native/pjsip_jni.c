/*
 * Stand-in for the native SIP library (pjsip with its JNI glue, libpjsip_jni.so) behind
 * com.fenbefen.pjsipjni.VoipPjsip, which can't be had here. It keeps an account and a call table
 * and answers through VoipPjsip's Java callbacks as a SIP server and the far end would:
 * createAccount -> registerSuccess, makeCall -> inviteRinging then inviteAnswered,
 * endCall/rejectCall/callTransfer -> callClosed, subscribeToNumber -> onlineStateUpdated,
 * sendMessage -> imStatusReceived. Hold, mute, DTMF and conference act on the call table.
 * The Java_sip_SipCaller_* entries (stubs/server/sip/SipCaller.kt) let a run or a test act as a
 * caller: ring the app (-> incomingInvite) and hang up from the far end (-> callClosed).
 * Callbacks are made synchronously on the calling thread; VoipPjsip posts them to its handler.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <pthread.h>

#define MAX_CALLS 16
#define MAX_SUBS 64

enum { FREE, OUT_CONFIRMED, IN_RINGING, IN_CONFIRMED };

struct call {
    int state, held, muted, video, streaming;
    char remote[256];
    char dtmf[64];
    unsigned conf; /* bit i: conference bridge connects this call with call i */
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject lib; /* the VoipPjsip that started the stack */
static struct call calls[MAX_CALLS];
static int registered, bypass;
static char server[128], user[64];
static char subs[MAX_SUBS][64];
static FILE *recording;
static long recorded;

static void callback(JNIEnv *env, const char *name, const char *sig, ...)
{
    va_list args;
    if (!lib) return;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, lib), name, sig);
    if (!m) return;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, lib, m, args);
    va_end(args);
}

static void log_line(JNIEnv *env, const char *text)
{
    jstring s = (*env)->NewStringUTF(env, text);
    callback(env, "receiveLog", "(Ljava/lang/String;)V", s);
    (*env)->DeleteLocalRef(env, s);
}

static struct call *find(int id)
{
    return id >= 0 && id < MAX_CALLS && calls[id].state != FREE ? &calls[id] : NULL;
}

static int alloc_call(const char *remote, int state, int video)
{
    for (int i = 0; i < MAX_CALLS; i++)
        if (calls[i].state == FREE) {
            memset(&calls[i], 0, sizeof calls[i]);
            calls[i].state = state;
            calls[i].video = video;
            snprintf(calls[i].remote, sizeof calls[i].remote, "%s", remote);
            return i;
        }
    return -1;
}

/* Drops a call from the table and from every conference it was in, then tells the app. */
static int close_call(JNIEnv *env, int id)
{
    pthread_mutex_lock(&lock);
    struct call *c = find(id);
    if (c) {
        c->state = FREE;
        for (int i = 0; i < MAX_CALLS; i++) calls[i].conf &= ~(1u << id);
    }
    pthread_mutex_unlock(&lock);
    if (!c) return -1;
    callback(env, "callClosed", "(I)V", id);
    return 0;
}

static char *utf(JNIEnv *env, jstring s, char *buf, size_t size)
{
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

static void presence(JNIEnv *env, const char *number)
{
    /* The only account this server knows is the app's own: online while registered. */
    int online = registered && strcmp(number, user) == 0;
    int busy = 0;
    for (int i = 0; i < MAX_CALLS; i++) busy |= calls[i].state != FREE;
    const char *text = !online ? "Unregistered" : busy ? "On the phone" : "Online";
    jstring n = (*env)->NewStringUTF(env, number);
    jbyteArray t = (*env)->NewByteArray(env, (jsize) strlen(text));
    (*env)->SetByteArrayRegion(env, t, 0, (jsize) strlen(text), (const jbyte *) text);
    callback(env, "onlineStateUpdated", "(Ljava/lang/String;I[B)V", n, online ? 1 : 2, t);
}

#define FN(ret, name, ...) JNIEXPORT ret JNICALL Java_com_fenbefen_pjsipjni_VoipPjsip_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)

FN(jint, start, jstring userAgent, jstring stunServer)
{
    char ua[128];
    if (lib) (*env)->DeleteGlobalRef(env, lib);
    lib = (*env)->NewGlobalRef(env, self);
    memset(calls, 0, sizeof calls);
    registered = 0;
    char line[200];
    snprintf(line, sizeof line, "stack started, user agent %s", utf(env, userAgent, ua, sizeof ua));
    log_line(env, line);
    return 0;
}

FN(jint, destroy)
{
    memset(calls, 0, sizeof calls);
    memset(subs, 0, sizeof subs);
    registered = 0;
    if (lib) (*env)->DeleteGlobalRef(env, lib);
    lib = NULL;
    return 0;
}

FN(jint, createAccount, jstring sipServer, jint port, jstring sipUser, jstring password, jboolean bypassMedia)
{
    char pass[64];
    utf(env, sipServer, server, sizeof server);
    utf(env, sipUser, user, sizeof user);
    bypass = bypassMedia;
    if (!*server || port <= 0) return -1;
    if (!*user || !*utf(env, password, pass, sizeof pass)) {
        registered = 0;
        callback(env, "registerFailure", "(I)V", 401);
        return 0;
    }
    registered = 1;
    callback(env, "registerSuccess", "()V");
    return 0;
}

FN(jint, handleIpChange)
{
    if (registered) callback(env, "registerSuccess", "()V");
    return 0;
}

FN(jint, sendUnregistration, jboolean deleteAccount)
{
    registered = 0;
    if (deleteAccount) *user = 0;
    callback(env, "unregistrationSuccess", "()V");
    return 0;
}

FN(jint, makeCall, jstring number, jboolean withVideo)
{
    char to[64], remote[256];
    if (!registered || !*utf(env, number, to, sizeof to)) return -1;
    snprintf(remote, sizeof remote, "<sip:%s@%s>", to, server);
    pthread_mutex_lock(&lock);
    int id = alloc_call(remote, OUT_CONFIRMED, withVideo);
    pthread_mutex_unlock(&lock);
    if (id < 0) return -1;
    callback(env, "inviteRinging", "(I)V", id);
    callback(env, "inviteAnswered", "(I)V", id);
    if (withVideo) callback(env, "callVideoParamsReceived", "(III)V", id, 0, id);
    return id;
}

FN(jint, answerCall, jint id, jboolean withVideo)
{
    struct call *c = find(id);
    if (!c || c->state != IN_RINGING) return -1;
    c->state = IN_CONFIRMED;
    c->video = withVideo;
    callback(env, "inviteAnswered", "(I)V", id);
    if (withVideo) callback(env, "callVideoParamsReceived", "(III)V", id, 0, id);
    return 0;
}

FN(jint, endCall, jint id) { return close_call(env, id); }

FN(jint, rejectCall, jint id)
{
    struct call *c = find(id);
    return c && c->state == IN_RINGING ? close_call(env, id) : -1;
}

/* The far end accepts the REFER and the call is handed over, so this leg closes. */
FN(jint, callTransfer, jint id, jstring destination)
{
    char to[64];
    struct call *c = find(id);
    if (!c || c->state == IN_RINGING || !*utf(env, destination, to, sizeof to)) return -1;
    return close_call(env, id);
}

FN(jint, hold, jint id, jboolean on)
{
    struct call *c = find(id);
    if (!c || c->state == IN_RINGING) return -1;
    c->held = on;
    return 0;
}

FN(jint, mute, jint id, jboolean on)
{
    struct call *c = find(id);
    if (!c) return -1;
    c->muted = on;
    return 0;
}

FN(jint, dtmf, jint id, jstring digits)
{
    char d[32];
    struct call *c = find(id);
    if (!c || c->state == IN_RINGING || c->held) return -1;
    utf(env, digits, d, sizeof d);
    if (strlen(c->dtmf) + strlen(d) < sizeof c->dtmf) strcat(c->dtmf, d);
    return 0;
}

FN(jint, connectCalls, jint id1, jint id2, jboolean connect)
{
    struct call *a = find(id1), *b = find(id2);
    if (!a || !b || id1 == id2) return -1;
    if (connect) { a->conf |= 1u << id2; b->conf |= 1u << id1; }
    else { a->conf &= ~(1u << id2); b->conf &= ~(1u << id1); }
    return 0;
}

static int set_video(jint id, int field, int on)
{
    struct call *c = find(id);
    if (!c) return -1;
    if (field) c->streaming = on; else c->video = on;
    return 0;
}

FN(jint, updateCallHasVideo, jint id) { return set_video(id, 0, 1); }
FN(jint, changeVideoDeviceForCall, jint id) { return find(id) ? 0 : -1; }
FN(jint, startVidStreamForCall, jint id) { return set_video(id, 1, 1); }
FN(jint, stopVidStreamForCall, jint id) { return set_video(id, 1, 0); }

/* Recording writes a WAV file of silence (8 kHz, 16-bit mono); its length is fixed at stop. */
static void wav_header(FILE *f, long data)
{
    unsigned char h[44] = "RIFF\0\0\0\0WAVEfmt \x10\0\0\0\x01\0\x01\0\x40\x1f\0\0\x80\x3e\0\0\x02\0\x10\0data";
    long riff = data + 36;
    for (int i = 0; i < 4; i++) { h[4 + i] = (riff >> (8 * i)) & 0xff; h[40 + i] = (data >> (8 * i)) & 0xff; }
    fseek(f, 0, SEEK_SET);
    fwrite(h, 1, sizeof h, f);
}

FN(jint, startRecording, jstring path)
{
    char p[512];
    if (recording) return -1;
    recording = fopen(utf(env, path, p, sizeof p), "wb");
    if (!recording) return -1;
    recorded = 0;
    wav_header(recording, 0);
    return 0;
}

FN(jint, stopRecording)
{
    static const char silence[1600];
    if (!recording) return -1;
    fwrite(silence, 1, sizeof silence, recording);
    recorded += sizeof silence;
    wav_header(recording, recorded);
    fclose(recording);
    recording = NULL;
    return 0;
}

FN(void, subscribeToNumber, jstring number)
{
    char n[64];
    utf(env, number, n, sizeof n);
    for (int i = 0; i < MAX_SUBS; i++)
        if (!*subs[i] || strcmp(subs[i], n) == 0) { strcpy(subs[i], n); break; }
    presence(env, n);
}

FN(void, unsubscribeFromNumber, jstring number)
{
    char n[64];
    utf(env, number, n, sizeof n);
    for (int i = 0; i < MAX_SUBS; i++)
        if (strcmp(subs[i], n) == 0) *subs[i] = 0;
}

FN(jint, sendMessage, jstring to, jstring content)
{
    /* 200 when the server takes the MESSAGE, 408 when there is no registration to send it on. */
    callback(env, "imStatusReceived", "(Ljava/lang/String;I)V", to, registered ? 200 : 408);
    return registered ? 0 : -1;
}

FN(jint, setBypassMedia, jboolean on) { bypass = on; return 0; }
FN(jint, setInWindow, jobject surface, jint winId) { return 0; }
FN(jint, setPortraitOrientation) { return 0; }
FN(jint, startVideoPreview, jint devId, jint rendId, jobject surface) { return 0; }
FN(jint, stopVideoPreview) { return 0; }
FN(jint, refreshAudioDevices) { return 0; }
FN(jint, refreshVideoDevices) { return 0; }
FN(jint, stopTone) { return 0; }
FN(jint, enableSound) { return 0; }
FN(jint, disableSound) { return 0; }
FN(jint, playShortTone) { return 0; }
FN(jint, playEndCallTone) { return 0; }
FN(jint, playRingingTone) { return 0; }
FN(jint, playRecordingTone, jint id) { return find(id) ? 0 : -1; }

/* The far end: an INVITE to the registered account, then a hang-up from the caller's side. */
JNIEXPORT jint JNICALL Java_sip_SipCaller_ring(JNIEnv *env, jobject self, jstring caller, jboolean withVideo)
{
    char from[64], remote[256];
    if (!lib || !registered) return -1;
    snprintf(remote, sizeof remote, "<sip:%s@%s>", utf(env, caller, from, sizeof from), server);
    pthread_mutex_lock(&lock);
    int id = alloc_call(remote, IN_RINGING, withVideo);
    pthread_mutex_unlock(&lock);
    if (id < 0) return -1;
    jstring r = (*env)->NewStringUTF(env, remote);
    callback(env, "incomingInvite", "(IILjava/lang/String;)V", id, withVideo ? 1 : 0, r);
    return id;
}

JNIEXPORT jint JNICALL Java_sip_SipCaller_hangUp(JNIEnv *env, jobject self, jint id)
{
    return close_call(env, id);
}

/* What the far end sees of a call: "held muted dtmf-digits conference-mask", or null. */
JNIEXPORT jstring JNICALL Java_sip_SipCaller_callState(JNIEnv *env, jobject self, jint id)
{
    char s[128];
    struct call *c = find(id);
    if (!c) return NULL;
    snprintf(s, sizeof s, "%d %d %s %u", c->held, c->muted, c->dtmf, c->conf);
    return (*env)->NewStringUTF(env, s);
}
