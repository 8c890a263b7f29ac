/*
 * Stand-in for liblicval, the licence issuer's native validator, which can't be had here.
 *
 * It implements the native methods of com.ellelia.license.core.validator.Validator. It holds no
 * issuer key and trusts no licence, so it never answers OK: each validation reads its licence in
 * full and answers DEFECTIVE for an empty licence, NOT_TRUSTED for any other, and LS_NOT_OK where
 * a License Server licence is given. A licence that can't be read ends in LicenseException.
 */
#include <errno.h>
#include <limits.h>
#include <stdio.h>
#include <string.h>

#include "com_ellelia_license_core_validator_Validator.h"

#define PACKAGE "com/ellelia/license/core/validator/"
#define STATUS "L" PACKAGE "LicenseResult$Status;"

static FILE *log_file;

static void log_line(const char *method, const char *text) {
  if (log_file != NULL) {
    fprintf(log_file, "%s %s\n", method, text);
    fflush(log_file);
  }
}

static void close_log(void) {
  if (log_file != NULL) {
    fclose(log_file);
    log_file = NULL;
  }
}

/* Logs the message and throws it as a LicenseException. */
static void fail(JNIEnv *env, const char *method, const char *message) {
  log_line(method, message);
  (*env)->ThrowNew(env, (*env)->FindClass(env, PACKAGE "LicenseException"), message);
}

/* Copies the path of a java.io.File; returns 0 with NullPointerException thrown for no file. */
static int file_path(JNIEnv *env, jobject file, char *path, size_t size) {
  if (file == NULL) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "file is null");
    return 0;
  }
  jmethodID getPath = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, file), "getPath",
      "()Ljava/lang/String;");
  jstring text = (*env)->CallObjectMethod(env, file, getPath);
  const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
  snprintf(path, size, "%s", chars);
  (*env)->ReleaseStringUTFChars(env, text, chars);
  return 1;
}

/* Reads a licence file to its end; returns its length, or -1 with an exception thrown. */
static long read_file(JNIEnv *env, const char *method, jobject file) {
  char path[PATH_MAX], message[PATH_MAX + 64], buffer[4096];
  if (!file_path(env, file, path, sizeof path)) {
    return -1;
  }
  FILE *in = fopen(path, "rb");
  if (in == NULL) {
    snprintf(message, sizeof message, "cannot open licence file %s: %s", path, strerror(errno));
    fail(env, method, message);
    return -1;
  }
  long length = 0;
  size_t n;
  while ((n = fread(buffer, 1, sizeof buffer, in)) > 0) {
    length += n;
  }
  int error = ferror(in) ? errno : 0;
  fclose(in);
  if (error != 0) {
    snprintf(message, sizeof message, "cannot read licence file %s: %s", path, strerror(error));
    fail(env, method, message);
    return -1;
  }
  return length;
}

/* Reads a licence stream to its end; returns its length, or -1 with LicenseException thrown. */
static long read_stream(JNIEnv *env, const char *method, jobject stream) {
  if (stream == NULL) {
    fail(env, method, "licence stream is null");
    return -1;
  }
  jmethodID read = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, stream), "read", "([B)I");
  jbyteArray buffer = (*env)->NewByteArray(env, 4096);
  long length = 0;
  for (;;) {
    jint n = (*env)->CallIntMethod(env, stream, read, buffer);
    jthrowable error = (*env)->ExceptionOccurred(env);
    if (error != NULL) {
      (*env)->ExceptionClear(env);
      jmethodID toString = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Object"),
          "toString", "()Ljava/lang/String;");
      jstring text = (*env)->CallObjectMethod(env, error, toString);
      const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
      char message[1024];
      snprintf(message, sizeof message, "cannot read licence stream: %s", chars);
      (*env)->ReleaseStringUTFChars(env, text, chars);
      fail(env, method, message);
      return -1;
    }
    if (n < 0) {
      return length;
    }
    length += n;
  }
}

/* Logs the status and answers it in a LicenseResult whose other fields are null. */
static jobject result(JNIEnv *env, const char *method, const char *status) {
  log_line(method, status);
  jclass statusClass = (*env)->FindClass(env, PACKAGE "LicenseResult$Status");
  jobject value = (*env)->GetStaticObjectField(env, statusClass,
      (*env)->GetStaticFieldID(env, statusClass, status, STATUS));
  jclass resultClass = (*env)->FindClass(env, PACKAGE "LicenseResult");
  jmethodID init = (*env)->GetMethodID(env, resultClass, "<init>",
      "(" STATUS "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
      "L" PACKAGE "LicenseResult$Type;Ljava/lang/Integer;Ljava/lang/Boolean;"
      "L" PACKAGE "LicenseResult$Tool;L" PACKAGE "LicenseResult$LicenseServerInfo;"
      "L" PACKAGE "LicenseResult$TokenInfo;L" PACKAGE "LicenseResult$CompanyInfo;)V");
  jobject none = NULL;
  return (*env)->NewObject(env, resultClass, init, value, none, none, none, none, none, none, none,
      none, none, none);
}

/* Answers for a licence of the given length, or nothing where reading it failed. */
static jobject answer(JNIEnv *env, const char *method, long length) {
  if (length < 0) {
    return NULL;
  }
  return result(env, method, length == 0 ? "DEFECTIVE" : "NOT_TRUSTED");
}

/* Reads a licence stream and answers for it. */
static jobject validate_stream(JNIEnv *env, const char *method, jobject stream) {
  return answer(env, method, read_stream(env, method, stream));
}

JNIEXPORT jobject JNICALL
Java_com_ellelia_license_core_validator_Validator_validateLocalLicense__Ljava_io_File_2Ljava_lang_String_2Ljava_lang_String_2(
    JNIEnv *env, jclass cls, jobject file, jstring name, jstring version) {
  return answer(env, "validateLocalLicense", read_file(env, "validateLocalLicense", file));
}

JNIEXPORT jobject JNICALL
Java_com_ellelia_license_core_validator_Validator_validateLocalLicense__Ljava_io_InputStream_2Ljava_lang_String_2Ljava_lang_String_2(
    JNIEnv *env, jclass cls, jobject licenseStream, jstring name, jstring version) {
  return validate_stream(env, "validateLocalLicense", licenseStream);
}

JNIEXPORT jobject JNICALL Java_com_ellelia_license_core_validator_Validator_validateLocalLSLicense(
    JNIEnv *env, jclass cls, jobject licenseStream, jstring email, jstring secret, jstring uuid,
    jboolean ignoreMachineInfo) {
  return validate_stream(env, "validateLocalLSLicense", licenseStream);
}

JNIEXPORT jobject JNICALL
Java_com_ellelia_license_core_validator_Validator_validateNetworkLicenseUsingLocalLSLicense(
    JNIEnv *env, jclass cls, jobject lsLicenseStream, jobject licenseStream, jstring email,
    jstring secret, jstring uuid, jboolean ignoreMachineInfo) {
  const char *method = "validateNetworkLicenseUsingLocalLSLicense";
  if (read_stream(env, method, lsLicenseStream) < 0
      || read_stream(env, method, licenseStream) < 0) {
    return NULL;
  }
  return result(env, method, "LS_NOT_OK");
}

JNIEXPORT jobject JNICALL
Java_com_ellelia_license_core_validator_Validator_validateNetworkLicenseUsingTokenLSLicense(
    JNIEnv *env, jclass cls, jobject licenseStream, jstring sessionUUID) {
  return validate_stream(env, "validateNetworkLicenseUsingTokenLSLicense", licenseStream);
}

JNIEXPORT jobject JNICALL Java_com_ellelia_license_core_validator_Validator_validateTokenLicenseOnLS(
    JNIEnv *env, jclass cls, jobject licenseStream) {
  return validate_stream(env, "validateTokenLicenseOnLS", licenseStream);
}

JNIEXPORT jobject JNICALL
Java_com_ellelia_license_core_validator_Validator_validateTokenLicenseOnClient(
    JNIEnv *env, jclass cls, jobject licenseStream, jstring parentFingerprint, jstring secret,
    jstring sessionID, jstring requestID) {
  return validate_stream(env, "validateTokenLicenseOnClient", licenseStream);
}

JNIEXPORT void JNICALL Java_com_ellelia_license_core_validator_Validator_enableLogging(
    JNIEnv *env, jclass cls, jobject file) {
  char path[PATH_MAX];
  if (file_path(env, file, path, sizeof path)) {
    close_log();
    log_file = fopen(path, "a");
  }
}

JNIEXPORT void JNICALL Java_com_ellelia_license_core_validator_Validator_disableLogging(
    JNIEnv *env, jclass cls) {
  close_log();
}

JNIEXPORT void JNICALL Java_com_ellelia_license_core_validator_Validator_shutdown(
    JNIEnv *env, jclass cls) {
  if (log_file != NULL) {
    fputs("shutdown\n", log_file);
  }
  close_log();
}
