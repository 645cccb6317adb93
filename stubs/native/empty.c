/*
 * Stand-in for the native libraries VoipPjsip loads before pjsip_jni (c++_shared, openh264,
 * pjsua2), which can't be had here: empty, since the stand-in pjsip_jni (pjsip_jni.c) needs none
 * of them. The build compiles this file into each of the three.
 */
typedef int empty_library;
