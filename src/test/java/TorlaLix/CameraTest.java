/*
 * Each test drives MvCameraControl against the two virtual cameras, one GigE and one USB, reached
 * through Fixture's info, create and open. It asserts either a returned MV_* code or the errorCode
 * of a thrown CameraControlException. Fixture destroys every handle made by create or open and
 * reloads both cameras' saved features after each test, so a test may change widths, formats or
 * names. A handle made any other way must be added to handles by hand. Integer, Float and Boolean
 * arguments act as out parameters whose values the assertions read back after the call.
 */
package TorlaLix;

import static TorlaLix.MvCameraControl.*;
import static TorlaLix.MvCameraControlDefines.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;

import TorlaLix.MvCameraControlDefines.*;

/** Runtime info, discovery, connection, features, device storage and GigE settings. */
@SuppressWarnings("deprecation")
class CameraTest extends Fixture {
    @Test
    void runtimeInfo() {
        assertTrue(MV_CC_GetSDKVersion().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        // The transport-layer mask must be exactly GigE plus USB, the same BOTH mask used for
        // enumeration.
        assertEquals(BOTH, MV_CC_EnumerateTls());
    }

    @Test
    void discovery() throws Exception {
        assertEquals(2, MV_CC_EnumDevices(BOTH).size());
        MV_CC_DEVICE_INFO gige = info(MV_GIGE_DEVICE), usb = info(MV_USB_DEVICE);
        assertEquals(1, MV_CC_EnumDevices(MV_GIGE_DEVICE).size());
        assertTrue(gige.gigEInfo.currentIp.startsWith("127.0.0."));
        assertNotEquals(0, gige.macAddrLow);
        assertTrue(usb.toString().contains(usb.usb3VInfo.modelName));
        // Filtering by the GigE camera's manufacturer name still returns both cameras, so they
        // share that name; an unmatched name gives an empty list, not an exception.
        assertEquals(2, MV_CC_EnumDevices(BOTH, gige.gigEInfo.manufacturerName).size());
        assertEquals(0, MV_CC_EnumDevices(BOTH, "Nobody").size());
        // Enumerating CameraLink is refused by throwing MV_E_PARAMETER rather than by returning an
        // empty list.
        assertEquals(MV_E_PARAMETER, assertThrows(CameraControlException.class, () -> MV_CC_EnumDevices(MV_CAMERALINK_DEVICE)).errorCode);
    }

    @Test
    void connection() throws Exception {
        MV_CC_DEVICE_INFO usb = info(MV_USB_DEVICE);
        Handle h = create(MV_USB_DEVICE), other = create(MV_USB_DEVICE);
        // The raw access mode 8 is refused, while the default open on the next line succeeds.
        assertEquals(MV_E_PARAMETER, MV_CC_OpenDevice(h, 8, (short) 0));
        assertEquals(MV_OK, MV_CC_OpenDevice(h));
        assertTrue(MV_CC_IsDeviceConnected(h));
        // While h holds the USB camera, control access is reported as unavailable. A second handle
        // is refused exclusive-with-switch access with MV_E_RESOURCE but may still open in monitor
        // mode.
        assertFalse(MV_CC_IsDeviceAccessible(usb, MV_ACCESS_Control));
        assertEquals(MV_E_RESOURCE, MV_CC_OpenDevice(other, MV_ACCESS_ExclusiveWithSwitch, (short) 0));
        assertEquals(MV_OK, MV_CC_OpenDevice(other, MV_ACCESS_Monitor, (short) 0));
        var got = new MV_CC_DEVICE_INFO();
        assertEquals(MV_OK, MV_CC_GetDeviceInfo(h, got));
        assertEquals(usb.usb3VInfo.serialNumber, got.usb3VInfo.serialNumber);
        assertEquals(MV_OK, MV_CC_CloseDevice(h));
        assertFalse(MV_CC_IsDeviceConnected(h));
        // Closing twice is a call-order error, and after DestroyHandle any use of h gives
        // MV_E_HANDLE instead.
        assertEquals(MV_E_CALLORDER, MV_CC_CloseDevice(h));
        assertEquals(MV_OK, MV_CC_DestroyHandle(h));
        assertEquals(MV_E_HANDLE, MV_CC_OpenDevice(h));
        var none = new MV_CC_DEVICE_INFO();
        none.transportLayerType = MV_GIGE_DEVICE;
        none.gigEInfo.serialNumber = "none";
        // Device info that matches no enumerated camera makes CreateHandle throw rather than
        // return a handle.
        assertEquals(MV_E_PARAMETER, assertThrows(CameraControlException.class, () -> MV_CC_CreateHandle(none)).errorCode);
    }

    @Test
    void switchover() throws Exception {
        Handle first = create(MV_GIGE_DEVICE), second = create(MV_GIGE_DEVICE);
        // The first holder enables switchover with key 5. A takeover with key 6 fails, while the
        // matching key 5 succeeds and disconnects the first handle. The first handle's exception
        // callback reports this, and its handle argument is that first handle.
        assertEquals(MV_OK, MV_CC_OpenDevice(first, MV_ACCESS_ControlSwitchEnable, (short) 5));
        assertEquals(MV_E_RESOURCE, MV_CC_OpenDevice(second, MV_ACCESS_ControlWithSwitch, (short) 6));
        List<Handle> from = new CopyOnWriteArrayList<>();
        assertEquals(MV_OK, MV_CC_RegisterExceptionCallBack(first, (int type, Handle handle) -> {
            from.add(handle);
            return type;
        }));
        assertEquals(MV_OK, MV_CC_OpenDevice(second, MV_ACCESS_ControlWithSwitch, (short) 5));
        assertEquals(List.of(first), from);
        assertFalse(MV_CC_IsDeviceConnected(first));
        assertTrue(MV_CC_IsDeviceConnected(second));
    }

    @Test
    void featureAccess() throws Exception {
        Handle h = open(MV_GIGE_DEVICE);
        var width = new MVCC_INTVALUE();
        assertEquals(MV_OK, MV_CC_GetIntValue(h, "Width", width));
        assertEquals(640, width.curValue);
        // Writes must sit on the min + k * inc grid: 100 steps up is accepted, a one-unit offset
        // is not, and the read-only PayloadSize refuses any write.
        assertEquals(MV_OK, MV_CC_SetIntValue(h, "Width", width.min + 100 * width.inc));
        assertNotEquals(MV_OK, MV_CC_SetIntValue(h, "Width", width.min + 1));
        assertNotEquals(MV_OK, MV_CC_SetIntValue(h, "PayloadSize", 1));
        var format = new MVCC_ENUMVALUE();
        assertEquals(MV_OK, MV_CC_GetEnumValue(h, "PixelFormat", format));
        // supportValue holds the raw numbers of the allowed formats, compared here with HB_Mono8's
        // getnValue.
        assertTrue(format.supportValue.contains(MvGvspPixelType.PixelType_Gvsp_HB_Mono8.getnValue()));
        assertEquals(MV_OK, MV_CC_SetEnumValueByString(h, "PixelFormat", "RGB8Packed"));
        assertNotEquals(MV_OK, MV_CC_SetEnumValue(h, "PixelFormat", 12345));
        Integer value = new Integer(0);
        // The same Integer is reused: first it takes the format's number, then the payload size.
        // With RGB8Packed at three bytes per pixel and height 480, PayloadSize is width * 480 * 3.
        // For instance, min 32 and inc 8 would give width 832 and 1198080 bytes.
        assertEquals(MV_OK, MV_CC_GetEnumValue(h, "PixelFormat", value));
        assertEquals(MV_OK, MV_CC_GetIntValue(h, "PayloadSize", value));
        assertEquals((width.min + 100 * width.inc) * 480 * 3, value.intValue());

        var gain = new MVCC_FLOATVALUE();
        assertEquals(MV_OK, MV_CC_GetFloatValue(h, "Gain", gain));
        assertEquals(MV_OK, MV_CC_SetFloatValue(h, "Gain", gain.max));
        // Gain accepts exactly its reported max but not max + 1, and the Float overload reads that
        // max back unchanged.
        assertNotEquals(MV_OK, MV_CC_SetFloatValue(h, "Gain", gain.max + 1));
        Float real = new Float(0);
        assertEquals(MV_OK, MV_CC_GetFloatValue(h, "Gain", real));
        assertEquals(gain.max, real.floatValue());
        Boolean enable = new Boolean(true);
        assertEquals(MV_OK, MV_CC_SetBoolValue(h, "AcquisitionFrameRateEnable", false));
        assertEquals(MV_OK, MV_CC_GetBoolValue(h, "AcquisitionFrameRateEnable", enable));
        assertFalse(enable.booleanValue());
        var name = new MVCC_STRINGVALUE();
        assertEquals(MV_OK, MV_CC_SetStringValue(h, "DeviceUserID", "left"));
        assertEquals(MV_OK, MV_CC_GetStringValue(h, "DeviceUserID", name));
        // A name one character over maxLength is refused. The accepted name appears as
        // userDefinedName in a fresh enumeration, while the serial number refuses writes.
        assertNotEquals(MV_OK, MV_CC_SetStringValue(h, "DeviceUserID", "x".repeat(name.maxLength + 1)));
        assertEquals("left", info(MV_GIGE_DEVICE).gigEInfo.userDefinedName);
        assertNotEquals(MV_OK, MV_CC_SetStringValue(h, "DeviceSerialNumber", "x"));
        assertNotEquals(MV_OK, MV_CC_SetCommandValue(h, "Nothing"));

        // The GigE packet-size feature is absent on the USB camera, and features on a created but
        // unopened handle give MV_E_CALLORDER.
        assertNotEquals(MV_OK, MV_CC_GetIntValue(open(MV_USB_DEVICE), "GevSCPSPacketSize", value));
        assertEquals(MV_E_CALLORDER, MV_CC_GetIntValue(create(MV_USB_DEVICE), "Width", value));
    }

    @Test
    void nodeDescription() throws Exception {
        Handle h = open(MV_USB_DEVICE);
        Integer size = new Integer(0);
        // The XML is read in two steps: a null buffer returns MV_E_NOENOUGH_BUF and stores the
        // needed length in size, then a buffer of that length receives the XML.
        assertEquals(MV_E_NOENOUGH_BUF, MV_XML_GetGenICamXML(h, null, size));
        byte[] xml = new byte[size];
        assertEquals(MV_OK, MV_XML_GetGenICamXML(h, xml, size));
        String text = new String(xml, 0, size);
        assertTrue(text.contains("<Integer Name=\"Width\" AccessMode=\"RW\"/>"), text);
        assertTrue(text.contains("<EnumEntry Name=\"Software\""), text);
        assertEquals(MV_XML_InterfaceType.IFT_IEnumeration, MV_XML_GetNodeInterfaceType(h, "PixelFormat"));
        assertEquals(MV_XML_AccessMode.AM_RO, MV_XML_GetNodeAccessMode(h, "PayloadSize"));
        // These cover read-only, write-only and not-implemented nodes; ActionGroupKey is not
        // implemented on the USB camera, though the GigE camera accepts it in actionCommand.
        assertEquals(MV_XML_AccessMode.AM_WO, MV_XML_GetNodeAccessMode(h, "TriggerSoftware"));
        assertEquals(MV_XML_AccessMode.AM_NI, MV_XML_GetNodeAccessMode(h, "ActionGroupKey"));
        // An unknown node name makes the query throw instead of returning a type.
        assertThrows(CameraControlException.class, () -> MV_XML_GetNodeInterfaceType(h, "Nothing"));
    }

    @Test
    void featureFiles() throws Exception {
        Handle h = open(MV_GIGE_DEVICE);
        String file = new File(dir, "features.txt").getPath();
        assertEquals(MV_OK, MV_CC_SetIntValue(h, "Height", 240));
        assertEquals(MV_OK, MV_CC_SetEnumValueByString(h, "PixelFormat", "BayerRG8"));
        // FeatureSave writes one "Name value" line per feature, such as "Height 240". After Height
        // and PixelFormat change, FeatureLoad restores both: 640 * 240 = 153600 bytes, one byte
        // per pixel for BayerRG8. A missing file and a directory path both fail to load.
        assertEquals(MV_OK, MV_CC_FeatureSave(h, file));
        assertTrue(Files.readAllLines(new File(file).toPath()).contains("Height 240"));
        assertEquals(MV_OK, MV_CC_SetIntValue(h, "Height", 480));
        assertEquals(MV_OK, MV_CC_SetEnumValueByString(h, "PixelFormat", "RGB8Packed"));
        assertEquals(MV_OK, MV_CC_FeatureLoad(h, file));
        var payload = new MVCC_INTVALUE();
        assertEquals(MV_OK, MV_CC_GetIntValue(h, "PayloadSize", payload));
        assertEquals(640 * 240, payload.curValue);
        assertNotEquals(MV_OK, MV_CC_FeatureLoad(h, new File(dir, "none.txt").getPath()));
        assertNotEquals(MV_OK, MV_CC_FeatureLoad(h, dir.getPath()));
    }

    @Test
    void deviceFiles() throws Exception {
        Handle h = open(MV_USB_DEVICE);
        File in = new File(dir, "in.bin"), out = new File(dir, "out.bin");
        Files.write(in.toPath(), "calibration data".getBytes());
        var access = new MV_CC_FILE_ACCESS();
        access.userFileName = in.getPath();
        access.devFileName = "UserSet1";
        // The host file is copied to the device file UserSet1, then read back into a second host
        // file.
        assertEquals(MV_OK, MV_CC_FileAccessWrite(h, access));
        access.userFileName = out.getPath();
        assertEquals(MV_OK, MV_CC_FileAccessRead(h, access));
        assertEquals("calibration data", Files.readString(out.toPath()));
        var progress = new MV_CC_FILE_ACCESS_PROGRESS();
        assertEquals(MV_OK, MV_CC_GetFileAccessProgress(h, progress));
        // completed counts the 16 bytes of "calibration data" moved by the last transfer. An
        // unknown device file then fails to read, and a missing host file fails to write.
        assertEquals(16, progress.completed);
        access.devFileName = "Never";
        assertNotEquals(MV_OK, MV_CC_FileAccessRead(h, access));
        access.userFileName = new File(dir, "none").getPath();
        assertNotEquals(MV_OK, MV_CC_FileAccessWrite(h, access));
    }

    @Test
    void deviceMemory() throws Exception {
        Handle h = open(MV_GIGE_DEVICE);
        byte[] data = {1, 2, 3, 4}, back = new byte[4];
        // Four bytes written at 0xFFFC read back unchanged; the same read moved up one address, to
        // 0xFFFD, is refused with MV_E_PARAMETER.
        assertEquals(MV_OK, MV_CC_WriteMemory(h, data, 0xFFFC, 4));
        assertEquals(MV_OK, MV_CC_ReadMemory(h, back, 0xFFFC, 4));
        assertArrayEquals(data, back);
        assertEquals(MV_E_PARAMETER, MV_CC_ReadMemory(h, back, 0xFFFD, 4));
    }

    @Test
    void firmwareUpgrade() throws Exception {
        Handle h = create(MV_USB_DEVICE);
        File firmware = new File(dir, "firmware.bin");
        Files.write(firmware.toPath(), new byte[10000]);
        // LocalUpgrade needs OpenDeviceForUpgrade first. Once the device is open, a missing path
        // and a directory are rejected, the 10000-byte file is accepted, and progress already
        // reads 100 when the call returns.
        assertEquals(MV_E_CALLORDER, MV_CC_LocalUpgrade(h, firmware.getPath()));
        assertEquals(MV_OK, MV_CC_OpenDeviceForUpgrade(h, 1, MV_ACCESS_Exclusive));
        assertEquals(MV_E_PARAMETER, MV_CC_LocalUpgrade(h, new File(dir, "none").getPath()));
        assertEquals(MV_E_PARAMETER, MV_CC_LocalUpgrade(h, dir.getPath()));
        assertEquals(MV_OK, MV_CC_LocalUpgrade(h, firmware.getPath()));
        Integer percent = new Integer(0);
        assertEquals(MV_OK, MV_CC_GetUpgradeProcess(h, percent));
        assertEquals(100, percent.intValue());
    }

    @Test
    void transportSettings() throws Exception {
        Handle h = open(MV_GIGE_DEVICE), usb = open(MV_USB_DEVICE);
        var packet = new MVCC_INTVALUE();
        assertEquals(MV_OK, MV_CC_GetIntValue(h, "GevSCPSPacketSize", packet));
        // The optimal packet size equals the packet-size feature's max on GigE; the USB camera
        // answers MV_E_SUPPORT.
        assertEquals(packet.max, MV_CC_GetOptimalPacketSize(h));
        assertEquals(MV_E_SUPPORT, MV_CC_GetOptimalPacketSize(usb));
        assertEquals(MV_OK, MV_GIGE_SetResend(h, 1, 50, 100));
        Integer value = new Integer(0);
        // The retry count and the GVSP timeout read back what was set; a negative timeout is
        // refused.
        assertEquals(MV_OK, MV_GIGE_SetResendMaxRetryTimes(h, 7));
        assertEquals(MV_OK, MV_GIGE_GetResendMaxRetryTimes(h, value));
        assertEquals(7, value.intValue());
        assertEquals(MV_OK, MV_GIGE_SetGvspTimeout(h, 1000));
        assertEquals(MV_E_PARAMETER, MV_GIGE_SetGvspTimeout(h, -1));
        assertEquals(MV_OK, MV_GIGE_GetGvspTimeout(h, value));
        assertEquals(1000, value.intValue());

        var type = new MV_TRANSMISSION_TYPE();
        // Multicast is refused here with MV_E_PARAMETER. In unicast-without-receive mode, grabbing
        // starts but no frame arrives within 200 ms. Switching back to unicast while still
        // grabbing delivers a frame without any trigger.
        type.transmissionType = MV_GIGE_TRANSMISSION_TYPE.MV_GIGE_TRANSTYPE_MULTICAST;
        assertEquals(MV_E_PARAMETER, MV_GIGE_SetTransmissionType(h, type));
        type.transmissionType = MV_GIGE_TRANSMISSION_TYPE.MV_GIGE_TRANSTYPE_UNICAST_WITHOUT_RECV;
        assertEquals(MV_OK, MV_GIGE_SetTransmissionType(h, type));
        assertEquals(MV_OK, MV_CC_StartGrabbing(h));
        byte[] data = new byte[640 * 480];
        assertEquals(MV_E_NODATA, MV_CC_GetOneFrameTimeout(h, data, new MV_FRAME_OUT_INFO(), 200));
        type.transmissionType = MV_GIGE_TRANSMISSION_TYPE.MV_GIGE_TRANSTYPE_UNICAST;
        assertEquals(MV_OK, MV_GIGE_SetTransmissionType(h, type));
        assertEquals(MV_OK, MV_CC_GetOneFrameTimeout(h, data, new MV_FRAME_OUT_INFO(), 1000));
    }

    @Test
    void ipConfiguration() throws Exception {
        Handle h = create(MV_GIGE_DEVICE);
        // An address with three octets and one whose last octet is 1001 are both rejected.
        assertEquals(MV_E_PARAMETER, MV_GIGE_ForceIp(h, "127.0.0", "255.0.0.0", "127.0.0.1"));
        assertEquals(MV_E_PARAMETER, MV_GIGE_ForceIp(h, "127.100.100.1001", "255.0.0.0", "127.0.0.1"));
        // ForceIp works on an unopened handle, and the new address appears in the next
        // enumeration; after OpenDevice it becomes a call-order error.
        assertEquals(MV_OK, MV_GIGE_ForceIp(h, "127.0.0.20", "255.255.0.0", "127.0.0.2"));
        MV_GIGE_DEVICE_INFO now = info(MV_GIGE_DEVICE).gigEInfo;
        assertEquals("127.0.0.20", now.currentIp);
        // The DHCP setting shows up as ipCfgCurrent in the device info read back through the
        // handle.
        assertEquals(MV_OK, MV_GIGE_SetIpConfig(h, MVCC_IP_CONFIG.MV_IP_CFG_DHCP));
        var got = new MV_CC_DEVICE_INFO();
        assertEquals(MV_OK, MV_CC_GetDeviceInfo(h, got));
        assertEquals(MV_IP_CFG_DHCP, got.gigEInfo.ipCfgCurrent);
        assertEquals(MV_OK, MV_CC_OpenDevice(h));
        assertEquals(MV_E_CALLORDER, MV_GIGE_ForceIp(h, "127.0.0.10", "255.0.0.0", "127.0.0.1"));
    }

    @Test
    void actionCommand() throws Exception {
        Handle h = open(MV_GIGE_DEVICE);
        // The camera is given key 0x1234, group 2 and mask 0x6. Mask 0x4 overlaps it (0x4 & 0x6 =
        // 0x4) and gets one reply, from the camera's current IP. Mask 0x1 shares no bit (0x1 & 0x6
        // = 0) and gets no reply, yet the call still returns MV_OK. A non-numeric broadcast
        // address is refused.
        assertEquals(MV_OK, MV_CC_SetIntValue(h, "ActionDeviceKey", 0x1234));
        assertEquals(MV_OK, MV_CC_SetIntValue(h, "ActionGroupKey", 2));
        assertEquals(MV_OK, MV_CC_SetIntValue(h, "ActionGroupMask", 0x6));
        var cmd = new MV_ACTION_CMD_INFO();
        cmd.nDeviceKey = 0x1234;
        cmd.nGroupKey = 2;
        cmd.nGroupMask = 0x4;
        cmd.pBroadcastAddress = "127.255.255.255";
        var results = new MV_ACTION_CMD_RESULT_LIST();
        assertEquals(MV_OK, MV_GIGE_IssueActionCommand(cmd, results));
        assertEquals(1, results.nNumResults);
        assertEquals(info(MV_GIGE_DEVICE).gigEInfo.currentIp, results.pResults.get(0).strDeviceAddress);
        cmd.nGroupMask = 0x1;
        assertEquals(MV_OK, MV_GIGE_IssueActionCommand(cmd, results));
        assertEquals(0, results.pResults.size());
        cmd.pBroadcastAddress = "broadcast";
        assertEquals(MV_E_PARAMETER, MV_GIGE_IssueActionCommand(cmd, results));
    }

    @Test
    void genTL() throws Exception {
        File producer = new File(dir, "Producer.cti");
        // An empty file named Producer.cti is enough to act as a producer, while a missing .cti
        // makes enumeration throw MV_E_LOAD_LIBRARY.
        assertTrue(producer.createNewFile());
        CameraControlException e = assertThrows(CameraControlException.class,
                () -> MV_CC_EnumInterfacesByGenTL(new File(dir, "none.cti").getPath()));
        assertEquals(MV_E_LOAD_LIBRARY, e.errorCode);
        MV_GENTL_IF_INFO itf = MV_CC_EnumInterfacesByGenTL(producer.getPath()).get(0);
        assertTrue(itf.interfaceID.contains("Producer.cti"));
        var devices = MV_CC_EnumDevicesByGenTL(itf);
        assertEquals(2, devices.size());
        // The interface lists both cameras; the second is the USB one, of type U3V, and carries
        // the interface's ctiIndex. An interface ID the producer never reported makes device
        // enumeration throw.
        MV_GENTL_DEV_INFO usb = devices.get(1);
        assertEquals("U3V", usb.TLType);
        assertEquals(itf.ctiIndex, usb.ctiIndex);
        var unknown = new MV_GENTL_IF_INFO();
        unknown.interfaceID = "IF_other";
        assertThrows(CameraControlException.class, () -> MV_CC_EnumDevicesByGenTL(unknown));

        // Handles from CreateHandleByGenTL bypass create, so this one is added to handles by hand
        // to be destroyed after the test.
        Handle h = MV_CC_CreateHandleByGenTL(usb);
        handles.add(h);
        assertEquals(MV_OK, MV_CC_OpenDevice(h));
        assertEquals(MV_OK, MV_CC_StartGrabbing(h));
        assertEquals(MV_OK, MV_CC_GetOneFrameTimeout(h, new byte[640 * 480], new MV_FRAME_OUT_INFO(), 1000));
    }
}
