/*
 * Grabbing tests on the fixture's virtual cameras, mostly in the software trigger mode that grab
 * sets up, with trigger firing frames and waiting before each check. They cover image callbacks,
 * polling and buffer ownership, bitmap output, exception and device-event callbacks, and transfer
 * statistics. They also show which calls are call-order errors in each grabbing state.
 */
package TorlaLix;

import static TorlaLix.MvCameraControl.*;
import static TorlaLix.MvCameraControlDefines.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

import TorlaLix.MvCameraControlDefines.*;

class GrabTest extends Fixture {
    @Test
    void imageCallback() throws Exception {
        Handle h = grab(MV_USB_DEVICE);
        AtomicInteger frames = new AtomicInteger();
        // Counts a frame only if its data length matches frameLen and its frameNum equals the
        // count so far, so the two triggered frames must arrive whole and numbered 0 then 1.
        assertEquals(MV_OK, MV_CC_RegisterImageCallBack(h, (byte[] data, MV_FRAME_OUT_INFO info) -> {
            if (data.length == info.frameLen && info.frameNum == frames.get())
                frames.incrementAndGet();
            return 0;
        }));
        // Grabbing has already started in grab, so starting again is refused; with an image
        // callback registered, polling for a frame is also a call-order error.
        assertEquals(MV_E_CALLORDER, MV_CC_StartGrabbing(h));
        assertEquals(MV_E_CALLORDER, MV_CC_GetOneFrameTimeout(h, new byte[1 << 20], new MV_FRAME_OUT_INFO(), 10));
        trigger(h, 2);
        assertEquals(2, frames.get());

        List<Handle> from = new CopyOnWriteArrayList<>();
        // The handle-taking form of the callback receives h. Stopping twice is then a call-order
        // error.
        assertEquals(MV_OK, MV_CC_RegisterImageCallBack(h, (byte[] data, MV_FRAME_OUT_INFO info, Handle handle) -> {
            from.add(handle);
            return 0;
        }));
        trigger(h, 1);
        assertEquals(MV_OK, MV_CC_StopGrabbing(h));
        assertEquals(MV_E_CALLORDER, MV_CC_StopGrabbing(h));
        assertEquals(List.of(h), from);
    }

    @Test
    void polling() throws Exception {
        Handle h = grab(MV_GIGE_DEVICE);
        // Zero image nodes is refused. Before any trigger, both a 50 ms timeout and a negative
        // timeout return MV_E_NODATA.
        assertEquals(MV_E_PARAMETER, MV_CC_SetImageNodeNum(h, 0));
        var info = new MV_FRAME_OUT_INFO();
        byte[] data = new byte[640 * 480];
        assertEquals(MV_E_NODATA, MV_CC_GetOneFrameTimeout(h, data, info, 50));
        assertEquals(MV_E_NODATA, MV_CC_GetOneFrameTimeout(h, data, info, -1000));
        trigger(h, 1);
        // A 100-byte buffer is too small for the 640 * 480 frame; the frame stays queued, so the
        // next call takes it without another trigger.
        assertEquals(MV_E_NOENOUGH_BUF, MV_CC_GetOneFrameTimeout(h, new byte[100], info, 1000));
        assertEquals(MV_OK, MV_CC_GetOneFrameTimeout(h, data, info, 1000));
        // averageBrightness is the integer mean of the unsigned bytes; e.g. 307200 bytes summing
        // to 30720000 give 100.
        long sum = 0;
        for (byte b : data)
            sum += b & 0xFF;
        assertEquals(sum / data.length, info.averageBrightness);

        trigger(h, 1);
        var frame = new MV_FRAME_OUT();
        assertEquals(MV_OK, MV_CC_GetImageBuffer(h, frame, 1000));
        assertEquals(1, frame.mvFrameOutInfo.frameNum);
        // FreeImageBuffer accepts only the bufAddr that GetImageBuffer returned: shifted by one it
        // is refused, and restored it frees the buffer.
        frame.bufAddr++;
        assertEquals(MV_E_PARAMETER, MV_CC_FreeImageBuffer(h, frame));
        frame.bufAddr--;
        assertEquals(MV_OK, MV_CC_FreeImageBuffer(h, frame));
        trigger(h, 1);
        // ClearImageBuffer drops the queued frame, so polling then times out; with TriggerMode
        // off, frames arrive with no trigger.
        assertEquals(MV_OK, MV_CC_ClearImageBuffer(h));
        assertEquals(MV_E_NODATA, MV_CC_GetOneFrameTimeout(h, data, info, 50));
        assertEquals(MV_OK, MV_CC_SetEnumValueByString(h, "TriggerMode", "Off"));
        assertEquals(MV_OK, MV_CC_GetOneFrameTimeout(h, data, info, 1000));
    }

    @Test
    void bitmap() throws Exception {
        Handle h = open(MV_USB_DEVICE);
        assertEquals(MV_OK, MV_CC_SetEnumValueByString(h, "PixelFormat", "RGB8Packed"));
        assertEquals(MV_OK, MV_CC_SetIntValue(h, "Width", 320));
        assertEquals(MV_OK, MV_CC_StartGrabbing(h));
        assertNotEquals(MV_OK, MV_CC_SetIntValue(h, "Width", 640));
        var info = new MV_FRAME_OUT_INFO();
        // 320 * 480 * 3 = 460800 bytes of pixels plus 54 bytes for the bitmap headers; rows need
        // no padding, since 960 bytes is a multiple of 4.
        byte[] bmp = new byte[320 * 480 * 3 + 54];
        assertEquals(MV_OK, MV_CC_GetBitmapTimeout(h, bmp, info, 1000));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bmp, 0, info.frameLen));
        assertEquals(320, image.getWidth());
        long sum = 0;
        // getRGB packs red, green and blue in bits 16, 8 and 0, so the mean over all 460800
        // channel samples must equal averageBrightness.
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 320; x++)
                for (int shift = 0; shift < 24; shift += 8)
                    sum += image.getRGB(x, y) >> shift & 0xFF;
        assertEquals(sum / (320 * 480 * 3), info.averageBrightness);
    }

    @Test
    void exceptionNotice() throws Exception {
        Handle h = open(MV_GIGE_DEVICE);
        AtomicInteger message = new AtomicInteger();
        assertEquals(MV_OK, MV_CC_RegisterExceptionCallBack(h, (int type) -> {
            message.set(type);
            return 0;
        }));
        // DeviceReset while grabbing calls the exception callback with type 0x00008001 and drops
        // the connection. StopGrabbing then fails, yet CloseDevice succeeds and a fresh OpenDevice
        // reconnects.
        assertEquals(MV_OK, MV_CC_StartGrabbing(h));
        assertEquals(MV_OK, MV_CC_SetCommandValue(h, "DeviceReset"));
        assertEquals(0x00008001, message.get());
        assertFalse(MV_CC_IsDeviceConnected(h));
        assertNotEquals(MV_OK, MV_CC_StopGrabbing(h));
        assertEquals(MV_OK, MV_CC_CloseDevice(h));
        assertEquals(MV_OK, MV_CC_OpenDevice(h));
        assertTrue(MV_CC_IsDeviceConnected(h));
    }

    @Test
    void deviceEvents() throws Exception {
        Handle h = grab(MV_USB_DEVICE);
        List<Integer> blocks = new CopyOnWriteArrayList<>();
        // An unknown event name is refused. Each of the two triggers yields one ExposureEnd event
        // with a nonzero timestamp, and the events' blockIdLow values run 0 then 1.
        assertEquals(MV_E_PARAMETER, MV_CC_RegisterEventCallBack(h, "Nothing", (MV_EVENT_OUT_INFO e) -> 0));
        assertEquals(MV_OK, MV_CC_RegisterEventCallBack(h, "ExposureEnd", (MV_EVENT_OUT_INFO e) -> {
            if (e.eventName.equals("ExposureEnd") && e.timestampLow != 0)
                blocks.add(e.blockIdLow);
            return 0;
        }));
        trigger(h, 2);
        assertEquals(List.of(0, 1), blocks);
    }

    @Test
    void statistics() throws Exception {
        Handle h = grab(MV_GIGE_DEVICE), usb = open(MV_USB_DEVICE);
        List<Handle> from = new CopyOnWriteArrayList<>();
        assertEquals(MV_OK, MV_CC_RegisterEventCallBack(h, "ExposureEnd", (MV_EVENT_OUT_INFO e, Handle handle) -> {
            from.add(handle);
            return 0;
        }));
        // With one image node, three triggers fill it once and throw the other two: 3 received
        // minus 1 kept = 2, which lostFrameCount repeats. receiveDataSize counts all 3 * 640 * 480
        // = 921600 bytes.
        assertEquals(MV_OK, MV_CC_SetImageNodeNum(h, 1));
        trigger(h, 3);
        assertEquals(MV_OK, MV_CC_ClearImageBuffer(h));
        assertEquals(List.of(h, h, h), from);
        var net = new MV_NETTRANS_INFO();
        assertEquals(MV_OK, MV_GIGE_GetNetTransInfo(h, net));
        assertEquals(3, net.netRecvFrameCount);
        assertEquals(2, net.throwFrameCount);
        assertTrue(net.toString().contains("receiveDataSize=" + 3 * 640 * 480));
        var match = new MV_ALL_MATCH_INFO();
        match.type = MV_MATCH_TYPE_NET_DETECT;
        assertEquals(MV_OK, MV_CC_GetAllMatchInfo(h, match));
        assertEquals(2, match.matchInfoNetDetect.lostFrameCount);
        match.type = MV_MATCH_TYPE_USB_DETECT;
        // The USB match type is unsupported on the GigE handle but works on the USB one, which has
        // received no frames; GigE transfer info is unsupported on USB.
        assertEquals(MV_E_SUPPORT, MV_CC_GetAllMatchInfo(h, match));
        assertEquals(MV_OK, MV_CC_GetAllMatchInfo(usb, match));
        assertTrue(match.toString().contains("receivedFrameCount=0"));
        assertEquals(MV_E_SUPPORT, MV_GIGE_GetNetTransInfo(usb, net));
    }
}
