/*
 * Plain stand-in for the game's native engine library (librealpunch.so), which is not part of this
 * project. It has one JNI function for every `native` method the Java code declares and computes no
 * game: each function prints `engine: <method> <arguments>` through Java's System.out (native code
 * must not write to stdout itself) and returns a plain value. nativeTranslate returns its key,
 * nativeURLCallback 2 for krm:// URLs and 0 for any other, nativeCheckGL20Support true,
 * nativeGetWorkingFolder the current directory; the rest return nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct { char *s; size_t n; } Line;

static void add(Line *l, const char *t)
{
	size_t k = strlen(t);
	char *s = realloc(l->s, l->n + k + 1);
	if (!s) return;
	memcpy(s + l->n, t, k + 1);
	l->s = s;
	l->n += k;
}

static void addString(JNIEnv *env, Line *l, jstring str)
{
	if (!str) { add(l, "null"); return; }
	const char *t = (*env)->GetStringUTFChars(env, str, NULL);
	if (!t) return;
	add(l, t);
	(*env)->ReleaseStringUTFChars(env, str, t);
}

/* Appends String.valueOf(obj), or Arrays.toString(obj) for an Object[] such as a String[]. */
static void addObject(JNIEnv *env, Line *l, jobject obj, int array)
{
	jclass c = (*env)->FindClass(env, array ? "java/util/Arrays" : "java/lang/String");
	jmethodID m = (*env)->GetStaticMethodID(env, c, array ? "toString" : "valueOf",
		array ? "([Ljava/lang/Object;)Ljava/lang/String;" : "(Ljava/lang/Object;)Ljava/lang/String;");
	jstring str = (jstring)(*env)->CallStaticObjectMethod(env, c, m, obj);
	if (!(*env)->ExceptionCheck(env)) addString(env, l, str);
	(*env)->DeleteLocalRef(env, str);
	(*env)->DeleteLocalRef(env, c);
}

/* Prints one line through System.out.println and flushes it. */
static void println(JNIEnv *env, const char *text)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys,
		(*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jclass ps = (*env)->GetObjectClass(env, out);
	jstring str = (*env)->NewStringUTF(env, text);
	(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V"), str);
	if (!(*env)->ExceptionCheck(env)) (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ps, "flush", "()V"));
	(*env)->ExceptionCheck(env);
	(*env)->DeleteLocalRef(env, str);
	(*env)->DeleteLocalRef(env, ps);
	(*env)->DeleteLocalRef(env, out);
	(*env)->DeleteLocalRef(env, sys);
}

/*
 * Prints `engine: <method> <arguments>`. One letter of fmt per argument: Z boolean, I int, J long,
 * F float, S String, O object, A Object[] (as [a, b]), P primitive array (as its length in brackets).
 * An exception thrown by Java while printing stays pending and reaches the caller.
 */
static void say(JNIEnv *env, const char *method, const char *fmt, ...)
{
	Line l = { NULL, 0 };
	char num[64];
	va_list ap;
	add(&l, "engine: ");
	add(&l, method);
	va_start(ap, fmt);
	for (; *fmt && !(*env)->ExceptionCheck(env); fmt++) {
		add(&l, " ");
		switch (*fmt) {
		case 'Z': add(&l, va_arg(ap, int) ? "true" : "false"); break;
		case 'I': snprintf(num, sizeof num, "%d", va_arg(ap, int)); add(&l, num); break;
		case 'J': snprintf(num, sizeof num, "%lld", (long long)va_arg(ap, jlong)); add(&l, num); break;
		case 'F': snprintf(num, sizeof num, "%g", va_arg(ap, double)); add(&l, num); break;
		case 'S': addString(env, &l, va_arg(ap, jstring)); break;
		case 'O': addObject(env, &l, va_arg(ap, jobject), 0); break;
		case 'A': addObject(env, &l, va_arg(ap, jobject), 1); break;
		case 'P': {
			jarray a = va_arg(ap, jarray);
			if (a) snprintf(num, sizeof num, "[%d]", (int)(*env)->GetArrayLength(env, a));
			add(&l, a ? num : "null");
			break;
		}
		}
	}
	va_end(ap);
	if (l.s && !(*env)->ExceptionCheck(env)) println(env, l.s);
	free(l.s);
}

/* com.talsatia.application.TalsatiaBridge */

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeSendLogParams(JNIEnv *env, jclass c, jboolean aValue)
{ say(env, "nativeSendLogParams", "Z", aValue); }

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeCreateDisplay(JNIEnv *env, jclass c)
{ say(env, "nativeCreateDisplay", ""); }

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeCreateGLSurface(JNIEnv *env, jclass c, jobject aSurface)
{ say(env, "nativeCreateGLSurface", "O", aSurface); }

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeDestroyGLSurface(JNIEnv *env, jclass c)
{ say(env, "nativeDestroyGLSurface", ""); }

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeSendAppBackground(JNIEnv *env, jclass c)
{ say(env, "nativeSendAppBackground", ""); }

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeSendAppForeground(JNIEnv *env, jclass c)
{ say(env, "nativeSendAppForeground", ""); }

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeSendFocusEvent(JNIEnv *env, jclass c, jint aHasFocus)
{ say(env, "nativeSendFocusEvent", "I", aHasFocus); }

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeInit(JNIEnv *env, jclass c, jobjectArray args)
{ say(env, "nativeInit", "A", args); }

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeInitTalsatia(JNIEnv *env, jclass c)
{ say(env, "nativeInitTalsatia", ""); }

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeUpdateTalsatia(JNIEnv *env, jclass c)
{ say(env, "nativeUpdateTalsatia", ""); }

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeCallRandomFunction(JNIEnv *env, jclass c)
{ say(env, "nativeCallRandomFunction", ""); }

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeRenderFrame(JNIEnv *env, jclass c)
{ say(env, "nativeRenderFrame", ""); }

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeEndTalsatia(JNIEnv *env, jclass c)
{ say(env, "nativeEndTalsatia", ""); }

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeResize(JNIEnv *env, jclass c, jint x, jint y)
{ say(env, "nativeResize", "II", x, y); }

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeUpdateSound(JNIEnv *env, jclass c, jshortArray aBuffer, jint aBufferLength)
{ say(env, "nativeUpdateSound", "PI", aBuffer, aBufferLength); }

JNIEXPORT jint JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeURLCallback(JNIEnv *env, jclass c, jint type, jstring url)
{
	say(env, "nativeURLCallback", "IS", type, url);
	if (!url || (*env)->ExceptionCheck(env)) return 0;
	const char *t = (*env)->GetStringUTFChars(env, url, NULL);
	jint krm = t && strncmp(t, "krm://", 6) == 0 ? 2 : 0;
	if (t) (*env)->ReleaseStringUTFChars(env, url, t);
	return krm;
}

JNIEXPORT jstring JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeTranslate(JNIEnv *env, jclass c, jstring aSource)
{ say(env, "nativeTranslate", "S", aSource); return aSource; }

JNIEXPORT void JNICALL Java_com_talsatia_application_TalsatiaBridge_GuestRegistComplete(JNIEnv *env, jclass c, jint request, jstring guid)
{ say(env, "GuestRegistComplete", "IS", request, guid); }

JNIEXPORT jstring JNICALL Java_com_talsatia_application_TalsatiaBridge_nativeGetWorkingFolder(JNIEnv *env, jclass c)
{
	char dir[4096];
	say(env, "nativeGetWorkingFolder", "");
	return (*env)->NewStringUTF(env, getcwd(dir, sizeof dir) ? dir : ".");
}

/* com.talsatia.application.Input */

JNIEXPORT void JNICALL Java_com_talsatia_application_Input_nativeSendKeyEvent(JNIEnv *env, jclass c, jint keyAction, jint keyCode)
{ say(env, "nativeSendKeyEvent", "II", keyAction, keyCode); }

JNIEXPORT void JNICALL Java_com_talsatia_application_Input_nativeAccelerationEvent(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{ say(env, "nativeAccelerationEvent", "FFF", x, y, z); }

JNIEXPORT void JNICALL Java_com_talsatia_application_Input_nativeOnJoystickEvent(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id, jstring name)
{ say(env, "nativeOnJoystickEvent", "FFIS", x, y, id, name); }

JNIEXPORT void JNICALL Java_com_talsatia_application_Input_nativeOnTouchEvent(JNIEnv *env, jclass c, jint action, jfloat x, jfloat y, jint pointerId)
{ say(env, "nativeOnTouchEvent", "IFFI", action, x, y, pointerId); }

JNIEXPORT void JNICALL Java_com_talsatia_application_Input_nativeOnBackPressed(JNIEnv *env, jclass c)
{ say(env, "nativeOnBackPressed", ""); }

JNIEXPORT void JNICALL Java_com_talsatia_application_Input_nativeOnBackReleased(JNIEnv *env, jclass c)
{ say(env, "nativeOnBackReleased", ""); }

JNIEXPORT void JNICALL Java_com_talsatia_application_Input_nativeSetKeyboardVisible(JNIEnv *env, jclass c, jint visible)
{ say(env, "nativeSetKeyboardVisible", "I", visible); }

/* com.talsatia.application.IAPManager */

JNIEXPORT void JNICALL Java_com_talsatia_application_IAPManager_nativeInappVerification(JNIEnv *env, jclass c, jint status, jstring data)
{ say(env, "nativeInappVerification", "IS", status, data); }

JNIEXPORT void JNICALL Java_com_talsatia_application_IAPManager_nativeReceiptReceived(JNIEnv *env, jclass c, jstring product_id, jstring purchaseToken, jstring signature)
{ say(env, "nativeReceiptReceived", "SSS", product_id, purchaseToken, signature); }

JNIEXPORT void JNICALL Java_com_talsatia_application_IAPManager_nativeProductRestored(JNIEnv *env, jclass c, jstring prod_id, jstring purchase_token, jstring signature)
{ say(env, "nativeProductRestored", "SSS", prod_id, purchase_token, signature); }

JNIEXPORT void JNICALL Java_com_talsatia_application_IAPManager_nativeSendInAppProduct(JNIEnv *env, jclass c, jstring productId, jstring title,
	jstring description, jstring showingPrice, jstring rawPrice, jstring currencyCode, jboolean needConversion, jstring priceAmountMicros)
{
	say(env, "nativeSendInAppProduct", "SSSSSSZS", productId, title, description, showingPrice, rawPrice, currencyCode,
		needConversion, priceAmountMicros);
}

JNIEXPORT void JNICALL Java_com_talsatia_application_IAPManager_nativeFacebookApp(JNIEnv *env, jclass c, jint index, jstring data)
{ say(env, "nativeFacebookApp", "IS", index, data); }

JNIEXPORT void JNICALL Java_com_talsatia_application_IAPManager_InAppLoginComplete(JNIEnv *env, jclass c, jint status, jstring data)
{ say(env, "InAppLoginComplete", "IS", status, data); }

/* com.talsatia.application.NetworkUtils, DeviceManager */

JNIEXPORT void JNICALL Java_com_talsatia_application_NetworkUtils_nativeSendConnectionType(JNIEnv *env, jclass c, jint type)
{ say(env, "nativeSendConnectionType", "I", type); }

JNIEXPORT jboolean JNICALL Java_com_talsatia_application_DeviceManager_nativeCheckGL20Support(JNIEnv *env, jclass c)
{ say(env, "nativeCheckGL20Support", ""); return JNI_TRUE; }

/* com.quanonia.application.VideoViewer.VideoViewer */

JNIEXPORT void JNICALL Java_com_quanonia_application_VideoViewer_VideoViewer_nativeVideoClosed(JNIEnv *env, jclass c)
{ say(env, "nativeVideoClosed", ""); }

/* com.quanonia.social.GooglePlusWrapper */

JNIEXPORT void JNICALL Java_com_quanonia_social_GooglePlusWrapper_nativeLoginResult(JNIEnv *env, jclass c, jboolean successful, jstring userName, jstring userID)
{ say(env, "nativeLoginResult", "ZSS", successful, userName, userID); }

JNIEXPORT void JNICALL Java_com_quanonia_social_GooglePlusWrapper_nativeLogoutResult(JNIEnv *env, jclass c, jboolean result)
{ say(env, "nativeLogoutResult", "Z", result); }

JNIEXPORT void JNICALL Java_com_quanonia_social_GooglePlusWrapper_nativeRequestRankingListResult(JNIEnv *env, jclass c, jboolean successful, jobjectArray scores, jlong callbackId)
{ say(env, "nativeRequestRankingListResult", "ZAJ", successful, scores, callbackId); }

JNIEXPORT void JNICALL Java_com_quanonia_social_GooglePlusWrapper_nativeReportScoreResult(JNIEnv *env, jclass c, jboolean successful, jlong callbackId)
{ say(env, "nativeReportScoreResult", "ZJ", successful, callbackId); }

JNIEXPORT void JNICALL Java_com_quanonia_social_GooglePlusWrapper_nativeRequestOwnUserRankingResult(JNIEnv *env, jclass c, jboolean successful, jint rank, jint score, jlong callbackId)
{ say(env, "nativeRequestOwnUserRankingResult", "ZIIJ", successful, rank, score, callbackId); }

JNIEXPORT void JNICALL Java_com_quanonia_social_GooglePlusWrapper_nativeRequestBoardNamesResult(JNIEnv *env, jclass c, jboolean successful, jobjectArray boardNames, jlong callbackId)
{ say(env, "nativeRequestBoardNamesResult", "ZAJ", successful, boardNames, callbackId); }

JNIEXPORT void JNICALL Java_com_quanonia_social_GooglePlusWrapper_nativeUnlockAchievementResult(JNIEnv *env, jclass c, jboolean successful, jlong callbackId)
{ say(env, "nativeUnlockAchievementResult", "ZJ", successful, callbackId); }

JNIEXPORT void JNICALL Java_com_quanonia_social_GooglePlusWrapper_nativeReportAchievementResult(JNIEnv *env, jclass c, jboolean successful, jlong callbackId)
{ say(env, "nativeReportAchievementResult", "ZJ", successful, callbackId); }
