package TorlaLix;

import static TorlaLix.MvCameraControl.*;
import static TorlaLix.MvCameraControlDefines.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

import TorlaLix.MvCameraControlDefines.*;

class RuntimeTest extends Fixture {
    @Test
    void runtimeInfo() {
        assertTrue(MV_CC_GetSDKVersion().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertEquals(BOTH, MV_CC_EnumerateTls());
    }

    @Test
    void discovery() throws Exception {
        ArrayList<MV_CC_DEVICE_INFO> all = MV_CC_EnumDevices(BOTH);
        assertEquals(2, all.size());
        MV_CC_DEVICE_INFO gige = info(MV_GIGE_DEVICE), usb = info(MV_USB_DEVICE);
        assertEquals(1, MV_CC_EnumDevices(MV_GIGE_DEVICE).size());
        assertEquals(MV_USB_DEVICE, usb.transportLayerType);
        assertTrue(gige.gigEInfo.currentIp.startsWith("127.0.0."));
        assertNotEquals(0, gige.macAddrLow);
        assertEquals(gige.gigEInfo.manufacturerName, usb.usb3VInfo.manufacturerName);
        assertNotEquals(gige.gigEInfo.serialNumber, usb.usb3VInfo.serialNumber);
        assertTrue(usb.toString().contains(usb.usb3VInfo.modelName));
        assertEquals(2, MV_CC_EnumDevices(BOTH, gige.gigEInfo.manufacturerName).size());
        assertEquals(0, MV_CC_EnumDevices(BOTH, "Nobody").size());
        CameraControlException e = assertThrows(CameraControlException.class, () -> MV_CC_EnumDevices(MV_CAMERALINK_DEVICE));
        assertEquals(MV_E_PARAMETER, e.errorCode);
    }

    @Test
    void connection() throws Exception {
        MV_CC_DEVICE_INFO usb = info(MV_USB_DEVICE);
        Handle h = create(MV_USB_DEVICE), other = create(MV_USB_DEVICE);
        assertTrue(MV_CC_IsDeviceAccessible(usb, MV_ACCESS_Exclusive));
        assertEquals(MV_E_PARAMETER, MV_CC_OpenDevice(h, 8, (short) 0));
        assertEquals(MV_OK, MV_CC_OpenDevice(h));
        assertTrue(MV_CC_IsDeviceConnected(h));
        assertFalse(MV_CC_IsDeviceAccessible(usb, MV_ACCESS_Control));
        assertTrue(MV_CC_IsDeviceAccessible(usb, MV_ACCESS_Monitor));
        assertEquals(MV_E_RESOURCE, MV_CC_OpenDevice(other, MV_ACCESS_ExclusiveWithSwitch, (short) 0));
        assertEquals(MV_OK, MV_CC_OpenDevice(other, MV_ACCESS_Monitor, (short) 0));
        MV_CC_DEVICE_INFO got = new MV_CC_DEVICE_INFO();
        assertEquals(MV_OK, MV_CC_GetDeviceInfo(h, got));
        assertEquals(usb.usb3VInfo.serialNumber, got.usb3VInfo.serialNumber);
        assertEquals(MV_OK, MV_CC_CloseDevice(h));
        assertFalse(MV_CC_IsDeviceConnected(h));
        assertEquals(MV_E_CALLORDER, MV_CC_CloseDevice(h));
        assertEquals(MV_OK, MV_CC_DestroyHandle(h));
        assertEquals(MV_E_HANDLE, MV_CC_OpenDevice(h));
        assertEquals(MV_E_HANDLE, MV_CC_DestroyHandle(null));
        MV_CC_DEVICE_INFO none = new MV_CC_DEVICE_INFO();
        none.transportLayerType = MV_GIGE_DEVICE;
        none.gigEInfo.serialNumber = "none";
        assertEquals(MV_E_PARAMETER, assertThrows(CameraControlException.class, () -> MV_CC_CreateHandle(none)).errorCode);
    }

    @Test
    void switchover() throws Exception {
        Handle first = create(MV_GIGE_DEVICE), second = create(MV_GIGE_DEVICE);
        assertEquals(MV_OK, MV_CC_OpenDevice(first, MV_ACCESS_ControlSwitchEnable, (short) 5));
        assertEquals(MV_E_RESOURCE, MV_CC_OpenDevice(second, MV_ACCESS_ControlWithSwitch, (short) 6));
        assertEquals(MV_OK, MV_CC_OpenDevice(second, MV_ACCESS_ControlWithSwitch, (short) 5));
        assertFalse(MV_CC_IsDeviceConnected(first));
        assertTrue(MV_CC_IsDeviceConnected(second));
    }
}
