// Stand-in for Ant Media's WebRTC Android framework, 1.x API (see ../WebSocketHandler.kt): the constants of its
// call screen that the code uses: the permissions a call needs (camera and microphone) and the capture settings' keys.
package io.antmedia.webrtcandroidframework.apprtc;

import android.Manifest;

/**
 * This is not an Activity here, unlike the framework's CallActivity.
 */
public class CallActivity {
    public static final String[] MANDATORY_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    public static final String EXTRA_CAMERA2 = "org.appspot.apprtc.CAMERA2";
    public static final String EXTRA_VIDEO_BITRATE = "org.appspot.apprtc.VIDEO_BITRATE";
    public static final String EXTRA_VIDEO_WIDTH = "org.appspot.apprtc.VIDEO_WIDTH";
    public static final String EXTRA_VIDEO_HEIGHT = "org.appspot.apprtc.VIDEO_HEIGHT";
    public static final String EXTRA_VIDEO_FPS = "org.appspot.apprtc.VIDEO_FPS";
}
