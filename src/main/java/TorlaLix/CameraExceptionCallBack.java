package TorlaLix;

/**
 * ExceptionCallBack without the Handle parameter.
 */
public interface CameraExceptionCallBack {
    /**
     * After DeviceReset while grabbing, the tests receive msgType 0x00008001 here.
     */
    int OnExceptionCallBack(int msgType);
}
