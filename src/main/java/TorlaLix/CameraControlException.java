package TorlaLix;

/**
 * Thrown by the natives of MvCameraControl that declare it; errorCode holds the MV_E_* code.
 */
public class CameraControlException extends Exception {
    public int errorCode;                        ///< MV_E_* code of the failure

    /**
     * The code is stored apart from the message so callers can compare it directly.
     */
    public CameraControlException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
