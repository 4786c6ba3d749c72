/*
 * JNI part of com.brarevan.htclib.Exec: a command in a new pty, and the file and process
 * calls around it.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <signal.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <termios.h>
#include <unistd.h>

/* The int field of java.io.FileDescriptor: "descriptor" on Android, "fd" on a JDK. */
static jfieldID fd_field(JNIEnv *env, jclass cls)
{
    jfieldID id = (*env)->GetFieldID(env, cls, "descriptor", "I");
    if (id == NULL) {
        (*env)->ExceptionClear(env);
        id = (*env)->GetFieldID(env, cls, "fd", "I");
    }
    return id;
}

static char **to_strings(JNIEnv *env, jobjectArray array)
{
    jsize n = array ? (*env)->GetArrayLength(env, array) : 0;
    char **out = calloc(n + 1, sizeof(char *));
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, array, i);
        const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
        out[i] = strdup(utf);
        (*env)->ReleaseStringUTFChars(env, s, utf);
    }
    return out;
}

static void free_strings(char **strings)
{
    for (char **p = strings; *p; p++)
        free(*p);
    free(strings);
}

JNIEXPORT jobject JNICALL Java_com_brarevan_htclib_Exec_createSubprocess(JNIEnv *env, jclass clazz,
        jstring cmd, jobjectArray args, jobjectArray envVars, jstring cwd, jintArray processId)
{
    int ptm = posix_openpt(O_RDWR | O_NOCTTY | O_CLOEXEC);
    if (ptm < 0 || grantpt(ptm) || unlockpt(ptm)) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "cannot open a pty");
        return NULL;
    }
    char *devname = strdup(ptsname(ptm));
    const char *c = (*env)->GetStringUTFChars(env, cmd, NULL);
    char *command = strdup(c);
    (*env)->ReleaseStringUTFChars(env, cmd, c);
    char *dir = NULL;
    if (cwd) {
        const char *d = (*env)->GetStringUTFChars(env, cwd, NULL);
        dir = strdup(d);
        (*env)->ReleaseStringUTFChars(env, cwd, d);
    }
    char **argv = to_strings(env, args);
    char **envp = to_strings(env, envVars);

    pid_t pid = fork();
    if (pid == 0) {
        sigset_t all;
        sigemptyset(&all);
        sigprocmask(SIG_SETMASK, &all, NULL);
        for (int sig = 1; sig < NSIG; sig++)
            signal(sig, SIG_DFL);
        setsid();
        int pts = open(devname, O_RDWR);
        if (pts < 0)
            _exit(127);
        ioctl(pts, TIOCSCTTY, 0);
        dup2(pts, 0);
        dup2(pts, 1);
        dup2(pts, 2);
        if (pts > 2)
            close(pts);
        for (char **e = envp; *e; e++)
            putenv(*e);
        if (dir && chdir(dir) != 0)
            _exit(126);
        execvp(command, argv);
        _exit(127);
    }
    free(devname);
    free(command);
    free(dir);
    free_strings(argv);
    free_strings(envp);
    if (pid < 0) {
        close(ptm);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), strerror(errno));
        return NULL;
    }
    if (processId) {
        jint p = pid;
        (*env)->SetIntArrayRegion(env, processId, 0, 1, &p);
    }
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject fd = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
    (*env)->SetIntField(env, fd, fd_field(env, fdClass), ptm);
    return fd;
}

JNIEXPORT void JNICALL Java_com_brarevan_htclib_Exec_setPtyWindowSize(JNIEnv *env, jclass clazz,
        jobject fileDescriptor, jint row, jint col, jint xpixel, jint ypixel)
{
    jclass fdClass = (*env)->GetObjectClass(env, fileDescriptor);
    int fd = (*env)->GetIntField(env, fileDescriptor, fd_field(env, fdClass));
    struct winsize size = { .ws_row = row, .ws_col = col, .ws_xpixel = xpixel, .ws_ypixel = ypixel };
    ioctl(fd, TIOCSWINSZ, &size);
}

JNIEXPORT jint JNICALL Java_com_brarevan_htclib_Exec_waitFor(JNIEnv *env, jclass clazz, jint pid)
{
    int status;
    while (waitpid(pid, &status, 0) < 0)
        if (errno != EINTR)
            return -1;
    if (WIFEXITED(status))
        return WEXITSTATUS(status);
    if (WIFSIGNALED(status))
        return 128 + WTERMSIG(status);
    return 0;
}

JNIEXPORT void JNICALL Java_com_brarevan_htclib_Exec_hangupProcessGroup(JNIEnv *env, jclass clazz, jint pid)
{
    kill(-pid, SIGHUP);
}

JNIEXPORT jint JNICALL Java_com_brarevan_htclib_Exec_chmod(JNIEnv *env, jclass clazz, jstring path, jint mode)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int result = chmod(p, mode);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return result;
}

JNIEXPORT jint JNICALL Java_com_brarevan_htclib_Exec_chdir(JNIEnv *env, jclass clazz, jstring path)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int result = chdir(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return result;
}
