/*
 * Each test feeds hand-built buffers to the SDK's image helpers and checks the output bytes along
 * with the error codes for bad quality, size or format settings. The helpers covered are pixel
 * conversion, encoding, rotation and flipping, recording, lens-shading correction and HB decoding.
 * Every test but hbDecoding uses a handle that is created and never opened, so these helpers run
 * without an open device. hbDecoding grabs its own HB_Mono8 and Mono8 frames to compare.
 */
package TorlaLix;

import static TorlaLix.MvCameraControl.*;
import static TorlaLix.MvCameraControlDefines.*;
import static TorlaLix.MvCameraControlDefines.MvGvspPixelType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

import TorlaLix.MvCameraControlDefines.*;

class ImageTest extends Fixture {
    @Test
    void pixelConversion() throws Exception {
        Handle h = create(MV_USB_DEVICE);
        var p = new MV_CC_PIXEL_CONVERT_PARAM();
        p.width = p.height = 4;
        p.srcPixelType = PixelType_Gvsp_BayerRG8;
        // A 4 x 4 BayerRG8 frame whose sample i is i * 16, read unsigned, so (0,0) is 0 and (2,0)
        // is 32; the RGB output needs 16 * 3 = 48 bytes.
        p.srcData = new byte[16];
        for (int i = 0; i < 16; i++)
            p.srcData[i] = (byte) (i * 16);
        p.srcDataLen = 16;
        p.dstPixelType = PixelType_Gvsp_RGB8_Packed;
        p.dstBuffer = new byte[48];
        p.dstBufferSize = 48;
        assertEquals(MV_OK, MV_CC_SetBayerCvtQuality(h, 0));
        assertEquals(MV_OK, MV_CC_ConvertPixelType(h, p));
        assertEquals(48, p.dstLen);
        assertEquals(0, p.dstBuffer[3]);                    // red of (1,0): the sample at (0,0)
        assertEquals(MV_OK, MV_CC_SetBayerCvtQuality(h, 1));
        assertEquals(MV_OK, MV_CC_ConvertPixelType(h, p));
        assertEquals(16, p.dstBuffer[3]);                   // mean of (0,0) and (2,0)
        // Quality 3 is refused. A destination one byte short of 48 gives MV_E_NOENOUGH_BUF, and a
        // Bayer destination type is unsupported.
        assertEquals(MV_E_PARAMETER, MV_CC_SetBayerCvtQuality(h, 3));
        p.dstBufferSize = 47;
        assertEquals(MV_E_NOENOUGH_BUF, MV_CC_ConvertPixelType(h, p));
        p.dstPixelType = PixelType_Gvsp_BayerGB8;
        assertEquals(MV_E_SUPPORT, MV_CC_ConvertPixelType(h, p));
    }

    @Test
    void saving() throws Exception {
        Handle h = create(MV_GIGE_DEVICE);
        var p = new MV_SAVE_IMAGE_PARAM();
        // Byte i of the 40 x 30 RGB data is i mod 256, so pixel (1,0) holds bytes 3, 4 and 5,
        // which read back as 0x030405.
        p.data = new byte[40 * 30 * 3];
        for (int i = 0; i < p.data.length; i++)
            p.data[i] = (byte) i;
        p.dataLen = p.data.length;
        p.pixelType = PixelType_Gvsp_RGB8_Packed;
        p.width = 40;
        p.height = 30;
        p.imageBuffer = new byte[10000];
        p.bufferSize = 10000;
        p.jpgQuality = 90;
        // Every save type except MV_Image_Undefined must encode to an image that ImageIO reads
        // back at height 30; JPEG skips the pixel check because it is lossy.
        for (MV_SAVE_IAMGE_TYPE type : MV_SAVE_IAMGE_TYPE.values()) {
            p.imageType = type;
            if (type == MV_SAVE_IAMGE_TYPE.MV_Image_Undefined) {
                assertEquals(MV_E_PARAMETER, MV_CC_SaveImage(h, p));
                continue;
            }
            assertEquals(MV_OK, MV_CC_SaveImage(h, p), type.name());
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(p.imageBuffer, 0, p.imageLen));
            assertEquals(30, image.getHeight());
            if (type != MV_SAVE_IAMGE_TYPE.MV_Image_Jpeg)
                assertEquals(0x030405, image.getRGB(1, 0) & 0xFFFFFF, type.name());
        }
        // JPEG quality 40 is refused, and a 10-byte buffer is too small for PNG.
        p.jpgQuality = 40;
        p.imageType = MV_SAVE_IAMGE_TYPE.MV_Image_Jpeg;
        assertEquals(MV_E_PARAMETER, MV_CC_SaveImage(h, p));
        p.imageType = MV_SAVE_IAMGE_TYPE.MV_Image_Png;
        p.bufferSize = 10;
        assertEquals(MV_E_NOENOUGH_BUF, MV_CC_SaveImage(h, p));

        var f = new MV_SAVE_IMG_TO_FILE_PARAM();
        f.pixelType = PixelType_Gvsp_Mono8;
        f.data = new byte[40 * 30];
        f.dataLen = f.data.length;
        f.width = 40;
        f.height = 30;
        f.imageType = MV_SAVE_IAMGE_TYPE.MV_Image_Jpeg;
        f.jpgQuality = 80;
        // Saving to a file fails with MV_E_PARAMETER until imagePath is set.
        assertEquals(MV_E_PARAMETER, MV_CC_SaveImageToFile(h, f));
        f.imagePath = new File(dir, "frame.jpg").getPath();
        assertEquals(MV_OK, MV_CC_SaveImageToFile(h, f));
        assertEquals(30, ImageIO.read(new File(f.imagePath)).getHeight());
    }

    @Test
    void rotateAndFlip() throws Exception {
        Handle h = create(MV_USB_DEVICE);
        var r = new MV_CC_ROTATE_IMAGE_PARAM();
        r.enPixelType = PixelType_Gvsp_Mono8;
        r.nWidth = 3;
        r.nHeight = 2;
        // The 3 x 2 image has rows 1 2 3 and 4 5 6; rotating by 90 degrees gives a 2 x 3 image
        // with rows 4 1, 5 2 and 6 3. Bayer input is not supported.
        r.pSrcData = new byte[] {1, 2, 3, 4, 5, 6};
        r.nSrcDataLen = 6;
        r.pDstBuf = new byte[6];
        r.nDstBufSize = 6;
        r.enRotationAngle = MV_IMG_ROTATION_ANGLE.MV_IMAGE_ROTATE_90;
        assertEquals(MV_OK, MV_CC_RotateImage(h, r));
        assertArrayEquals(new byte[] {4, 1, 5, 2, 6, 3}, r.pDstBuf);
        r.enPixelType = PixelType_Gvsp_BayerRG8;
        assertEquals(MV_E_SUPPORT, MV_CC_RotateImage(h, r));

        var f = new MV_CC_FLIP_IMAGE_PARAM();
        f.enPixelType = PixelType_Gvsp_RGB8_Packed;
        f.nWidth = 2;
        f.nHeight = 1;
        // Two RGB pixels in one row: a horizontal flip swaps whole 3-byte pixels and keeps their
        // channel order. A 5-byte buffer is one byte short.
        f.pSrcData = new byte[] {1, 2, 3, 4, 5, 6};
        f.nSrcDataLen = 6;
        f.pDstBuf = new byte[6];
        f.nDstBufSize = 5;
        f.enFlipType = MV_IMG_FLIP_TYPE.MV_FLIP_HORIZONTAL;
        assertEquals(MV_E_NOENOUGH_BUF, MV_CC_FlipImage(h, f));
        f.nDstBufSize = 6;
        assertEquals(MV_OK, MV_CC_FlipImage(h, f));
        assertArrayEquals(new byte[] {4, 5, 6, 1, 2, 3}, f.pDstBuf);
    }

    @Test
    void recording() throws Exception {
        Handle h = create(MV_USB_DEVICE);
        // StopRecord before StartRecord is a call-order error, as is feeding a frame after
        // stopping; an undefined container format is refused.
        assertEquals(MV_E_CALLORDER, MV_CC_StopRecord(h));
        var p = new MV_CC_RECORD_PARAM();
        p.enPixelType = PixelType_Gvsp_Mono8;
        p.nWidth = 32;
        p.nHeight = 24;
        p.fFrameRate = 25;
        p.enRecordFmtType = MV_RECORD_FORMAT_TYPE.MV_FormatType_Undefined;
        p.strFilePath = new File(dir, "clip.avi").getPath();
        assertEquals(MV_E_PARAMETER, MV_CC_StartRecord(h, p));
        p.enRecordFmtType = MV_RECORD_FORMAT_TYPE.MV_FormatType_AVI;
        assertEquals(MV_OK, MV_CC_StartRecord(h, p));
        var frame = new MV_CC_INPUT_FRAME_INFO();
        // Each input is a raw 32 * 24 = 768-byte Mono8 frame, matching the record parameters.
        frame.pData = new byte[32 * 24];
        frame.nDataLen = frame.pData.length;
        for (int i = 0; i < 4; i++)
            assertEquals(MV_OK, MV_CC_InputOneFrame(h, frame));
        assertEquals(MV_OK, MV_CC_StopRecord(h));
        assertEquals(MV_E_CALLORDER, MV_CC_InputOneFrame(h, frame));

        byte[] avi = Files.readAllBytes(new File(p.strFilePath).toPath());
        ByteBuffer b = ByteBuffer.wrap(avi).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(avi.length - 8, b.getInt(4));          // RIFF size
        assertEquals(4, b.getInt(48));                      // frames
        assertEquals(32, b.getInt(64));
        assertEquals(24, b.getInt(68));
        assertEquals(25, b.getInt(132) / b.getInt(128));    // rate / scale
        // The first frame chunk's length sits at 228 and its data starts at 232, stored as an
        // image that ImageIO decodes at height 24.
        assertEquals(24, ImageIO.read(new ByteArrayInputStream(avi, 232, b.getInt(228))).getHeight());
    }

    @Test
    void lensShading() throws Exception {
        Handle h = create(MV_GIGE_DEVICE);
        byte[] shaded = new byte[64 * 64];
        for (int i = 0; i < shaded.length; i++)
            shaded[i] = (byte) (100 + i % 64 + i / 64 / 2);
        var c = new MV_CC_LSC_CALIB_PARAM();
        c.width = c.height = 64;
        c.pixelType = PixelType_Gvsp_Mono8;
        c.srcBuf = shaded;
        c.srcBufLen = shaded.length;
        c.calibBuf = new byte[4096];
        c.calibBufSize = 10;
        c.secNumW = c.secNumH = 16;
        c.targetGray = 128;
        // A 10-byte calibration buffer is too small. With 4096 bytes the call succeeds and sets
        // calibBufLen, which the correction step takes as its input length.
        assertEquals(MV_E_NOENOUGH_BUF, MV_CC_LSCCalib(h, c));
        c.calibBufSize = 4096;
        assertEquals(MV_OK, MV_CC_LSCCalib(h, c));

        var p = new MV_CC_LSC_CORRECT_PARAM();
        p.width = p.height = 64;
        p.srcBuf = shaded;
        p.srcBufLen = shaded.length;
        p.dstBuf = new byte[shaded.length];
        p.dstBufSize = shaded.length;
        p.calibBuf = c.calibBuf;
        p.calibBufLen = c.calibBufLen;
        assertEquals(MV_OK, MV_CC_LSCCorrect(h, p));
        // Every corrected pixel must lie within 4 of the target gray 128, that is 124 to 132. A
        // width of 32 that disagrees with the 64-wide calibration is refused.
        for (byte v : p.dstBuf)
            assertTrue(Math.abs((v & 0xFF) - 128) <= 4);
        p.width = 32;
        assertEquals(MV_E_PARAMETER, MV_CC_LSCCorrect(h, p));
    }

    @Test
    void hbDecoding() throws Exception {
        Handle h = open(MV_GIGE_DEVICE);
        var hbInfo = new MV_FRAME_OUT_INFO();
        var info = new MV_FRAME_OUT_INFO();
        byte[] hb = new byte[640 * 480], mono = new byte[640 * 480];
        assertEquals(MV_OK, MV_CC_SetEnumValueByString(h, "TriggerMode", "On"));
        // Grabs one triggered frame in each format into its own buffer and info, starting and
        // stopping grabbing around each. The assertions below then treat the HB frame as an
        // encoding of the plain Mono8 frame.
        for (String format : new String[] {"HB_Mono8", "Mono8"}) {
            boolean packed = format.equals("HB_Mono8");
            assertEquals(MV_OK, MV_CC_SetEnumValueByString(h, "PixelFormat", format));
            assertEquals(MV_OK, MV_CC_StartGrabbing(h));
            trigger(h, 1);
            assertEquals(MV_OK, MV_CC_GetOneFrameTimeout(h, packed ? hb : mono, packed ? hbInfo : info, 1000));
            assertEquals(MV_OK, MV_CC_StopGrabbing(h));
        }
        var d = new MV_CC_HB_DECODE_PARAM();
        d.pSrcBuf = hb;
        // nSrcLen is the encoded frame's frameLen; passing the whole 307200-byte buffer length
        // instead is refused at the end.
        d.nSrcLen = hbInfo.frameLen;
        d.pDstBuf = new byte[640 * 480];
        d.nDstBufSize = 100;
        assertEquals(MV_E_NOENOUGH_BUF, MV_CC_HB_Decode(h, d));
        d.nDstBufSize = d.pDstBuf.length;
        // Decoding must reproduce the Mono8 frame byte for byte, with width 640 and the same
        // average brightness.
        assertEquals(MV_OK, MV_CC_HB_Decode(h, d));
        assertArrayEquals(mono, d.pDstBuf);
        assertEquals(640, d.nWidth);
        assertEquals(info.averageBrightness, d.stFrameSpecInfo.nAverageBrightness);
        d.nSrcLen = hb.length;
        assertEquals(MV_E_PARAMETER, MV_CC_HB_Decode(h, d));
    }
}
