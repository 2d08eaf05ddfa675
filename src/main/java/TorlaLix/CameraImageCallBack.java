package TorlaLix;

import TorlaLix.MvCameraControlDefines.MV_FRAME_OUT_INFO;

/**
 * ImageCallBack without the Handle parameter.
 */
public interface CameraImageCallBack {
    /**
     * The tests expect data.length to equal frameInfo.frameLen on every call.
     */
    int OnImageCallBack(byte[] data, MV_FRAME_OUT_INFO frameInfo);
}
