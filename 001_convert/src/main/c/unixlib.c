/*
 * Native library unixlib of com.calmelio.app.framework.thirdparty.convert.ffmpeg.Unix: runs
 * rvffmpeg with a vhook that draws the scrolling text, and waits for it.
 */
#include <jni.h>
#include <spawn.h>
#include <sys/wait.h>

#define RVFFMPEG "/usr/local/bin/rvffmpeg"

extern char **environ;

JNIEXPORT jboolean JNICALL
Java_com_calmelio_app_framework_thirdparty_convert_ffmpeg_Unix_libunix_11generateScrollTextClip(JNIEnv *env,
		jobject self, jstring bgMedia, jstring bitRate, jstring frameRate, jstring resolution, jstring vhook,
		jstring outputClip)
{
	jstring values[] = { bgMedia, bitRate, frameRate, resolution, vhook, outputClip };
	char *chars[6];
	pid_t pid;
	int status = -1;
	int i;

	for (i = 0; i < 6; i++)
		chars[i] = (char *) (*env)->GetStringUTFChars(env, values[i], NULL);

	char *argv[] = { RVFFMPEG, "-i", chars[0], "-b", chars[1], "-r", chars[2], "-s", chars[3], "-vhook", chars[4],
			"-y", chars[5], NULL };
	if (posix_spawn(&pid, RVFFMPEG, NULL, NULL, argv, environ) == 0)
		waitpid(pid, &status, 0);

	for (i = 0; i < 6; i++)
		(*env)->ReleaseStringUTFChars(env, values[i], chars[i]);
	return WIFEXITED(status) && WEXITSTATUS(status) == 0;
}
