package TorlaLix;

import static TorlaLix.MvCameraControl.*;
import static TorlaLix.MvCameraControlDefines.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import TorlaLix.MvCameraControlDefines.*;

@SuppressWarnings("deprecation")
class GigeTest extends Fixture {
    @TempDir
    File dir;

    @Test
    void transportSettings() throws Exception {
        Handle h = open(MV_GIGE_DEVICE), usb = open(MV_USB_DEVICE);
        MVCC_INTVALUE packet = new MVCC_INTVALUE();
        assertEquals(MV_OK, MV_CC_GetIntValue(h, "GevSCPSPacketSize", packet));
        assertEquals(packet.max, MV_CC_GetOptimalPacketSize(h));
        assertEquals(MV_E_SUPPORT, MV_CC_GetOptimalPacketSize(usb));
        assertEquals(MV_E_SUPPORT, MV_GIGE_SetGvspTimeout(usb, 100));
        assertEquals(MV_OK, MV_GIGE_SetResend(h, 0));
        assertEquals(MV_OK, MV_GIGE_SetResend(h, 1, 50, 100));
        assertEquals(MV_E_PARAMETER, MV_GIGE_SetResend(h, 1, 101, 100));
        Integer value = new Integer(0);
        assertEquals(MV_OK, MV_GIGE_SetResendMaxRetryTimes(h, 7));
        assertEquals(MV_OK, MV_GIGE_GetResendMaxRetryTimes(h, value));
        assertEquals(7, value.intValue());
        assertEquals(MV_OK, MV_GIGE_SetResendTimeInterval(h, 30));
        assertEquals(MV_OK, MV_GIGE_GetResendTimeInterval(h, value));
        assertEquals(30, value.intValue());
        assertEquals(MV_OK, MV_GIGE_SetGvcpTimeout(h, 800));
        assertEquals(MV_OK, MV_GIGE_GetGvcpTimeout(h, value));
        assertEquals(800, value.intValue());
        assertEquals(MV_OK, MV_GIGE_SetRetryGvcpTimes(h, 5));
        assertEquals(MV_OK, MV_GIGE_GetRetryGvcpTimes(h, value));
        assertEquals(5, value.intValue());
        assertEquals(MV_OK, MV_GIGE_SetGvspTimeout(h, 1000));
        assertEquals(MV_E_PARAMETER, MV_GIGE_SetGvspTimeout(h, -1));
        assertEquals(MV_OK, MV_GIGE_GetGvspTimeout(h, value));
        assertEquals(1000, value.intValue());

        MV_TRANSMISSION_TYPE type = new MV_TRANSMISSION_TYPE();
        type.transmissionType = MV_GIGE_TRANSMISSION_TYPE.MV_GIGE_TRANSTYPE_MULTICAST;
        assertEquals(MV_E_PARAMETER, MV_GIGE_SetTransmissionType(h, type));
        type.transmissionType = MV_GIGE_TRANSMISSION_TYPE.MV_GIGE_TRANSTYPE_UNICAST_WITHOUT_RECV;
        assertEquals(MV_OK, MV_GIGE_SetTransmissionType(h, type));
        assertEquals(MV_OK, MV_CC_StartGrabbing(h));
        byte[] data = new byte[640 * 480];
        assertEquals(MV_E_NODATA, MV_CC_GetOneFrameTimeout(h, data, new MV_FRAME_OUT_INFO(), 200));
        assertEquals(MV_OK, MV_CC_StopGrabbing(h));
        type.transmissionType = MV_GIGE_TRANSMISSION_TYPE.MV_GIGE_TRANSTYPE_UNICAST;
        assertEquals(MV_OK, MV_GIGE_SetTransmissionType(h, type));
        assertEquals(MV_OK, MV_CC_StartGrabbing(h));
        assertEquals(MV_OK, MV_CC_GetOneFrameTimeout(h, data, new MV_FRAME_OUT_INFO(), 1000));
    }

    @Test
    void ipConfiguration() throws Exception {
        Handle h = create(MV_GIGE_DEVICE);
        String ip = info(MV_GIGE_DEVICE).gigEInfo.currentIp;
        assertEquals(MV_E_PARAMETER, MV_GIGE_ForceIp(h, "127.0.0", "255.0.0.0", "127.0.0.1"));
        assertEquals(MV_OK, MV_GIGE_ForceIp(h, "127.0.0.20", "255.255.0.0", "127.0.0.2"));
        MV_GIGE_DEVICE_INFO now = info(MV_GIGE_DEVICE).gigEInfo;
        assertEquals("127.0.0.20", now.currentIp);
        assertEquals("255.255.0.0", now.currentSubNetMask);
        assertEquals(MV_OK, MV_GIGE_SetIpConfig(h, MVCC_IP_CONFIG.MV_IP_CFG_DHCP));
        MV_CC_DEVICE_INFO got = new MV_CC_DEVICE_INFO();
        assertEquals(MV_OK, MV_CC_GetDeviceInfo(h, got));
        assertEquals(MV_IP_CFG_DHCP, got.gigEInfo.ipCfgCurrent);
        assertEquals("127.0.0.2", got.gigEInfo.defultGateWay);
        assertEquals(MV_OK, MV_GIGE_SetIpConfig(h, MVCC_IP_CONFIG.MV_IP_CFG_STATIC));
        assertEquals(MV_OK, MV_CC_OpenDevice(h));
        assertEquals(MV_E_CALLORDER, MV_GIGE_ForceIp(h, ip, "255.0.0.0", "127.0.0.1"));
        assertEquals(MV_OK, MV_CC_CloseDevice(h));
        assertEquals(MV_OK, MV_GIGE_ForceIp(h, ip, "255.0.0.0", "127.0.0.1"));
    }

    @Test
    void actionCommand() throws Exception {
        Handle h = open(MV_GIGE_DEVICE);
        assertEquals(MV_OK, MV_CC_SetIntValue(h, "ActionDeviceKey", 0x1234));
        assertEquals(MV_OK, MV_CC_SetIntValue(h, "ActionGroupKey", 2));
        assertEquals(MV_OK, MV_CC_SetIntValue(h, "ActionGroupMask", 0x6));
        MV_ACTION_CMD_INFO cmd = new MV_ACTION_CMD_INFO();
        cmd.nDeviceKey = 0x1234;
        cmd.nGroupKey = 2;
        cmd.nGroupMask = 0x4;
        cmd.pBroadcastAddress = "127.255.255.255";
        MV_ACTION_CMD_RESULT_LIST results = new MV_ACTION_CMD_RESULT_LIST();
        assertEquals(MV_OK, MV_GIGE_IssueActionCommand(cmd, results));
        assertEquals(1, results.nNumResults);
        assertEquals(info(MV_GIGE_DEVICE).gigEInfo.currentIp, results.pResults.get(0).strDeviceAddress);
        assertEquals(MV_OK, results.pResults.get(0).nStatus);
        cmd.nGroupMask = 0x1;
        assertEquals(MV_OK, MV_GIGE_IssueActionCommand(cmd, results));
        assertEquals(0, results.pResults.size());
        assertEquals(0, results.nNumResults);
        cmd.pBroadcastAddress = "broadcast";
        assertEquals(MV_E_PARAMETER, MV_GIGE_IssueActionCommand(cmd, results));
    }

    @Test
    void genTL() throws Exception {
        File producer = new File(dir, "Producer.cti");
        assertTrue(producer.createNewFile());
        CameraControlException e = assertThrows(CameraControlException.class,
                () -> MV_CC_EnumInterfacesByGenTL(new File(dir, "none.cti").getPath()));
        assertEquals(MV_E_LOAD_LIBRARY, e.errorCode);
        MV_GENTL_IF_INFO itf = MV_CC_EnumInterfacesByGenTL(producer.getPath()).get(0);
        assertTrue(itf.interfaceID.contains("Producer.cti"));
        assertEquals("Mixed", itf.TLType);
        ArrayList<MV_GENTL_DEV_INFO> devices = MV_CC_EnumDevicesByGenTL(itf);
        assertEquals(2, devices.size());
        MV_GENTL_DEV_INFO usb = devices.get(1);
        assertEquals("U3V", usb.TLType);
        assertEquals(itf.ctiIndex, usb.ctiIndex);
        assertEquals(info(MV_USB_DEVICE).usb3VInfo.serialNumber, usb.serialNumber);
        MV_GENTL_IF_INFO unknown = new MV_GENTL_IF_INFO();
        unknown.interfaceID = "IF_other";
        assertThrows(CameraControlException.class, () -> MV_CC_EnumDevicesByGenTL(unknown));

        Handle h = MV_CC_CreateHandleByGenTL(usb);
        handles.add(h);
        assertEquals(MV_OK, MV_CC_OpenDevice(h));
        assertEquals(MV_OK, MV_CC_StartGrabbing(h));
        MV_FRAME_OUT_INFO frame = new MV_FRAME_OUT_INFO();
        assertEquals(MV_OK, MV_CC_GetOneFrameTimeout(h, new byte[640 * 480], frame, 1000));
        assertEquals(480, frame.height);
    }
}
