package TorlaLix;

import TorlaLix.MvCameraControlDefines.MV_EVENT_OUT_INFO;

/**
 * EventCallBack without the Handle parameter.
 */
public interface CameraEventCallBack {
    /**
     * The tests see one call per triggered ExposureEnd, with eventName filled in.
     */
    int OnEventCallBack(MV_EVENT_OUT_INFO eventInfo);
}
