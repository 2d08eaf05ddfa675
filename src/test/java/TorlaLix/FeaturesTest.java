package TorlaLix;

import static TorlaLix.MvCameraControl.*;
import static TorlaLix.MvCameraControlDefines.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import TorlaLix.MvCameraControlDefines.*;

@SuppressWarnings("deprecation")
class FeaturesTest extends Fixture {
    @TempDir
    File dir;

    @Test
    void featureAccess() throws Exception {
        Handle h = open(MV_GIGE_DEVICE);
        MVCC_INTVALUE width = new MVCC_INTVALUE();
        assertEquals(MV_OK, MV_CC_GetIntValue(h, "Width", width));
        assertEquals(640, width.curValue);
        assertEquals(MV_OK, MV_CC_SetIntValue(h, "Width", width.min + 100 * width.inc));
        assertNotEquals(MV_OK, MV_CC_SetIntValue(h, "Width", width.min + 1));
        assertNotEquals(MV_OK, MV_CC_SetIntValue(h, "Width", width.max + width.inc));
        assertNotEquals(MV_OK, MV_CC_SetIntValue(h, "PayloadSize", 1));
        Integer payload = new Integer(0);
        assertEquals(MV_OK, MV_CC_GetIntValue(h, "PayloadSize", payload));
        assertEquals((width.min + 100 * width.inc) * 480, payload.intValue());

        MVCC_ENUMVALUE format = new MVCC_ENUMVALUE();
        assertEquals(MV_OK, MV_CC_GetEnumValue(h, "PixelFormat", format));
        assertEquals(MvGvspPixelType.PixelType_Gvsp_Mono8.getnValue(), format.curValue);
        assertTrue(format.supportValue.contains(MvGvspPixelType.PixelType_Gvsp_HB_Mono8.getnValue()));
        assertEquals(MV_OK, MV_CC_SetEnumValueByString(h, "PixelFormat", "RGB8Packed"));
        assertEquals(MV_OK, MV_CC_GetIntValue(h, "PayloadSize", payload));
        assertEquals((width.min + 100 * width.inc) * 480 * 3, payload.intValue());
        assertNotEquals(MV_OK, MV_CC_SetEnumValue(h, "PixelFormat", 12345));
        assertNotEquals(MV_OK, MV_CC_SetEnumValueByString(h, "TriggerMode", "Maybe"));
        assertEquals(MV_OK, MV_CC_SetEnumValue(h, "TriggerMode", 1));
        Integer mode = new Integer(0);
        assertEquals(MV_OK, MV_CC_GetEnumValue(h, "TriggerMode", mode));
        assertEquals(1, mode.intValue());

        MVCC_FLOATVALUE gain = new MVCC_FLOATVALUE();
        assertEquals(MV_OK, MV_CC_GetFloatValue(h, "Gain", gain));
        assertEquals(MV_OK, MV_CC_SetFloatValue(h, "Gain", gain.max));
        assertNotEquals(MV_OK, MV_CC_SetFloatValue(h, "Gain", gain.max + 1));
        Float value = new Float(0);
        assertEquals(MV_OK, MV_CC_GetFloatValue(h, "Gain", value));
        assertEquals(gain.max, value.floatValue());
        assertNotEquals(MV_OK, MV_CC_SetFloatValue(h, "Width", 10));

        Boolean enable = new Boolean(true);
        assertEquals(MV_OK, MV_CC_SetBoolValue(h, "AcquisitionFrameRateEnable", false));
        assertEquals(MV_OK, MV_CC_GetBoolValue(h, "AcquisitionFrameRateEnable", enable));
        assertFalse(enable.booleanValue());

        MVCC_STRINGVALUE name = new MVCC_STRINGVALUE();
        assertEquals(MV_OK, MV_CC_SetStringValue(h, "DeviceUserID", "left"));
        assertEquals(MV_OK, MV_CC_GetStringValue(h, "DeviceUserID", name));
        assertEquals("left", name.curValue);
        assertNotEquals(MV_OK, MV_CC_SetStringValue(h, "DeviceUserID", "x".repeat(name.maxLength + 1)));
        assertEquals("left", info(MV_GIGE_DEVICE).gigEInfo.userDefinedName);
        assertNotEquals(MV_OK, MV_CC_SetStringValue(h, "DeviceSerialNumber", "x"));
        assertEquals(MV_OK, MV_CC_SetCommandValue(h, "TriggerSoftware"));
        assertNotEquals(MV_OK, MV_CC_SetCommandValue(h, "Nothing"));

        Handle usb = open(MV_USB_DEVICE);
        assertNotEquals(MV_OK, MV_CC_GetIntValue(usb, "GevSCPSPacketSize", payload));
        assertEquals(MV_E_CALLORDER, MV_CC_GetIntValue(create(MV_USB_DEVICE), "Width", payload));
    }

    @Test
    void nodeDescription() throws Exception {
        Handle h = open(MV_USB_DEVICE);
        Integer size = new Integer(0);
        assertEquals(MV_E_NOENOUGH_BUF, MV_XML_GetGenICamXML(h, null, size));
        byte[] xml = new byte[size];
        assertEquals(MV_OK, MV_XML_GetGenICamXML(h, xml, size));
        String text = new String(xml, 0, size);
        assertTrue(text.contains("<Integer Name=\"Width\" AccessMode=\"RW\"/>"), text);
        assertTrue(text.contains("<EnumEntry Name=\"Software\""), text);
        assertEquals(MV_XML_InterfaceType.IFT_IEnumeration, MV_XML_GetNodeInterfaceType(h, "PixelFormat"));
        assertEquals(MV_XML_InterfaceType.IFT_ICommand, MV_XML_GetNodeInterfaceType(h, "DeviceReset"));
        assertEquals(MV_XML_AccessMode.AM_RW, MV_XML_GetNodeAccessMode(h, "ExposureTime"));
        assertEquals(MV_XML_AccessMode.AM_RO, MV_XML_GetNodeAccessMode(h, "PayloadSize"));
        assertEquals(MV_XML_AccessMode.AM_WO, MV_XML_GetNodeAccessMode(h, "TriggerSoftware"));
        assertEquals(MV_XML_AccessMode.AM_NI, MV_XML_GetNodeAccessMode(h, "ActionGroupKey"));
        assertThrows(CameraControlException.class, () -> MV_XML_GetNodeInterfaceType(h, "Nothing"));
    }

    @Test
    void featureFiles() throws Exception {
        Handle h = open(MV_GIGE_DEVICE);
        String file = new File(dir, "features.txt").getPath();
        assertEquals(MV_OK, MV_CC_SetIntValue(h, "Height", 240));
        assertEquals(MV_OK, MV_CC_SetEnumValueByString(h, "PixelFormat", "BayerRG8"));
        assertEquals(MV_OK, MV_CC_SetStringValue(h, "DeviceUserID", "saved"));
        assertEquals(MV_OK, MV_CC_FeatureSave(h, file));
        assertTrue(Files.readAllLines(new File(file).toPath()).contains("Height 240"));
        assertEquals(MV_OK, MV_CC_SetIntValue(h, "Height", 480));
        assertEquals(MV_OK, MV_CC_SetEnumValueByString(h, "PixelFormat", "Mono8"));
        assertEquals(MV_OK, MV_CC_SetStringValue(h, "DeviceUserID", "changed"));
        assertEquals(MV_OK, MV_CC_FeatureLoad(h, file));
        MVCC_STRINGVALUE name = new MVCC_STRINGVALUE();
        MVCC_INTVALUE payload = new MVCC_INTVALUE();
        assertEquals(MV_OK, MV_CC_GetStringValue(h, "DeviceUserID", name));
        assertEquals(MV_OK, MV_CC_GetIntValue(h, "PayloadSize", payload));
        assertEquals("saved", name.curValue);
        assertEquals(640 * 240, payload.curValue);
        assertNotEquals(MV_OK, MV_CC_FeatureLoad(h, new File(dir, "none.txt").getPath()));
    }

    @Test
    void deviceFiles() throws Exception {
        Handle h = open(MV_USB_DEVICE);
        File in = new File(dir, "in.bin"), out = new File(dir, "out.bin");
        Files.write(in.toPath(), "calibration data".getBytes());
        MV_CC_FILE_ACCESS access = new MV_CC_FILE_ACCESS();
        access.userFileName = in.getPath();
        access.devFileName = "UserSet1";
        assertEquals(MV_OK, MV_CC_FileAccessWrite(h, access));
        access.userFileName = out.getPath();
        assertEquals(MV_OK, MV_CC_FileAccessRead(h, access));
        assertEquals("calibration data", Files.readString(out.toPath()));
        MV_CC_FILE_ACCESS_PROGRESS progress = new MV_CC_FILE_ACCESS_PROGRESS();
        assertEquals(MV_OK, MV_CC_GetFileAccessProgress(h, progress));
        assertEquals(16, progress.total);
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
        assertEquals(MV_OK, MV_CC_WriteMemory(h, data, 0xFFFC, 4));
        assertEquals(MV_OK, MV_CC_ReadMemory(h, back, 0xFFFC, 4));
        assertArrayEquals(data, back);
        assertEquals(MV_E_PARAMETER, MV_CC_ReadMemory(h, back, 0xFFFD, 4));
        assertEquals(MV_E_PARAMETER, MV_CC_WriteMemory(h, data, -1, 4));
    }

    @Test
    void firmwareUpgrade() throws Exception {
        Handle h = create(MV_USB_DEVICE);
        File firmware = new File(dir, "firmware.bin");
        Files.write(firmware.toPath(), new byte[10000]);
        assertEquals(MV_E_CALLORDER, MV_CC_LocalUpgrade(h, firmware.getPath()));
        assertEquals(MV_OK, MV_CC_OpenDeviceForUpgrade(h, 1, MV_ACCESS_Exclusive));
        assertEquals(MV_E_PARAMETER, MV_CC_LocalUpgrade(h, new File(dir, "none").getPath()));
        assertEquals(MV_OK, MV_CC_LocalUpgrade(h, firmware.getPath()));
        Integer percent = new Integer(0);
        assertEquals(MV_OK, MV_CC_GetUpgradeProcess(h, percent));
        assertEquals(100, percent.intValue());
    }
}
