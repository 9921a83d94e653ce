/*
 * Stand-in for the serial port's native driver (libSerialPort), which can't be had here: the
 * eleven natives of class SerialPort. Each open port is a loopback line: what is written on a
 * handle is read back from it in order. The setters take what a real port takes and refuse the
 * rest. Built into libSerialPort.so by the Maven build; callers load it with
 * System.loadLibrary("SerialPort") and -Djava.library.path=target/native.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_LINES 64

typedef struct
	{
	int used;
	unsigned char *data;
	size_t start, end, capacity;
	} Line;

static Line lines[MAX_LINES];

static Line *getLine(jlong handle)
	{
	if (handle < 0 || handle >= MAX_LINES || !lines[handle].used)
		return NULL;
	return &lines[handle];
	}

JNIEXPORT jlong JNICALL Java_SerialPort_open(JNIEnv *env, jobject obj, jint port)
	{
	int i;
	if (port < 1)
		return -1;
	for (i = 0; i < MAX_LINES; i++)
		if (!lines[i].used)
			{
			memset(&lines[i], 0, sizeof(Line));
			lines[i].used = 1;
			return i;
			}
	return -1;
	}

JNIEXPORT jboolean JNICALL Java_SerialPort_close(JNIEnv *env, jobject obj, jlong handle)
	{
	Line *line = getLine(handle);
	if (line == NULL)
		return JNI_FALSE;
	free(line->data);
	memset(line, 0, sizeof(Line));
	return JNI_TRUE;
	}

JNIEXPORT jint JNICALL Java_SerialPort_read(JNIEnv *env, jobject obj, jlong handle, jbyteArray data, jint nBytes)
	{
	Line *line = getLine(handle);
	jint n;
	if (line == NULL || data == NULL || nBytes < 0)
		return -1;
	n = (jint) (line->end - line->start);
	if (n > nBytes)
		n = nBytes;
	if (n > (*env)->GetArrayLength(env, data))
		n = (*env)->GetArrayLength(env, data);
	(*env)->SetByteArrayRegion(env, data, 0, n, (const jbyte *) (line->data + line->start));
	line->start += n;
	return n;
	}

JNIEXPORT jint JNICALL Java_SerialPort_write(JNIEnv *env, jobject obj, jlong handle, jbyteArray data, jint nBytes)
	{
	Line *line = getLine(handle);
	if (line == NULL || data == NULL || nBytes < 0 || nBytes > (*env)->GetArrayLength(env, data))
		return -1;
	if (line->start == line->end)
		line->start = line->end = 0;
	if (line->end + nBytes > line->capacity)
		{
		size_t capacity = (line->end + nBytes) * 2;
		unsigned char *p = realloc(line->data, capacity);
		if (p == NULL)
			return -1;
		line->data = p;
		line->capacity = capacity;
		}
	(*env)->GetByteArrayRegion(env, data, 0, nBytes, (jbyte *) (line->data + line->end));
	line->end += nBytes;
	return nBytes;
	}

static jboolean purge(jlong handle)
	{
	Line *line = getLine(handle);
	if (line == NULL)
		return JNI_FALSE;
	line->start = line->end = 0;
	return JNI_TRUE;
	}

JNIEXPORT jboolean JNICALL Java_SerialPort_purgeReadQueue(JNIEnv *env, jobject obj, jlong handle)
	{
	return purge(handle);
	}

JNIEXPORT jboolean JNICALL Java_SerialPort_purgeWriteQueue(JNIEnv *env, jobject obj, jlong handle)
	{
	return purge(handle);
	}

JNIEXPORT jboolean JNICALL Java_SerialPort_setBaudRate(JNIEnv *env, jobject obj, jlong handle, jint baudRate)
	{
	return getLine(handle) != NULL && baudRate > 0;
	}

JNIEXPORT jboolean JNICALL Java_SerialPort_setStopBits(JNIEnv *env, jobject obj, jlong handle, jint stopBits)
	{
	return getLine(handle) != NULL && stopBits >= 0 && stopBits <= 2;
	}

JNIEXPORT jboolean JNICALL Java_SerialPort_setParityEnabled(JNIEnv *env, jobject obj, jlong handle, jboolean parityEnabled)
	{
	return getLine(handle) != NULL;
	}

JNIEXPORT jboolean JNICALL Java_SerialPort_setParity(JNIEnv *env, jobject obj, jlong handle, jint parity)
	{
	return getLine(handle) != NULL && parity >= 0 && parity <= 3;
	}

JNIEXPORT jboolean JNICALL Java_SerialPort_setByteSize(JNIEnv *env, jobject obj, jlong handle, jint byteSize)
	{
	return getLine(handle) != NULL && byteSize >= 5 && byteSize <= 8;
	}
