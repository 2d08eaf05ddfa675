/*
 * Every SDK return code goes through check, which prints any failure and lets the run continue, so
 * main ends early only if enumeration throws or no camera is found. Setup creates the handle,
 * opens it, starts grabbing and reads PayloadSize to size the raw frame buffer. Teardown then
 * stops grabbing, closes and destroys, in the reverse order. The output path is args[0], or
 * frame.bmp when no argument is given.
 */
import java.io.FileOutputStream;
import java.util.ArrayList;

import TorlaLix.CameraControlException;
import TorlaLix.MvCameraControl;
import TorlaLix.MvCameraControlDefines.*;

import static TorlaLix.MvCameraControlDefines.*;

/**
 * Enumerates the cameras, opens the first, grabs three frames and writes one as a bitmap to the
 * file named on the command line.
 */
public class GrabImage {
    /**
     * Reports without throwing: a nonzero code prints as eight zero-padded hex digits, and the
     * caller carries on.
     */
    static void check(String call, int code) {
        if (code != MV_OK)
            System.out.printf("%s failed: 0x%08X%n", call, code);
    }

    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : "frame.bmp";
        ArrayList<MV_CC_DEVICE_INFO> cameras;
        try {
            cameras = MvCameraControl.MV_CC_EnumDevices(MV_GIGE_DEVICE | MV_USB_DEVICE);
        } catch (CameraControlException e) {
            System.out.printf("MV_CC_EnumDevices failed: 0x%08X%n", e.errorCode);
            return;
        }
        for (MV_CC_DEVICE_INFO info : cameras)
            System.out.println(info);
        if (cameras.isEmpty())
            return;

        Handle handle = MvCameraControl.MV_CC_CreateHandle(cameras.get(0));
        check("MV_CC_OpenDevice", MvCameraControl.MV_CC_OpenDevice(handle));
        check("MV_CC_StartGrabbing", MvCameraControl.MV_CC_StartGrabbing(handle));
        MVCC_INTVALUE payload = new MVCC_INTVALUE();
        check("MV_CC_GetIntValue", MvCameraControl.MV_CC_GetIntValue(handle, "PayloadSize", payload));
        byte[] frame = new byte[(int) payload.curValue];
        MV_FRAME_OUT_INFO info = new MV_FRAME_OUT_INFO();
        // All three frames land in the same buffer, so each one overwrites the last, and info ends
        // up describing the third.
        for (int i = 0; i < 3; i++) {
            int code = MvCameraControl.MV_CC_GetOneFrameTimeout(handle, frame, info, 1000);
            check("MV_CC_GetOneFrameTimeout", code);
            if (code == MV_OK)
                System.out.println(info);
        }
        // The buffer takes three bytes per payload byte plus 2048 spare; a 307200-byte payload
        // gives 921600 + 2048 = 923648 bytes.
        byte[] bmp = new byte[frame.length * 3 + 2048];
        int code = MvCameraControl.MV_CC_GetBitmapTimeout(handle, bmp, info, 1000);
        check("MV_CC_GetBitmapTimeout", code);
        if (code == MV_OK) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // GetBitmapTimeout rewrites info, so frameLen here is the bitmap's length, not the
                // last raw frame's.
                out.write(bmp, 0, info.frameLen);
            }
            System.out.println("Wrote " + file);
        }
        check("MV_CC_StopGrabbing", MvCameraControl.MV_CC_StopGrabbing(handle));
        check("MV_CC_CloseDevice", MvCameraControl.MV_CC_CloseDevice(handle));
        check("MV_CC_DestroyHandle", MvCameraControl.MV_CC_DestroyHandle(handle));
    }
}
