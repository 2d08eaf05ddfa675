/*
 * A static initializer saves each camera's features to a temporary file once, before any test
 * runs. After each test, restore destroys every handle recorded by create, open or grab and loads
 * those files back, so no test sees another's feature changes. JUnit makes a new instance for each
 * test by default, so handles starts empty every time.
 */
package TorlaLix;

import static TorlaLix.MvCameraControl.*;
import static TorlaLix.MvCameraControlDefines.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import TorlaLix.MvCameraControlDefines.*;

/** Opens the virtual cameras for a test, then destroys its handles and puts the cameras' features back. */
abstract class Fixture {
    static final int BOTH = MV_GIGE_DEVICE | MV_USB_DEVICE;
    /**
     * The array is indexed directly by the layer constant, so both MV_GIGE_DEVICE and
     * MV_USB_DEVICE must be below 5.
     */
    private static final File[] DEFAULTS = new File[5];
    final List<Handle> handles = new ArrayList<>();
    @TempDir
    File dir;

    static {
        try {
            for (int layer : new int[] {MV_GIGE_DEVICE, MV_USB_DEVICE}) {
                DEFAULTS[layer] = File.createTempFile("defaults", ".txt");
                DEFAULTS[layer].deleteOnExit();
                features(layer, true);
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Saves or loads the camera's features through a monitor handle. */
    private static void features(int layer, boolean save) throws CameraControlException {
        Handle h = MV_CC_CreateHandle(info(layer));
        // Opens with monitor access just for the save or load, then destroys the handle at once.
        MV_CC_OpenDevice(h, MV_ACCESS_Monitor, (short) 0);
        if (save)
            MV_CC_FeatureSave(h, DEFAULTS[layer].getPath());
        else
            MV_CC_FeatureLoad(h, DEFAULTS[layer].getPath());
        MV_CC_DestroyHandle(h);
    }

    static MV_CC_DEVICE_INFO info(int layer) throws CameraControlException {
        // Takes the first camera of the layer; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        return MV_CC_EnumDevices(layer).get(0);
    }

    Handle create(int layer) throws CameraControlException {
        Handle h = MV_CC_CreateHandle(info(layer));
        handles.add(h);
        return h;
    }

    Handle open(int layer) throws CameraControlException {
        Handle h = create(layer);
        assertEquals(MV_OK, MV_CC_OpenDevice(h));
        return h;
    }

    /** Opens the camera in software trigger mode and starts grabbing. */
    Handle grab(int layer) throws Exception {
        Handle h = open(layer);
        assertEquals(MV_OK, MV_CC_SetEnumValueByString(h, "TriggerMode", "On"));
        assertEquals(MV_OK, MV_CC_StartGrabbing(h));
        return h;
    }

    static void trigger(Handle h, int frames) throws Exception {
        for (int i = 0; i < frames; i++)
            assertEquals(MV_OK, MV_CC_SetCommandValue(h, "TriggerSoftware"));
        // Waits 200 ms so triggered frames and their callbacks arrive before the caller asserts on
        // them.
        Thread.sleep(200);
    }

    @AfterEach
    void restore() throws Exception {
        for (Handle h : handles)
            MV_CC_DestroyHandle(h);
        for (int layer : new int[] {MV_GIGE_DEVICE, MV_USB_DEVICE})
            features(layer, false);
    }
}
