/*
 * Defines the constants, enums and plain data holders that the camera control calls exchange:
 * device-type bits, pixel-format codes, status codes, access and transport modes, and in/out
 * parameter objects for saving, converting, rotating, flipping, recording, shading correction and
 * decoding frames. Each pixel-format code packs three fields into one int: a flag byte, an
 * effective bit count and a format ID. MV_PIXEL_BIT_COUNT builds the bit count and the
 * MV_GVSP_PIX_* masks take a code apart. Each enum carries its numeric code, read with getnValue.
 * Most parameter classes follow one pattern: the caller fills source bytes, sizes and an output
 * array with its capacity, and the written length comes back in a separate field.
 */
package TorlaLix;

import java.util.ArrayList;

/**
 * Every member is static (nested enums and interfaces are static by rule), so nothing here needs
 * an instance of this class. Nested types are created directly as MvCameraControlDefines.X or
 * through an import of the nested name.
 */
public class MvCameraControlDefines {

    // Camera Type
    public static final int MV_UNKNOW_DEVICE         =           0x00000000;      ///< 未知设备类型，保留意义
    public static final int MV_GIGE_DEVICE           =           0x00000001;      ///< GigE设备
    public static final int MV_1394_DEVICE           =           0x00000002;      ///< 1394-a/b 设备
    public static final int MV_USB_DEVICE            =           0x00000004;      ///< USB 设备
    public static final int MV_CAMERALINK_DEVICE     =           0x00000008;      ///< CameraLink设备

    // Pixel Type
    public static final int MV_GVSP_PIX_MONO                   =                   0x01000000;
    public static final int MV_GVSP_PIX_RGB                    =                   0x02000000;
    public static final int MV_GVSP_PIX_COLOR                  =                   0x02000000;
    public static final int MV_GVSP_PIX_CUSTOM                 =                   0x80000000;
    /**
     * Masking keeps only the flag byte: HB_Mono8 (0x81080001) & 0xFF000000 gives 0x81000000, which
     * is MV_GVSP_PIX_CUSTOM | MV_GVSP_PIX_MONO, while plain Mono8 gives just 0x01000000.
     */
    public static final int MV_GVSP_PIX_COLOR_MASK             =                   0xFF000000;
    /// 有效像素位数
    public static final int MV_GVSP_PIX_EFFECTIVE_PIXEL_SIZE_MASK    =          0x00FF0000;
    /**
     * To read the bit count, mask first and then shift: (code &
     * MV_GVSP_PIX_EFFECTIVE_PIXEL_SIZE_MASK) >>> 16. For Mono8 (0x01080001) that is 0x00080000 >>>
     * 16 = 8. The field is 8 bits wide, so counts run from 0 to 255.
     */
    public static final int MV_GVSP_PIX_EFFECTIVE_PIXEL_SIZE_SHIFT   =          16;
    ///  像素格式的ID
    public static final int MV_GVSP_PIX_ID_MASK                    =              0x0000FFFF; // 像素格式定义中的ID部分的掩码

    public static final int MV_GVSP_PIX_COUNT                  =                   0x46;

    // GigEVision Access Mode
    public static final int MV_ACCESS_Exclusive               =                0x1;       ///< 独占权限，其他APP只允许读CCP寄存器
    public static final int MV_ACCESS_ExclusiveWithSwitch     =                0x2;       ///< 可以从5模式下抢占权限，然后以独占权限打开
    public static final int MV_ACCESS_Control                 =                0x3;       ///< 控制权限，其他APP允许读所有寄存器
    public static final int MV_ACCESS_ControlWithSwitch       =                0x4;       ///< 可以从5模式下抢占权限，然后以控制权限打开
    public static final int MV_ACCESS_ControlSwitchEnable     =                0x5;       ///< 以可被抢占的控制权限打开
    public static final int MV_ACCESS_ControlSwitchEnableWithKey =             0x6;       ///< 可以从5的模式下抢占权限，然后以可被抢占的控制权限打开
    public static final int MV_ACCESS_Monitor                 =                0x7;       ///< 读模式打开

    // Success Code
    public static final int MV_OK                    =                           0x00000000;      ///< 成功，无错误

    // General Error Code
    public static final int MV_E_HANDLE              =                           0x80000000;      ///< 错误或无效的句柄
    public static final int MV_E_SUPPORT             =                           0x80000001;      ///< 不支持的功能
    public static final int MV_E_BUFOVER             =                           0x80000002;      ///< 缓存已满
    public static final int MV_E_CALLORDER           =                           0x80000003;      ///< 函数调用顺序错误
    public static final int MV_E_PARAMETER           =                           0x80000004;      ///< 错误的参数
    public static final int MV_E_RESOURCE            =                           0x80000006;      ///< 资源申请失败
    public static final int MV_E_NODATA              =                           0x80000007;      ///< 无数据
    public static final int MV_E_PRECONDITION        =                           0x80000008;      ///< 前置条件有误，或运行环境已发生变化
    public static final int MV_E_VERSION             =                           0x80000009;      ///< 版本不匹配
    public static final int MV_E_NOENOUGH_BUF        =                           0x8000000A;      ///< 传入的内存空间不足
    public static final int MV_E_ABNORMAL_IMAGE      =                           0x8000000B;      ///< 异常图像，可能是丢包导致图像不完整
    public static final int MV_E_LOAD_LIBRARY        =                           0x8000000C;      ///< 动态导入DLL失败
    public static final int MV_E_UNKNOW              =                           0x800000FF;      ///< 未知的错误


    // Image Save Param
    // 图像保存的入参数据
    public static class MV_SAVE_IMAGE_PARAM {
        public byte[]                   data;                         ///< [IN]         处理的数据
        public int                      dataLen;                      ///< [IN]         数据长度
        public MvGvspPixelType          pixelType;                    ///< [IN]         源数据的格式
        public short                    width;                        ///< [IN]         源数据的宽
        public short                    height;                       ///< [IN]         源数据的高
        public byte[]                   imageBuffer;                  ///< [OUT]        输出数据的缓存
        public int                      imageLen;                     ///< [OUT]        输出数据的长度
        public int                      bufferSize;                   ///< [IN]          提供的输出缓冲区大小
        public MV_SAVE_IAMGE_TYPE       imageType;                    ///< [IN]         输出图像格式
        public int                      jpgQuality   = 0;             ///< [IN]        JPG编码质量，其它格式无效(可选字段)
        public int                      methodValue  = 0;             ///< [IN]        相应像素转换的插值方法(可选字段)
    }

    /**
     * Takes the same inputs as MV_SAVE_IMAGE_PARAM, with a destination path in place of an output
     * array, and every field is tagged [IN]. imagePath starts as an empty string, not null, and
     * jpgQuality and methodValue start at Java's default of 0.
     */
    public static class MV_SAVE_IMG_TO_FILE_PARAM {
        /// [IN]         源数据的格式
        public MvGvspPixelType  pixelType;
        /// [IN]         输入数据缓存
        public byte[] data;
        /// [IN]         输入数据大小
        public int dataLen;
        /// [IN]         图像宽度
        public short width;
        /// [IN]         图像高度
        public short height;
        /// [IN]         输出图像格式
        public MV_SAVE_IAMGE_TYPE imageType;
        /// [IN]         JPG编码质量，其它格式无效(可选字段)
        public int jpgQuality;
        /// [IN]         相应像素转换的插值方法(可选字段)
        public int methodValue;
        /// [IN]         图像存储路径
        public String imagePath = "";
    }

    /**
     * Output image formats. Each constant's number equals its ordinal (0 to 4), but getnValue() is
     * what should be passed so the mapping does not depend on declaration order.
     */
    public enum MV_SAVE_IAMGE_TYPE {
        MV_Image_Undefined      (0),
        MV_Image_Bmp            (1),
        MV_Image_Jpeg           (2),
        MV_Image_Png            (3),
        MV_Image_Tif            (4),
        ;

        private int value;
        MV_SAVE_IAMGE_TYPE(int value) {
            this.value = value;
        }
        public int getnValue() {
            return this.value;
        }
    }

    /**
     * Each code is built as flag byte | MV_PIXEL_BIT_COUNT(bits) | format ID; for example,
     * RGB8_Packed = 0x02000000 | 0x00180000 (24 << 16) | 0x0014 = 0x02180014. Constants in
     * different groups can share an ID: Mono8, HB_Mono8, Jpeg and COORD3D_DEPTH_PLUS_MASK all end
     * in 0x0001. Only the full code identifies a format.
     */
    public enum MvGvspPixelType {

        // Undefined Pixel Type
        PixelType_Gvsp_Undefined                (                       -1),

        // Mono Format
        PixelType_Gvsp_Mono1p                   (0x01000000 | MV_PIXEL_BIT_COUNT(1L) | 0x0037),
        PixelType_Gvsp_Mono2p                   (0x01000000 | MV_PIXEL_BIT_COUNT(2L) | 0x0038),
        PixelType_Gvsp_Mono4p                   (0x01000000 | MV_PIXEL_BIT_COUNT(4L) | 0x0039),
        PixelType_Gvsp_Mono8                    (0x01000000 | MV_PIXEL_BIT_COUNT(8L) | 0x0001),
        PixelType_Gvsp_Mono8_Signed             (0x01000000 | MV_PIXEL_BIT_COUNT(8L) | 0x0002),
        PixelType_Gvsp_Mono10                   (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0003),
        PixelType_Gvsp_Mono10_Packed            (0x01000000 | MV_PIXEL_BIT_COUNT(12L) | 0x0004),
        PixelType_Gvsp_Mono12                   (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0005),
        PixelType_Gvsp_Mono12_Packed            (0x01000000 | MV_PIXEL_BIT_COUNT(12L) | 0x0006),
        PixelType_Gvsp_Mono14                   (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0025),
        PixelType_Gvsp_Mono16                   (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0007),

        // Bayer Format
        PixelType_Gvsp_BayerGR8                 (0x01000000 | MV_PIXEL_BIT_COUNT(8L) | 0x0008),
        PixelType_Gvsp_BayerRG8                 (0x01000000 | MV_PIXEL_BIT_COUNT(8L) | 0x0009),
        PixelType_Gvsp_BayerGB8                 (0x01000000 | MV_PIXEL_BIT_COUNT(8L) | 0x000A),
        PixelType_Gvsp_BayerBG8                 (0x01000000 | MV_PIXEL_BIT_COUNT(8L) | 0x000B),
        PixelType_Gvsp_BayerGR10                (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x000C),
        PixelType_Gvsp_BayerRG10                (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x000D),
        PixelType_Gvsp_BayerGB10                (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x000E),
        PixelType_Gvsp_BayerBG10                (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x000F),
        PixelType_Gvsp_BayerGR12                (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0010),
        PixelType_Gvsp_BayerRG12                (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0011),
        PixelType_Gvsp_BayerGB12                (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0012),
        PixelType_Gvsp_BayerBG12                (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0013),
        PixelType_Gvsp_BayerGR10_Packed         (0x01000000 | MV_PIXEL_BIT_COUNT(12L) | 0x0026),
        PixelType_Gvsp_BayerRG10_Packed         (0x01000000 | MV_PIXEL_BIT_COUNT(12L) | 0x0027),
        PixelType_Gvsp_BayerGB10_Packed         (0x01000000 | MV_PIXEL_BIT_COUNT(12L) | 0x0028),
        PixelType_Gvsp_BayerBG10_Packed         (0x01000000 | MV_PIXEL_BIT_COUNT(12L) | 0x0029),
        PixelType_Gvsp_BayerGR12_Packed         (0x01000000 | MV_PIXEL_BIT_COUNT(12L) | 0x002A),
        PixelType_Gvsp_BayerRG12_Packed         (0x01000000 | MV_PIXEL_BIT_COUNT(12L) | 0x002B),
        PixelType_Gvsp_BayerGB12_Packed         (0x01000000 | MV_PIXEL_BIT_COUNT(12L) | 0x002C),
        PixelType_Gvsp_BayerBG12_Packed         (0x01000000 | MV_PIXEL_BIT_COUNT(12L) | 0x002D),
        PixelType_Gvsp_BayerGR16                (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x002E),
        PixelType_Gvsp_BayerRG16                (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x002F),
        PixelType_Gvsp_BayerGB16                (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0030),
        PixelType_Gvsp_BayerBG16                (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0031),

        // RGB Format
        PixelType_Gvsp_RGB8_Packed              (0x02000000 | MV_PIXEL_BIT_COUNT(24L) | 0x0014),
        PixelType_Gvsp_BGR8_Packed              (0x02000000 | MV_PIXEL_BIT_COUNT(24L) | 0x0015),
        PixelType_Gvsp_RGBA8_Packed             (0x02000000 | MV_PIXEL_BIT_COUNT(32L) | 0x0016),
        PixelType_Gvsp_BGRA8_Packed             (0x02000000 | MV_PIXEL_BIT_COUNT(32L) | 0x0017),
        PixelType_Gvsp_RGB10_Packed             (0x02000000 | MV_PIXEL_BIT_COUNT(48L) | 0x0018),
        PixelType_Gvsp_BGR10_Packed             (0x02000000 | MV_PIXEL_BIT_COUNT(48L) | 0x0019),
        PixelType_Gvsp_RGB12_Packed             (0x02000000 | MV_PIXEL_BIT_COUNT(48L) | 0x001A),
        PixelType_Gvsp_BGR12_Packed             (0x02000000 | MV_PIXEL_BIT_COUNT(48L) | 0x001B),
        PixelType_Gvsp_RGB16_Packed             (0x02000000 | MV_PIXEL_BIT_COUNT(48L) | 0x0033),
        PixelType_Gvsp_RGB10V1_Packed           (0x02000000 | MV_PIXEL_BIT_COUNT(32L) | 0x001C),
        PixelType_Gvsp_RGB10V2_Packed           (0x02000000 | MV_PIXEL_BIT_COUNT(32L) | 0x001D),
        PixelType_Gvsp_RGB12V1_Packed           (0x02000000 | MV_PIXEL_BIT_COUNT(36L) | 0x0034),
        PixelType_Gvsp_RGB565_Packed            (0x02000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0035),
        PixelType_Gvsp_BGR565_Packed            (0x02000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0036),

        // YUV Format
        PixelType_Gvsp_YUV411_Packed            (0x02000000 | MV_PIXEL_BIT_COUNT(12L) | 0x001E),
        PixelType_Gvsp_YUV422_Packed            (0x02000000 | MV_PIXEL_BIT_COUNT(16L) | 0x001F),
        PixelType_Gvsp_YUV422_YUYV_Packed       (0x02000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0032),
        PixelType_Gvsp_YUV444_Packed            (0x02000000 | MV_PIXEL_BIT_COUNT(24L) | 0x0020),
        PixelType_Gvsp_YCBCR8_CBYCR             (0x02000000 | MV_PIXEL_BIT_COUNT(24L) | 0x003A),
        PixelType_Gvsp_YCBCR422_8               (0x02000000 | MV_PIXEL_BIT_COUNT(16L) | 0x003B),
        PixelType_Gvsp_YCBCR422_8_CBYCRY        (0x02000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0043),
        PixelType_Gvsp_YCBCR411_8_CBYYCRYY      (0x02000000 | MV_PIXEL_BIT_COUNT(12L) | 0x003C),
        PixelType_Gvsp_YCBCR601_8_CBYCR         (0x02000000 | MV_PIXEL_BIT_COUNT(24L) | 0x003D),
        PixelType_Gvsp_YCBCR601_422_8           (0x02000000 | MV_PIXEL_BIT_COUNT(16L) | 0x003E),
        PixelType_Gvsp_YCBCR601_422_8_CBYCRY    (0x02000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0044),
        PixelType_Gvsp_YCBCR601_411_8_CBYYCRYY  (0x02000000 | MV_PIXEL_BIT_COUNT(12L) | 0x003F),
        PixelType_Gvsp_YCBCR709_8_CBYCR         (0x02000000 | MV_PIXEL_BIT_COUNT(24L) | 0x0040),
        PixelType_Gvsp_YCBCR709_422_8           (0x02000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0041),
        PixelType_Gvsp_YCBCR709_422_8_CBYCRY    (0x02000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0045),
        PixelType_Gvsp_YCBCR709_411_8_CBYYCRYY  (0x02000000 | MV_PIXEL_BIT_COUNT(12L) | 0x0042),

        // Multi-component Format
        PixelType_Gvsp_RGB8_Planar              (0x02000000 | MV_PIXEL_BIT_COUNT(24L) | 0x0021),
        PixelType_Gvsp_RGB10_Planar             (0x02000000 | MV_PIXEL_BIT_COUNT(48L) | 0x0022),
        PixelType_Gvsp_RGB12_Planar             (0x02000000 | MV_PIXEL_BIT_COUNT(48L) | 0x0023),
        PixelType_Gvsp_RGB16_Planar             (0x02000000 | MV_PIXEL_BIT_COUNT(48L) | 0x0024),

        // JPEG
        PixelType_Gvsp_Jpeg                     (0x80000000 | MV_PIXEL_BIT_COUNT(24L) | 0x0001),

        // Coord3D
        PixelType_Gvsp_Coord3D_ABC32f           (0x02000000 | MV_PIXEL_BIT_COUNT(96L) | 0x00C0),
        PixelType_Gvsp_Coord3D_ABC32f_Planar    (0x02000000 | MV_PIXEL_BIT_COUNT(96L) | 0x00C1),
        /**
         * Coord3D_AC32f and Coord3D_AC32f_64 share the flag byte and ID 0x00C2 and differ only in
         * the bit field (40 against 64). This gives distinct codes, 0x022800C2 and 0x024000C2.
         */
        PixelType_Gvsp_Coord3D_AC32f            (0x02000000 | MV_PIXEL_BIT_COUNT(40L) | 0x00C2),

        /**
         * The flag byte 0x82 is MV_GVSP_PIX_CUSTOM | MV_GVSP_PIX_COLOR; with 28 bits (0x1C) the
         * code becomes 0x821C0001.
         */
        PixelType_Gvsp_COORD3D_DEPTH_PLUS_MASK  (0x82000000 | MV_PIXEL_BIT_COUNT(28L) | 0x0001),

        // 3D Point cloud Definition
        PixelType_Gvsp_Coord3D_ABC32            (0x82000000 | MV_PIXEL_BIT_COUNT(96L) | 0x3001),
        PixelType_Gvsp_Coord3D_AB32f            (0x82000000 | MV_PIXEL_BIT_COUNT(64L) | 0x3002),
        PixelType_Gvsp_Coord3D_AB32             (0x82000000 | MV_PIXEL_BIT_COUNT(64L) | 0x3003),
        PixelType_Gvsp_Coord3D_AC32f_64         (0x02000000 | MV_PIXEL_BIT_COUNT(64L) | 0x00C2),
        PixelType_Gvsp_Coord3D_AC32f_Planar     (0x02000000 | MV_PIXEL_BIT_COUNT(64L) | 0x00C3),
        PixelType_Gvsp_Coord3D_AC32             (0x82000000 | MV_PIXEL_BIT_COUNT(64L) | 0x3004),
        PixelType_Gvsp_Coord3D_A32f             (0x01000000 | MV_PIXEL_BIT_COUNT(32L) | 0x00BD),
        PixelType_Gvsp_Coord3D_A32              (0x81000000 | MV_PIXEL_BIT_COUNT(32L) | 0x3005),
        PixelType_Gvsp_Coord3D_C32f             (0x01000000 | MV_PIXEL_BIT_COUNT(32L) | 0x00BF),
        PixelType_Gvsp_Coord3D_C32              (0x81000000 | MV_PIXEL_BIT_COUNT(32L) | 0x3006),
        PixelType_Gvsp_Coord3D_ABC16            (0x02000000 | MV_PIXEL_BIT_COUNT(48L) | 0x00B9),
        PixelType_Gvsp_Coord3D_C16              (0x01000000 | MV_PIXEL_BIT_COUNT(16L) | 0x00B8),

        // HB Format
        PixelType_Gvsp_HB_Mono8                 (0x81000000 | MV_PIXEL_BIT_COUNT(8L) | 0x0001),
        PixelType_Gvsp_HB_Mono10                (0x81000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0003),
        PixelType_Gvsp_HB_Mono10_Packed         (0x81000000 | MV_PIXEL_BIT_COUNT(12L) | 0x0004),
        PixelType_Gvsp_HB_Mono12                (0x81000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0005),
        PixelType_Gvsp_HB_Mono12_Packed         (0x81000000 | MV_PIXEL_BIT_COUNT(12L) | 0x0006),
        PixelType_Gvsp_HB_Mono16                (0x81000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0007),
        PixelType_Gvsp_HB_BayerGR8              (0x81000000 | MV_PIXEL_BIT_COUNT(8L) | 0x0008),
        PixelType_Gvsp_HB_BayerRG8              (0x81000000 | MV_PIXEL_BIT_COUNT(8L) | 0x0009),
        PixelType_Gvsp_HB_BayerGB8              (0x81000000 | MV_PIXEL_BIT_COUNT(8L) | 0x000A),
        PixelType_Gvsp_HB_BayerBG8              (0x81000000 | MV_PIXEL_BIT_COUNT(8L) | 0x000B),
        PixelType_Gvsp_HB_BayerRBGG8            (0x81000000 | MV_PIXEL_BIT_COUNT(8L) | 0x0046),
        PixelType_Gvsp_HB_BayerGR10             (0x81000000 | MV_PIXEL_BIT_COUNT(16L) | 0x000C),
        PixelType_Gvsp_HB_BayerRG10             (0x81000000 | MV_PIXEL_BIT_COUNT(16L) | 0x000D),
        PixelType_Gvsp_HB_BayerGB10             (0x81000000 | MV_PIXEL_BIT_COUNT(16L) | 0x000E),
        PixelType_Gvsp_HB_BayerBG10             (0x81000000 | MV_PIXEL_BIT_COUNT(16L) | 0x000F),
        PixelType_Gvsp_HB_BayerGR12             (0x81000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0010),
        PixelType_Gvsp_HB_BayerRG12             (0x81000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0011),
        PixelType_Gvsp_HB_BayerGB12             (0x81000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0012),
        PixelType_Gvsp_HB_BayerBG12             (0x81000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0013),
        PixelType_Gvsp_HB_BayerGR10_Packed      (0x81000000 | MV_PIXEL_BIT_COUNT(12L) | 0x0026),
        PixelType_Gvsp_HB_BayerRG10_Packed      (0x81000000 | MV_PIXEL_BIT_COUNT(12L) | 0x0027),
        PixelType_Gvsp_HB_BayerGB10_Packed      (0x81000000 | MV_PIXEL_BIT_COUNT(12L) | 0x0028),
        PixelType_Gvsp_HB_BayerBG10_Packed      (0x81000000 | MV_PIXEL_BIT_COUNT(12L) | 0x0029),
        PixelType_Gvsp_HB_BayerGR12_Packed      (0x81000000 | MV_PIXEL_BIT_COUNT(12L) | 0x002A),
        PixelType_Gvsp_HB_BayerRG12_Packed      (0x81000000 | MV_PIXEL_BIT_COUNT(12L) | 0x002B),
        PixelType_Gvsp_HB_BayerGB12_Packed      (0x81000000 | MV_PIXEL_BIT_COUNT(12L) | 0x002C),
        PixelType_Gvsp_HB_BayerBG12_Packed      (0x81000000 | MV_PIXEL_BIT_COUNT(12L) | 0x002D),
        PixelType_Gvsp_HB_YUV422_Packed         (0x82000000 | MV_PIXEL_BIT_COUNT(16L) | 0x001F),
        PixelType_Gvsp_HB_YUV422_YUYV_Packed    (0x82000000 | MV_PIXEL_BIT_COUNT(16L) | 0x0032),
        PixelType_Gvsp_HB_RGB8_Packed           (0x82000000 | MV_PIXEL_BIT_COUNT(24L) | 0x0014),
        PixelType_Gvsp_HB_BGR8_Packed           (0x82000000 | MV_PIXEL_BIT_COUNT(24L) | 0x0015),
        PixelType_Gvsp_HB_RGBA8_Packed          (0x82000000 | MV_PIXEL_BIT_COUNT(32L) | 0x0016),
        PixelType_Gvsp_HB_BGRA8_Packed          (0x82000000 | MV_PIXEL_BIT_COUNT(32L) | 0x0017),
        PixelType_Gvsp_HB_RGB16_Packed          (0x82000000 | MV_PIXEL_BIT_COUNT(48L) | 0x0033),
        PixelType_Gvsp_HB_BGR16_Packed          (0x82000000 | MV_PIXEL_BIT_COUNT(48L) | 0x004B),
        PixelType_Gvsp_HB_RGBA16_Packed         (0x82000000 | MV_PIXEL_BIT_COUNT(64L) | 0x0064),
        PixelType_Gvsp_HB_BGRA16_Packed         (0x82000000 | MV_PIXEL_BIT_COUNT(64L) | 0x0051);

        /**
         * This field is not final because setnValue rewrites it.
         */
        private int value;
        MvGvspPixelType(int value) {
            this.value = value;
        }

        public int getnValue() {
            return value;
        }

        /**
         * Overwrites this constant's code and always returns 0. An enum constant is a single
         * shared instance, so every later getnValue on that constant returns the new number
         * anywhere in the program.
         */
        public int setnValue(int v) {
            value = v;
            return 0;
        }
    }

    // 像素位数左移到像素格式中的位数字段
    public static final int MV_PIXEL_BIT_COUNT(long n) {
        return (int)(n << MV_GVSP_PIX_EFFECTIVE_PIXEL_SIZE_SHIFT);
    }

    /**
     * IFT_Undefined holds -1, so every value is its ordinal minus one; for example, IFT_IInteger
     * has ordinal 3 and value 2. The number to pass on is therefore getnValue(), not ordinal().
     */
    public enum MV_XML_InterfaceType {
        IFT_Undefined       (-1),   ///< 接口类型，无定义或者没有获取接口
        IFT_IValue          (0  ),   ///< IValue interface
        IFT_IBase           (1  ),   ///< IBase interface
        IFT_IInteger        (2  ),   ///< IInteger interface
        IFT_IBoolean        (3  ),   ///< IBoolean interface
        IFT_ICommand        (4  ),   ///< ICommand interface
        IFT_IFloat          (5  ),   ///< IFloat interface
        IFT_IString         (6  ),   ///< IString interface
        IFT_IRegister       (7  ),   ///< IRegister interface
        IFT_ICategory       (8  ),   ///< ICategory interface
        IFT_IEnumeration    (9  ),   ///< IEnumeration interface
        IFT_IEnumEntry      (10 ),   ///< IEnumEntry interface
        IFT_IPort           (11 ),   ///< IPort interface
        ;


        private int value;
        MV_XML_InterfaceType(int value) {
            this.value = value;
        }

        public int getnValue() {
            return value;
        }
    }

    /**
     * Values 0 to 6 equal the ordinals. Per the notes, AM_RO and AM_RW are the readable states and
     * AM_WO and AM_RW the writable ones, so check access by naming the constants rather than by
     * comparing the numbers for order.
     */
    public enum MV_XML_AccessMode {
        AM_NI           (0),        ///< State NotImplemented. Feature unavailability guarantee cannot be given for other cameras of that model
        AM_NA           (1),        ///< State Not available. Feature currently unavailable for that camera but might be available for other cameras of that model
        AM_WO           (2),        ///< State Write Only
        AM_RO           (3),        ///< State Read Only
        AM_RW           (4),        ///< State Read and Write
        AM_Undefined    (5),        ///< Not Initialized
        AM_CycleDetect  (6),        ///< Internal state to detect infinite loops
        ;

        private int value;
        MV_XML_AccessMode(int value) {
            this.value = value;
        }

        public int getnValue() {
            return value;
        }
    }

    // Callback Info
    public static final int MV_MATCH_TYPE_NET_DETECT         =                   0x00000001;             ///< 网络流量和丢包信息
    public static final int MV_MATCH_TYPE_USB_DETECT         =                   0x00000002;             ///< host接收到来自U3V设备的字节总数

    // IP Configuration
    public static final int MV_IP_CFG_STATIC                 =                   0x05000000;             ///< 静态IP
    public static final int MV_IP_CFG_DHCP                   =                   0x06000000;             ///< DHCP IP
    public static final int MV_IP_CFG_LLA                    =                   0x04000000;             ///< LLA IP

    public enum MVCC_IP_CONFIG {

        /**
         * These take their numbers from the MV_IP_CFG_* int constants.
         */
        MV_IP_CFG_STATIC(MvCameraControlDefines.MV_IP_CFG_STATIC),
        MV_IP_CFG_DHCP(MvCameraControlDefines.MV_IP_CFG_DHCP),
        MV_IP_CFG_LLA(MvCameraControlDefines.MV_IP_CFG_LLA);

        private int nValue;
        public int getnValue() {
            return nValue;
        }

        MVCC_IP_CONFIG(int nValue) {
            this.nValue = nValue;
        }

    }

    // Net Trans Mode or Communication Type
    public static final int MV_NET_TRANS_DRIVER              =                   0x00000001;             ///< Driver 方式接收
    public static final int MV_NET_TRANS_SOCKET              =                   0x00000002;             ///< Socket 方式接收

    /**
     * Each value is one more than its ordinal (MV_FLIP_VERTICAL has ordinal 0 and value 1), so
     * callers must pass getnValue().
     */
    public enum MV_IMG_FLIP_TYPE {
        MV_FLIP_VERTICAL(1),   ///< 垂直翻转
        MV_FLIP_HORIZONTAL(2)  ///< 水平翻转

        ;
        private int nValue;

        public int getnValue() {
            return nValue;
        }

        MV_IMG_FLIP_TYPE(int nValue) {
            this.nValue = nValue;
        }
    }

    /**
     * The angle in degrees is the value × 90; for example, MV_IMAGE_ROTATE_270 holds 3, and 3 × 90
     * = 270.
     */
    public enum MV_IMG_ROTATION_ANGLE {
        MV_IMAGE_ROTATE_90(1),  ///< 顺时针旋转90度
        MV_IMAGE_ROTATE_180(2), ///< 顺时针旋转180度
        MV_IMAGE_ROTATE_270(3), ///< 顺时针旋转270度

        ;
        private int nValue;

        public int getnValue() {
            return nValue;
        }

        MV_IMG_ROTATION_ANGLE(int nValue) {
            this.nValue = nValue;
        }
    }

    // Action命令信息
    public static class MV_ACTION_CMD_INFO {
        public  int nDeviceKey;                       ///< 设备密钥
        public  int nGroupKey;                        ///< 组密钥
        public  int nGroupMask;                       ///< 组掩码

        public  int bActionTimeEnable;                ///< Action执行时间使能
        public  int nActionTime;                      ///< Action执行时间

        public String pBroadcastAddress;              ///< 广播IP地址
        public  int nTimeOut;                         ///< 等待ACK的超时时间

        public  int bSpecialNetEnable;                ///< 指定网络使能
        public  int nSpecialNetIP;                    ///< 指定网络IP
        public MV_ACTION_CMD_INFO() {

        }
    }

    /**
     * nNumResults is an int kept apart from pResults.size(), and nothing in this class keeps the
     * two equal, so readers should rely on one of them consistently. pResults starts as an empty
     * list, not null.
     */
    public static class MV_ACTION_CMD_RESULT_LIST {
        public  int nNumResults;                                               ///< IP 信息结构体有效数字个数
        public ArrayList<MV_ACTION_CMD_RESULT> pResults = new ArrayList<>();   ///< Action命令返回的设备信息的list
        public MV_ACTION_CMD_RESULT_LIST() {

        }
    }
    public static class MV_ACTION_CMD_RESULT {
        public String strDeviceAddress;                ///< 相机IP地址
        /**
         * Compare this against MV_OK and the MV_E_* constants; like them, any error code here is
         * negative as an int.
         */
        public  int nStatus;                           ///< 返回错误码
        public MV_ACTION_CMD_RESULT() {

        }
    }

    // 图像旋转参数
    public static class MV_CC_ROTATE_IMAGE_PARAM {

        public MvGvspPixelType enPixelType;        ///< 像素格式
        public int nWidth   ;                          ///< 源数据宽
        public int nHeight  ;                          ///< 源数据高

        public byte[] pSrcData;                      ///< 输入数据缓存
        public int nSrcDataLen;                        ///< 输入数据大小
        public byte[] pDstBuf;                       ///< 输出数据缓存
        public int nDstBufLen;                         ///< 输出数据大小
        public int nDstBufSize;                        ///< 提供的输出缓冲区大小

        public MV_IMG_ROTATION_ANGLE enRotationAngle;  ///< 旋转角度
        public MV_CC_ROTATE_IMAGE_PARAM() {

        }
    }

    // 图像翻转参数
    public static class MV_CC_FLIP_IMAGE_PARAM {

        public MvGvspPixelType enPixelType;            ///< 像素格式
        public int nWidth   ;                          ///< 源数据宽
        public int nHeight  ;                          ///< 源数据高

        public byte[] pSrcData;                        ///< 输入数据缓存
        public int nSrcDataLen;                        ///< 输入数据大小
        public byte[] pDstBuf;                         ///< 输出数据缓存
        public int nDstBufLen;                         ///< 输出数据大小
        public int nDstBufSize;                        ///< 提供的输出缓冲区大小

        public MV_IMG_FLIP_TYPE enFlipType;            ///< 翻转类型
        public MV_CC_FLIP_IMAGE_PARAM() {

        }
    }

    /**
     * Values equal the ordinals; MV_FormatType_Undefined (0) is the only constant besides AVI.
     */
    public enum MV_RECORD_FORMAT_TYPE {
        MV_FormatType_Undefined(0),
        MV_FormatType_AVI(1),
        ;
        private int nValue;

        public int getnValue() {
            return nValue;
        }

        MV_RECORD_FORMAT_TYPE(int nValue) {
            this.nValue = nValue;
        }
    }

    // 开始录像结构体
    public static class MV_CC_RECORD_PARAM {
        public MvGvspPixelType enPixelType;            ///< 输入数据的像素格式
        public short nWidth;                           ///< 图像宽
        public short nHeight;                          ///< 图像高
        public float fFrameRate;                       ///< 帧率fps
        public int nBitRate;                           ///< 比特率
        public MV_RECORD_FORMAT_TYPE enRecordFmtType;  ///< 录像格式
        public String strFilePath;

        public MV_CC_RECORD_PARAM() {
        }
    }

    // 输入数据信息（用于录像和像素转换）
    public static class MV_CC_INPUT_FRAME_INFO
    {
        /**
         * nDataLen is separate from pData.length and nothing here checks one against the other, so
         * set it to the count of bytes that actually hold the frame.
         */
        public byte[] pData;                 ///< 数据首地址
        public  int nDataLen;                  ///< 数据长度
    }

    // 获取输出帧图像的信息
    public static class MV_FRAME_OUT_INFO {
        /**
         * Static helper that returns the loader which loaded MV_FRAME_OUT_INFO; it needs no
         * instance.
         */
        public static ClassLoader getClassLoader() {
            return MV_FRAME_OUT_INFO.class.getClassLoader();
        }
        /**
         * Every field starts at zero, or at PixelType_Gvsp_Undefined for pixelType, so an object
         * that was never filled prints as zeros with an undefined format rather than failing on
         * null.
         */
        public short width                  = 0;                    ///< 图像宽
        public short height                 = 0;                    ///< 图像高
        public MvGvspPixelType pixelType    = MvGvspPixelType.PixelType_Gvsp_Undefined;  ///< 像素格式

        public int frameNum                 = 0;           ///< 帧号
        /**
         * The device timestamp is split into two 32-bit halves held in longs. The full value is
         * (devTimeStampHigh << 32) | devTimeStampLow; for example, high 1 and low 5 give
         * 0x100000005 = 4294967301.
         */
        public long devTimeStampHigh        = 0;           ///< 时间戳高32位
        public long devTimeStampLow         = 0;           ///< 时间戳低32位
        public long hostTimeStamp           = 0;           //主机时间戳
        public int frameLen                 = 0;                           //一帧的大小

        public int secondCount              = 0;                           //秒数
        public int cycleCount               = 0;                           //cycle数
        public int cycleOffset              = 0;                           //cycle偏移量

        public float gain                       = 0.0f;                    //增益
        public float exposureTime               = 0.0f;                    //曝光时间
        public int averageBrightness            = 0;                       //平均亮度

        public int red                          = 0;                       //红色校正系数
        public int green                        = 0;                       //绿色校正系数
        public int blue                         = 0;                       //蓝色校正系数
        public int frameCounter                 = 0;                       //使用的帧计数
        public int triggerIndex                 = 0;                       //使用的触发计数

        public int input                        = 0;                       //使用的输入
        public int output                       = 0;                       //使用的输出

        public short offsetX                    = 0;                       //触发X偏移
        public short offsetY                    = 0;                       //触发Y偏移
        public short chunkWidth                 = 0;                       //带chunk宽
        public short chunkHeight                = 0;                       //带chunk高

        public int lostPacket                   = 0;                       //本帧丢失包数

        @Override
        public String toString() {
            return "MV_FRAME_OUT_INFO [width=" + width + ", height=" + height + ", pixelType=" + pixelType + ", frameNum="
                    + frameNum + ", devTimeStampHigh=" + devTimeStampHigh + ", devTimeStampLow=" + devTimeStampLow
                    + ", hostTimeStamp=" + hostTimeStamp + ", frameLen=" + frameLen + ", secondCount=" + secondCount
                    + ", cycleCount=" + cycleCount + ", cycleOffset=" + cycleOffset + ", gain=" + gain
                    + ", exposureTime=" + exposureTime + ", averageBrightness=" + averageBrightness + ", red=" + red
                    + ", green=" + green + ", blue=" + blue + ", frameCounter=" + frameCounter + ", triggerIndex="
                    + triggerIndex + ", input=" + input + ", output=" + output + ", offsetX=" + offsetX + ", offsetY="
                    + offsetY + ", chunkWidth=" + chunkWidth + ", chunkHeight=" + chunkHeight + ", lostPacket=" + lostPacket
                    + "]";
        }

    }

    public static class MV_CC_LSC_CALIB_PARAM {
        public int width;                           ///< 图像宽
        public int height;                          ///< 图像高

        public MvGvspPixelType pixelType;      ///< 图像像素格式

        public byte[] srcBuf;                   ///< 输入数据缓存
        public int srcBufLen;                     ///< 输入数据缓存大小

        public byte[] calibBuf;                 ///< 校正系数输出缓存
        public int calibBufSize;                  ///< 提供的输出缓冲区大小
        public int calibBufLen;                          ///< 输出数据大小

        public int secNumW;                         ///< 水平分割段数
        public int secNumH;                         ///< 垂直分割段数

        public int padCoef;                         ///< 图像外围展宽系数
        public int calibMethod;                     ///< 标定方式
        public int targetGray;                      ///< 校正后的期望的标准灰度值
    }

    public static class MV_CC_LSC_CORRECT_PARAM {
        public int width;                          ///< 图像宽
        public int height;                         ///< 图像高

        public MvGvspPixelType pixelType;     ///< 图像像素格式

        public byte[] srcBuf;                  ///< 输入数据缓存
        public int srcBufLen;                    ///< 输入数据大小

        public byte[] dstBuf;                  ///< 校正后的数据输出缓存
        public int dstBufSize;                 ///< 提供的输出缓冲区大小
        public int dstBufLen;                           ///< 输出数据大小

        public byte[] calibBuf;                ///< 校正矩阵
        public int calibBufLen;                          ///< 校正矩阵大小
    }

    public static class MV_DISPLAY_FRAME_INFO {
        public long wnd;                           ///< [IN] 显示窗口句柄
        private byte[] data;                         ///< [IN] 显示的数据
        private int dataLen;                          ///< [IN] 数据长度
        private short width;                          ///< [IN] 数据宽
        private short height;                         ///< [IN] 数据高
        private MvGvspPixelType enPixelType;    ///< [IN] 像素格式
    }

    // 图像数据结构体
    public static class MV_FRAME_OUT {
        public byte[] buffer;                  ///< 图像指针地址
        /**
         * Created together with the enclosing object, so it is not null unless reassigned. Its
         * fields keep MV_FRAME_OUT_INFO's defaults until something fills them.
         */
        public MV_FRAME_OUT_INFO mvFrameOutInfo = new MV_FRAME_OUT_INFO();                       ///< 图像信息
        public long bufAddr;

    }

    // 事件信息
    public static class MV_EVENT_OUT_INFO {
        /**
         * eventName starts empty, not null. The High/Low pairs are halves of wider numbers held in
         * ints, so combine them with ((long) timestampHigh << 32) | (timestampLow & 0xFFFFFFFFL).
         * Without the mask, a low half with bit 31 set is negative and fills the high half with
         * ones.
         */
        public String eventName   = "";                                  ///< 事件名
        public  short eventID;                                           ///< 事件号
        public  short streamChannel;                                     ///< 码流通道号
        public  int blockIdHigh;                                         ///< 帧号高位
        public  int blockIdLow;                                          ///< 帧号低位
        public  int timestampHigh;                                       ///< 时间戳高位
        public  int timestampLow;                                        ///< 时间戳低位
        /**
         * A fixed 1024-byte array made with the object. Per its note, eventDataSize gives the data
         * length, so read eventData only up to that count.
         */
        public byte[] eventData   = new byte[1024];                            ///< 事件数据
        public  int eventDataSize;                                       ///< 事件数据长度

    }

    // FileAccess info.
    public static class MV_CC_FILE_ACCESS {
        public  String userFileName = "";                                        ///< PC端用于读取或写入数据的文件。
        public  String devFileName  = "";                                        ///< 设备存储区中的文件。
    }


    // FileAccess Progress.
    public static class MV_CC_FILE_ACCESS_PROGRESS {
        /**
         * Both counts start at 0, so guard a percentage calculation: completed * 100 / total
         * throws ArithmeticException for longs when total is 0. For example, 512 of 2048 bytes
         * gives 25.
         */
        public  long completed = 0;                                             ///< 已完成的长度，单位为字节
        public  long total = 0;                                                 ///< 数据的总长度，单位为字节
    }

    /**
     * Converts from srcPixelType to dstPixelType at the same width and height. dstBufferSize is
     * the capacity the caller gives dstBuffer, and dstLen is where the converted length is
     * reported. Converting 640x480 to RGB8_Packed (24 bits) needs 640 * 480 * 3 = 921600 bytes.
     */
    public static class MV_CC_PIXEL_CONVERT_PARAM {

        public  short  width ;                                                 ///< 图像宽
        public  short  height;                                                 ///< 图像高

        public MvGvspPixelType srcPixelType;                                ///< 源像素格式

        public byte[] srcData;                                                ///< 输入数据缓存

        public  int srcDataLen;                                                 ///< 输入数据大小

        public MvGvspPixelType dstPixelType;                               ///< 目标像素格式
        public byte[] dstBuffer;                                            ///< 输出数据缓存
        public  int dstLen;                                                     ///< 输出数据大小
        public  int dstBufferSize;                                              ///< 提供的输出缓冲区大小
        public MV_CC_PIXEL_CONVERT_PARAM() {

        }
    }

    /**
     * type selects which nested object holds meaningful numbers, per the MV_MATCH_TYPE_*
     * constants. Both are created with this object, so toString can call their toString without a
     * null check, as long as neither field is later set to null.
     */
    public static class MV_ALL_MATCH_INFO {
        public  int type = 0;                            ///< 输出信息类型，例如 MV_MATCH_TYPE_NET_DETECT

        public MV_MATCH_INFO_NET_DETECT matchInfoNetDetect = new MV_MATCH_INFO_NET_DETECT();    ///< 网络流量和丢包信息
        public MV_MATCH_INFO_USB_DETECT matchInfoUsbDetect = new MV_MATCH_INFO_USB_DETECT();    ///< host接收到来自U3V设备的字节总数

        @Override
        public String toString() {
            return "MV_ALL_MATCH_INFO [type=" + type + ", matchInfoNetDetect="
                    + matchInfoNetDetect.toString() + ", matchInfoUsbDetect=" + matchInfoUsbDetect.toString() + "]";
        }

    }

    // 传输层信息
    public static class MV_NETTRANS_INFO {
        /**
         * These counts are ints, whereas MV_MATCH_INFO_NET_DETECT keeps its similar counts as
         * longs and adds a lost-packet count.
         */
        public  int receiveDataSize;                   ///< 已接收数据大小
        public  int throwFrameCount;                   ///< 丢帧数量
        public  int netRecvFrameCount;                 ///< 接收到的帧数量
        public  int requestResendPacketCount;          ///< 请求重发包的数量
        public  int resendPacketCount;                 ///< 成功重发的包数量

        @Override
        public String toString() {
            return "MV_NETTRANS_INFO [receiveDataSize="
                    + receiveDataSize + ", throwFrameCount=" + throwFrameCount + ", netRecvFrameCount=" + netRecvFrameCount
                    + ", requestResendPacketCount=" + requestResendPacketCount + ", resendPacketCount=" + resendPacketCount + "]";
        }

    }

    // 网络流量和丢包信息
    public static class MV_MATCH_INFO_NET_DETECT {
        public  long receiveDataSize;                   ///< 已收到的数据字节总数
        public  long lostPacketCount;                   ///< 丢失的包数
        public  long lostFrameCount;                    ///< 丢帧数
        public  long netRecvFrameCount;                 ///< 收到的帧数
        /**
         * Per the field notes, requestResendPacketCount minus resendPacketCount is the number of
         * resend requests that did not succeed; for example, 10 requested and 7 resent leaves 3.
         */
        public  long requestResendPacketCount;          ///< 请求重发包的数量
        public  long resendPacketCount;                 ///< 成功重发的包数量

        @Override
        public String toString() {
            return "MV_MATCH_INFO_NET_DETECT [receiveDataSize="
                    + receiveDataSize + ", lostPacketCount=" + lostPacketCount + ", lostFrameCount=" + lostFrameCount
                    + ", netRecvFrameCount=" + netRecvFrameCount + ", requestResendPacketCount=" + requestResendPacketCount
                    + ", resendPacketCount=" + resendPacketCount + "]";
        }
    }

    // host接收到来自U3V设备的字节总数
    public static class MV_MATCH_INFO_USB_DETECT {
        public  long receiveDataSize;                   ///< 已收到的数据字节总数
        public  long receivedFrameCount;                ///< 已收到的帧数
        public  long errorFrameCount;                   ///< 错误的帧数

        @Override
        public String toString() {
            return "MV_MATCH_INFO_USB_DETECT [receiveDataSize=" + receiveDataSize + ", receivedFrameCount="
                    + receivedFrameCount + ", errorFrameCount=" + errorFrameCount + "]";
        }
    }


    // GigEVision Device Info
    public static class MV_GIGE_DEVICE_INFO {

        /**
         * The two IP config ints start at 0 and every String starts empty, so a new object never
         * prints null. toString shows only the IP, manufacturer, user-defined name, serial number
         * and model, each on a tab-indented line.
         */
        public  int ipCfgOption    = 0;
        public  int ipCfgCurrent   = 0;
        public String currentIp              = "";
        public String currentSubNetMask      = "";
        public String defultGateWay          = "";
        public String manufacturerName       = "";
        public String modelName              = "";
        public String deviceVersion          = "";
        public String manufacturerSpecificInfo= "";
        public String serialNumber           = "";
        public String userDefinedName        = "";
        public String netExport              = "";
        @Override
        public String toString() {
            return "[GEV]:\t" + "Ip: " + currentIp                  + "\n"
                    + "\t" + "manufacturer: "      + manufacturerName  + "\n"
                    + "\t" + "userDefinedName: "   + userDefinedName   + "\n"
                    + "\t" + "SerialNumber: "      + serialNumber      + "\n"
                    + "\t" + "ModelName: "         + modelName
                    ;
        }
    }

    // USB3.0 Device Info
    public static class MV_USB3_DEVICE_INFO {
        /**
         * The endpoint fields are 16-bit chars, and idVendor and idProduct are signed shorts. Read
         * an ID above 0x7FFF with idVendor & 0xFFFF, since for example 0xA000 is held as -24576.
         */
        public  char crtlInEndPoint     = 0;
        public  char crtlOutEndPoint    = 0;
        public  char streamEndPoint     = 0;
        public  char eventEndPoint      = 0;
        public  short idVendor          = 0;
        public  short idProduct         = 0;
        public  int deviceNumber        = 0;
        public String deviceGUID         = "";
        public String vendorName         = "";
        public String modelName          = "";
        public String familyName         = "";
        public String deviceVersion      = "";
        public String manufacturerName   = "";
        public String serialNumber       = "";
        public String userDefinedName    = "";
        public  int bcdUSB              = 0;
        @Override
        public String toString() {
            return "[U3V]:\t" + "deviceNumber: "    + deviceNumber    + "\n"
                    + "\t" + "modelName: "       + modelName       + "\n"
                    + "\t" + "manufacturer: "    + manufacturerName+ "\n"
                    + "\t" + "userDefinedName: " + userDefinedName + "\n"
                    + "\t" + "serialNumber: "    + serialNumber
                    ;
        }
    }

    /**
     * transportLayerType decides which of gigEInfo and usb3VInfo has meaningful content. Both are
     * final and created with the object, so neither is ever null.
     */
    public static class MV_CC_DEVICE_INFO {

        public short majorVer          = 0;
        public short minorVer          = 0;
        public  int macAddrHigh       = 0;
        public  int macAddrLow        = 0;

        /** transport layer type, e.g. MV_GIGE_DEVICE, MV_USB_DEVICE */
        public  int transportLayerType    = 0;
        /** transport layer device info structure */
        public final MV_GIGE_DEVICE_INFO gigEInfo = new MV_GIGE_DEVICE_INFO();
        public final MV_USB3_DEVICE_INFO usb3VInfo = new MV_USB3_DEVICE_INFO();
        @Override
        public String toString() {
            // Only MV_GIGE_DEVICE (1) and MV_USB_DEVICE (4) have a printout. The test is ==, not a
            // bit test, so 0, MV_1394_DEVICE, MV_CAMERALINK_DEVICE and any combined mask such as 5
            // all reach the last branch.
            if(transportLayerType == MV_GIGE_DEVICE) {
                return gigEInfo.toString();
            }else if(transportLayerType == MV_USB_DEVICE) {
                return usb3VInfo.toString();
            }else {
                return "Not implemented";
            }
        }
    }

    /**
     * The first six values run from 0 to 5. Each _WITHOUT_RECV value adds 0x00010000 to its base
     * mode; for example, MULTICAST 0x1 | 0x00010000 = 0x00010001, so value & 0xFFFF recovers the
     * base mode.
     */
    public enum MV_GIGE_TRANSMISSION_TYPE {
        MV_GIGE_TRANSTYPE_UNICAST(0x0),                 ///< 单播模式(默认)
        MV_GIGE_TRANSTYPE_MULTICAST(0x1),               ///< 组播模式
        MV_GIGE_TRANSTYPE_LIMITEDBROADCAST(0x2),        ///< 局域网内广播
        MV_GIGE_TRANSTYPE_SUBNETBROADCAST(0x3),         ///< 子网内广播
        MV_GIGE_TRANSTYPE_CAMERADEFINED(0x4),           ///< 从透传通道获取地址
        MV_GIGE_TRANSTYPE_UNICAST_DEFINED_PORT(0x5),    ///< 用户自定义接收数据的端口
        MV_GIGE_TRANSTYPE_UNICAST_WITHOUT_RECV(0x00010000),///< 单播模式，但Host不去连接相机
        MV_GIGE_TRANSTYPE_MULTICAST_WITHOUT_RECV(0x00010001),///< 组播模式，但Host不去连接相机
        ;

        private int nValue;

        public int getnValue() {
            return nValue;
        }

        MV_GIGE_TRANSMISSION_TYPE(int nValue) {
            this.nValue = nValue;
        }

    }

    /**
     * nDestPort is a signed short, so a port above 32767 is held as a negative number (50000
     * becomes -15536); read it with nDestPort & 0xFFFF. nDestIp packs an IPv4 address into one
     * int.
     */
    public static class MV_TRANSMISSION_TYPE {
        public MV_GIGE_TRANSMISSION_TYPE transmissionType;   ///< 传输模式
        public  int nDestIp;                           ///< 目的IP
        public  short nDestPort;                       ///< 目的端口
        public   MV_TRANSMISSION_TYPE(){

        }
    }


    /**
     * curValue starts empty and maxLength at 0, so an object that was never filled reports a zero
     * limit.
     */
    public static class MVCC_STRINGVALUE {
        public String curValue = "";
        public  int maxLength = 0;

    }

    public static class MVCC_BOOLEANVALUE {
        public boolean curValue;

    }

    public static class MVCC_FLOATVALUE {
        public float curValue  ;
        public float max       ;
        public float min       ;
    }
    /**
     * supportValue is final and created empty, so it is never null. Fill it by adding entries,
     * because the list itself cannot be replaced.
     */
    public static class MVCC_ENUMVALUE {
        public  int curValue;
        public final ArrayList<Integer> supportValue = new ArrayList<>();

    }

    /**
     * All four fields are longs, so values outside the int range fit; each starts at 0 when
     * unfilled.
     */
    public static class MVCC_INTVALUE {
        public  long curValue;
        public  long max;
        public  long min;
        public  long inc;
    }


    /**
     * The constructor is private, so only code inside MvCameraControlDefines can create a Handle;
     * other code receives instances, for example through the callbacks below. The protected fields
     * are reachable from classes in package TorlaLix. handle starts at 0, and datas and info start
     * null.
     */
    public static class Handle {
        protected  long handle = 0;
        protected long exceptionCallParam = 0;
        protected long imageCallParam = 0;
        protected long eventCallParam = 0;
        protected  byte[] datas = null;
        protected MV_FRAME_OUT_INFO info = null;
        private Handle() {
            handle = 0;
        }
    }

    /**
     * There is no source pixel format, only enDstPixelType for the output. The caller sets
     * pSrcBuf, nSrcLen, the output array and nDstBufSize, and nDstBufLen reports the written
     * length. stFrameSpecInfo is created with the object, so it is never null unless reassigned.
     */
    public static class MV_CC_HB_DECODE_PARAM {

        // 输入数据特定信息结构体
        public byte[] pSrcBuf;                              ///< 输入数据缓存
        public int nSrcLen;                              ///< 输入数据大小
        public int nWidth;                               ///< 宽
        public int nHeight;                              ///< 高

        // 输出数据的相关信息结构体
        public byte[] pDstBuf;                              ///< 输出数据缓存
        public int nDstBufSize;                          ///< 提供的输出缓冲区大小
        public int nDstBufLen;                           ///< 输出数据大小
        public MvGvspPixelType enDstPixelType;              ///< 输出像素格式

        // 数据特定信息结构体
        public  MV_CC_FRAME_SPEC_INFO stFrameSpecInfo = new MV_CC_FRAME_SPEC_INFO ();

        public MV_CC_HB_DECODE_PARAM() {

        }
    }

    /**
     * Holds the same group of per-frame details as MV_FRAME_OUT_INFO from secondCount through
     * chunkHeight, in the same order, with an n or f prefix. Ints and shorts here match the types
     * used there.
     */
    public static class MV_CC_FRAME_SPEC_INFO {
        public  int nSecondCount;           ///< 时间戳_秒数
        public  int nCycleCount;            ///< 时间戳_周期数
        public  int nCycleOffset;           ///< 时间戳_周期偏移量

        public float fGain;                 ///< 增益
        public float fExposureTime;         ///< 曝光时间
        public  int nAverageBrightness;     ///< 平均亮度

        public  int nRed;                   ///< 红色校正系数
        public  int nGreen;                 ///< 绿色校正系数
        public  int nBlue;                  ///< 蓝色校正系数

        public  int nFrameCounter;          ///< 使用的帧计数
        public  int nTriggerIndex;          ///< 使用的触发计数

        public  int nInput;                 ///< 使用的输入
        public  int nOutput;                ///< 使用的输出

        public  short nOffsetX;             ///< Region X offset
        public  short nOffsetY;             ///< Region Y offset
        public  short nFrameWidth;          ///< ROI image width
        public  short nFrameHeight;         ///< ROI image height

        public MV_CC_FRAME_SPEC_INFO() {

        }
    }

    /**
     * Every string starts empty and ctiIndex starts at 0. interfaceID and ctiIndex also appear in
     * MV_GENTL_IF_INFO, so a device can be matched to its interface by comparing them.
     */
    public static class MV_GENTL_DEV_INFO {
        public  String interfaceID	= "";///< @~English Interface ID   @~Chinese interface ID号码
        public  String deviceID		= "";///< @~English Device ID      @~Chinese Device ID号码
        public  String vendorName	= "";///< @~English Vendor Name    @~Chinese 供应商名字
        public  String modelName	= "";///< @~English Model Name     @~Chinese 模型名字
        public  String TLType		= "";///< @~English TL Type        @~Chinese TL类型
        public  String displayName	= "";///< @~English Display Name   @~Chinese 显示名称
        public  String userDefinedName = "";///< @~English User Defined Name @~Chinese 用户自定义名字
        public  String serialNumber	= "";///< @~English Serial Number  @~Chinese 序列号
        public  String deviceVersion = "";///< @~English Device Version @~Chinese 设备版本号
        public  int ctiIndex		= 0; ///< @~English CTI Index      @~Chinese CTI索引
        @Override
        public String toString() {
            // Prints each field on its own tab-indented line, starting with a tab and ending
            // without a newline, so callers add their own line break.
            return "\tinterfaceID:     "    + interfaceID
                    + "\n\tdeviceID:        "  + deviceID
                    + "\n\tvendorName:      "  + vendorName
                    + "\n\tmodelName:       "  + modelName
                    + "\n\tTLType:          "  + TLType
                    + "\n\tdisplayName:     "  + displayName
                    + "\n\tuserDefinedName: "  + userDefinedName
                    + "\n\tserialNumber:    "  + serialNumber
                    + "\n\tdeviceVersion:   "  + deviceVersion
                    + "\n\tctiIndex:        "  + ctiIndex
                    ;
        }
    }

    public static class MV_GENTL_IF_INFO {
        public   String interfaceID		= "";    ///< @~English Interface ID @~Chinese interface ID号码
        public   String TLType		    = "";    ///< @~English TL Type      @~Chinese TL类型
        public   String displayName	    = "";    ///< @~English Display Name @~Chinese 显示名称
        public  int ctiIndex		    = 0;     ///< @~English CTI Index    @~Chinese CTI索引
        @Override
        public String toString() {
            // Prints all four fields on a single tab-separated line, with no trailing newline.
            return "interfaceID:   "    + interfaceID   + "\t"
                    + "ctiIndex:    "    + ctiIndex      + "\t"
                    + "TLType:      "    + TLType        + "\t"
                    + "displayName: "    + displayName;
        }
    }

    // 事件回调
    public interface EventCallBack {
        /**
         * A single abstract method, so a lambda fits; eventInfo and the Handle arrive together in
         * one call.
         */
        int OnEventCallBack(MV_EVENT_OUT_INFO eventInfo, Handle handle);
    }

    // 异常回调，msgType为异常消息类型
    public interface ExceptionCallBack {
        /**
         * msgType is a plain int, with no enum in this class for its values; the Handle identifies
         * which opened device raised it.
         */
        int OnExceptionCallBack(int msgType, Handle handle);
    }

    // 图像回调
    public interface ImageCallBack {
        /**
         * frameInfo is the same MV_FRAME_OUT_INFO class carried by MV_FRAME_OUT, so one routine
         * can read frame details from either source.
         */
        int OnImageCallBack(byte[] data, MV_FRAME_OUT_INFO frameInfo, Handle handle);
    }
}
