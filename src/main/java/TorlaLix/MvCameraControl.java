package TorlaLix;

import java.util.ArrayList;

import TorlaLix.MvCameraControlDefines.*;

public class MvCameraControl {

	/**
	 * These three strings are never read in this class. They only tag the class with name, version
	 * and build description text.
	 */
	private static final String strFileName 	= "[LIB_INFO]FileName: MvCameraControl.class";
	private static final String strVersion 		= "[LIB_INFO]Version: 1.0.0.2";
	private static final String strDescription 	= "[LIB_INFO]Description: Baseline Build20210114";

	static
	{
		String strOSName = System.getProperty("os.name");
		String strOSArch = System.getProperty("os.arch");
		// Windows is detected by a case-insensitive "Windows" prefix on os.name; the length check
		// keeps substring(0, 7) from throwing on shorter names. Every other OS falls through to
		// loadLibrary and the JVM library path.
		if ((strOSName.length() >= 7) && strOSName.substring(0, 7).equalsIgnoreCase("Windows"))
		{
			// Only these 32-bit architecture names pick the Win32_i86 runtime. A Windows
			// architecture matching neither list loads nothing here, so the first native call then
			// fails with UnsatisfiedLinkError.
			if (strOSArch.equalsIgnoreCase("x86")
					|| strOSArch.equalsIgnoreCase("arm")
					|| strOSArch.equalsIgnoreCase("ia32")
					|| strOSArch.equalsIgnoreCase("ia_32"))
			{
				// If CommonProgramFiles is unset, getenv returns null and the path starts with
				// "null\", so System.load throws UnsatisfiedLinkError while the class initializes.
				System.load(System.getenv("CommonProgramFiles") + "\\MVS\\Runtime\\Win32_i86\\TorlaLix.dll");
			}
			else if (strOSArch.equalsIgnoreCase("amd64")
					|| strOSArch.equalsIgnoreCase("x86_64"))
			{
				// The 64-bit DLL is looked up under CommonProgramFiles(x86), not
				// CommonProgramFiles. The rest of the path must stay in step with where the
				// runtime is installed.
				System.load(System.getenv("CommonProgramFiles(x86)") + "\\MVS\\Runtime\\Win64_x64\\TorlaLix.dll");
			}
		}
		else
		{
			// The name is mapped by the platform, for example to libTorlaLix.so on
			// Linux, and is searched on java.library.path. A failure here makes every later use of
			// this class fail with NoClassDefFoundError.
			System.loadLibrary("TorlaLix");
		}
	}
	
	/**
	 * @brief 获取SDK版本信息
	**/
	public static native String MV_CC_GetSDKVersion();
	
	/**
	 * @brief 枚举Tl的原生接口
	**/
	public static native int MV_CC_EnumerateTls();
	
	/**
	 * @brief 枚举设备
	**/
	public static native ArrayList<MV_CC_DEVICE_INFO> MV_CC_EnumDevices(int nTLayerType) throws CameraControlException;
	
	/**
	 * @brief 判断设备是否可达
	**/
	public static native boolean MV_CC_IsDeviceAccessible(MV_CC_DEVICE_INFO pstDevInfo, int nAccessMode);
	
	/**
	 * @brief 创建句柄
	**/
	public static native Handle MV_CC_CreateHandle(MV_CC_DEVICE_INFO pstDevInfo) throws CameraControlException;
	/**
	 * This works like the one-argument overload, with the extra flag passed on to the native side
	 * unchanged.
	 */
	public static native Handle MV_CC_CreateHandle(MV_CC_DEVICE_INFO pstDevInfo, boolean bIsSWSDKLogMode) throws CameraControlException;
	
	/**
	 * @brief 销毁句柄
	**/
	public static native int MV_CC_DestroyHandle(Handle handle);
	
	/**
	 * @brief 打开设备
	**/
	public static native int MV_CC_OpenDevice(Handle handle);
	/**
	 * The access mode and switchover key go straight to the native open call; the one-argument
	 * overload supplies no values of its own on this side.
	 */
	public static native int MV_CC_OpenDevice(Handle handle, int nAccessMode, short nSwitchoverKey);
	
	/**
	 * @brief 关闭设备
	**/
	public static native int MV_CC_CloseDevice(Handle handle);
	
	/**
	 * @brief 注册取流回调
	**/
	public static native int MV_CC_RegisterImageCallBack(Handle handle, CameraImageCallBack cbOutput);
	
	/**
	 * Either callback type may be registered; which interface is used decides the signature the
	 * native side calls back into.
	 */
	public static native int MV_CC_RegisterImageCallBack(Handle handle, ImageCallBack cbOutput);
	
	/**
	 * @brief 开始取流
	**/
	public static native int MV_CC_StartGrabbing(Handle handle);
	
	/**
	 * @brief 停止取流
	**/
	public static native int MV_CC_StopGrabbing(Handle handle);
	
	/**
	 * @brief 主动获取一帧图像帧数据
	**/
	public static native int MV_CC_GetOneFrameTimeout(Handle handle, byte[] pData, MV_FRAME_OUT_INFO pstFrameInfo, int nMsec);
	
	
	/**
	 * @brief 获取图像BUFFER
	**/
	public static native int MV_CC_GetBitmapTimeout(Handle handle, byte[] pBmp, MV_FRAME_OUT_INFO pstFrameInfo, int nMsec);
	
	/**
	 * @brief 设置图像节点个数
	**/
	public static native int MV_CC_SetImageNodeNum(Handle handle, int nNum);
	
	/**
	 * @brief 注册 Exception 消息回调
	**/
	public static native int MV_CC_RegisterExceptionCallBack(Handle handle, CameraExceptionCallBack cbException);
	/**
	 * This is the ExceptionCallBack counterpart of the overload above, registered on the same
	 * handle.
	 */
	public static native int MV_CC_RegisterExceptionCallBack(Handle handle, ExceptionCallBack cbException);
	
	/**
	 * @brief 获取最佳的网络包大小
	**/
	public static native int MV_CC_GetOptimalPacketSize(Handle handle);
	
	/**
	 * @brief 文件访问Write操作
	**/
	public static native int MV_CC_FileAccessWrite(Handle handle, MV_CC_FILE_ACCESS pstFileAccess);
	
	/**
	 * @brief 文件访问Read操作
	**/
	public static native int MV_CC_FileAccessRead(Handle handle, MV_CC_FILE_ACCESS pstFileAccess);
	
	/**
	 * @brief 获取文件进度
	**/
	public static native int MV_CC_GetFileAccessProgress(Handle handle, MV_CC_FILE_ACCESS_PROGRESS pstFileAccessProgress);

	/**
	 * @brief 注册事件回调
	**/
	public static native int MV_CC_RegisterEventCallBack(Handle handle, String pEventName, CameraEventCallBack cbEvent);
	
	/**
	 * pEventName names the device event the callback is bound to; the two overloads differ only in
	 * callback interface type.
	 */
	public static native int MV_CC_RegisterEventCallBack(Handle handle, String pEventName, EventCallBack cbEvent);
	
	/**
	 * @brief 设置重传
	**/
	public static native int MV_GIGE_SetResend(Handle handle, int bEnable);
	
	/**
	 * This overload also passes the maximum resend percent and the resend timeout through with
	 * bEnable, which is an int rather than a boolean.
	 */
	public static native int MV_GIGE_SetResend(Handle handle, int bEnable, int nMaxResendPercent, int nResendTimeout);
	
	/**
	 * @brief 设置/获取 重传最大尝试次数
	**/
	public static native int MV_GIGE_SetResendMaxRetryTimes(Handle handle, int nRetryTimes);
	
	/**
	 * Integer is immutable, so this getter can only report back by native code writing into the
	 * boxed object. The same applies to every Integer, Float or Boolean out-parameter in this
	 * class.
	 */
	public static native int MV_GIGE_GetResendMaxRetryTimes(Handle handle, Integer pnRetryTimes);
	
	/**
	 * @brief 设置/获取 重传时间间隔
	**/
	public static native int MV_GIGE_SetResendTimeInterval(Handle handle, int nMillisec);
	
	/**
	 * As with the retry count, the interval arrives through the passed Integer, not the return
	 * value, which carries the status code.
	 */
	public static native int MV_GIGE_GetResendTimeInterval(Handle handle, Integer pnMillisec);
	
	/**
	 * @brief 设置/获取 GVSP取流超时时间
	**/
	public static native int MV_GIGE_SetGvspTimeout(Handle handle, int nMillisec);
	
	/**
	 * The result is delivered in the passed Integer, and the int returned is the status.
	 */
	public static native int MV_GIGE_GetGvspTimeout(Handle handle, Integer pnMillisec);
	
	/**
	 * @brief 图片格式转换
	**/
	public static native int MV_CC_ConvertPixelType(Handle handle, MV_CC_PIXEL_CONVERT_PARAM pstCvtParam);
	
	/**
	 * @brief 保存图片
	**/
	public static native int MV_CC_SaveImage(Handle handle, MV_SAVE_IMAGE_PARAM pstSaveParam);
	
	/**
	 * @brief 保存图片到本地文件
	**/
	public static native int MV_CC_SaveImageToFile(Handle handle, MV_SAVE_IMG_TO_FILE_PARAM pstSaveParam);
	
	/**
	 * @brief 保存属性
	**/
	public static native int MV_CC_FeatureSave(Handle handle, String pFileName);
	
	/**
	 * @brief 读取属性
	**/
	public static native int MV_CC_FeatureLoad(Handle handle, String pFileName);
	
	/**
	 * @brief 获取所有的匹配信息
	**/
	public static native int MV_CC_GetAllMatchInfo(Handle handle, MV_ALL_MATCH_INFO pstMatchInfo);
	
	/**
	 * @brief 获取GEV相关信息
	**/
	public static native int MV_GIGE_GetNetTransInfo(Handle handle, MV_NETTRANS_INFO pstNetTransInfo);
	
	/**
	 * @brief 获取 GenICam 内容
	**/
	public static native int MV_XML_GetGenICamXML(Handle handle, byte[] pData, Integer nDataSize);
	
	/**
	 * @brief 获取指定节点的接口类型
	**/
	public static native MV_XML_InterfaceType MV_XML_GetNodeInterfaceType(Handle handle, String pNodeName) throws CameraControlException;
	
	/**
	 * @brief 设置/获取 整型数值
	**/
	public static native int MV_CC_SetIntValue(Handle handle, String strKey, long nValue);
	
	/**
	 * This overload writes a single value into the boxed Integer. The MVCC_INTVALUE overload below
	 * fills a structure instead.
	 */
	public static native int MV_CC_GetIntValue(Handle handle, String strKey, Integer nValue);
	
	/**
	 * stParam must be a non-null instance for the native side to fill in.
	 */
	public static native int MV_CC_GetIntValue(Handle handle, String strKey, MVCC_INTVALUE stParam);
	
	/**
	 * @brief 获取/设置 枚举型数值
	**/
	public static native int MV_CC_GetEnumValue(Handle handle, String strKey, Integer nValue);
	
	/**
	 * This fills the enum structure passed in; the Integer overload above returns only the value.
	 */
	public static native int MV_CC_GetEnumValue(Handle handle, String strKey, MVCC_ENUMVALUE stParam);
	
	/**
	 * nValue is passed as an int, while SetIntValue takes a long.
	 */
	public static native int MV_CC_SetEnumValue(Handle handle, String strKey, int nValue);
	
	/**
	 * This sets the enum entry by its symbolic name instead of its numeric value.
	 */
	public static native int MV_CC_SetEnumValueByString(Handle handle, String strKey, String sValue);
	
	/**
	 * @brief 获取/设置 float类型的值
	**/
	public static native int MV_CC_GetFloatValue(Handle handle, String strKey, Float fValue);
	
	/**
	 * This fills the float structure passed in; the Float overload above writes only a boxed
	 * value.
	 */
	public static native int MV_CC_GetFloatValue(Handle handle, String strKey, MVCC_FLOATVALUE stFloatValue);
	
	/**
	 * fValue is a primitive float, so no boxing is involved when setting.
	 */
	public static native int MV_CC_SetFloatValue(Handle handle, String strKey, float fValue);

	/**
	 * @brief 获取/设置 bool类型的值
	**/
	public static native int MV_CC_GetBoolValue(Handle handle, String strKey, Boolean bValue);
	
	/**
	 * The setter takes a primitive boolean, while the getter above writes into a boxed Boolean.
	 */
	public static native int MV_CC_SetBoolValue(Handle handle, String strKey, boolean bValue);

	/**
	 * @brief 获取/设置 字符串
	**/
	public static native int MV_CC_GetStringValue(Handle handle, String strKey, MVCC_STRINGVALUE stStringValue);
	
	/**
	 * The string is passed as is; any length limit is left to the native side.
	 */
	public static native int MV_CC_SetStringValue(Handle handle, String strKey, String sValue);

	/**
	 * @brief 设置 Command 型数值
	**/
	public static native int MV_CC_SetCommandValue(Handle handle, String strKey);
	
	/**
	 * @brief 设置 IP
	**/
	public static native int MV_GIGE_ForceIp(Handle handle, String pIP, String pSubNetMask, String pDefaultGateWay);
	
	/**
	 * @brief 配置设备网络IP方式
	**/
	public static native int MV_GIGE_SetIpConfig(Handle handle, MVCC_IP_CONFIG nType);
	
	/**
	 * @brief 获取设备信息
	**/
	public static native int MV_CC_GetDeviceInfo(Handle handle, MV_CC_DEVICE_INFO pstDevInfo);
	
	/**
	 * @brief 通过GenTL枚举Interface
	**/
	public static native ArrayList<MV_GENTL_IF_INFO> MV_CC_EnumInterfacesByGenTL(String pGenTLPath) throws CameraControlException;
	
	/**
	 * @brief 枚举Interface下的设备接口
	**/
	public static native ArrayList<MV_GENTL_DEV_INFO> MV_CC_EnumDevicesByGenTL(MV_GENTL_IF_INFO pstIFInfo) throws CameraControlException;
	
	/**
	 * @brief 创建句柄（GENTL设备）
	**/
	public static native Handle MV_CC_CreateHandleByGenTL(MV_GENTL_DEV_INFO pstDevInfo) throws CameraControlException;
	
	/**
	 * @brief LSC calibration
	**/
	public static native int MV_CC_LSCCalib(Handle handle, MV_CC_LSC_CALIB_PARAM pstCalibParam);
	
	/**
	 * @brief LSC correction
	**/
	public static native int MV_CC_LSCCorrect(Handle handle, MV_CC_LSC_CORRECT_PARAM pstLSCCorrectParam);
	
	/**
	 * @brief Get node access mode
	**/
	public static native MV_XML_AccessMode MV_XML_GetNodeAccessMode(Handle handle, String pNodeName) throws CameraControlException;
	
	/**
	 * @brief 升级时打开设备
	**/
	public static native int MV_CC_OpenDeviceForUpgrade(Handle handle, int nUpgradeType, int nAccessMode);
	
	/**
	 * @brief Device local upgrade
	**/
	public static native int MV_CC_LocalUpgrade(Handle handle, String pFilePathName);
	
	/**
	 * @brief 获取设备升级进度
	**/
	public static native int MV_CC_GetUpgradeProcess(Handle handle, Integer pnProcess);
	
	/**
	 * @brief Multipart Data Decoding
	**/
	public static native int MV_CC_HB_Decode(Handle handle, MV_CC_HB_DECODE_PARAM pstDecodeParam);
	
	/**
	 * @brief 枚举设备
	**/
	public static native ArrayList<MV_CC_DEVICE_INFO> MV_CC_EnumDevices(int nTLayerType, String pManufacturerName) throws CameraControlException;
	
	/**
	 * @brief 检查设备是否链接
	**/
	public static native boolean MV_CC_IsDeviceConnected(Handle handle);
	
	/**
	 * @brief 获取帧存数据
	**/
	public static native int MV_CC_GetImageBuffer(Handle handle, MV_FRAME_OUT pstFrame, long nMsec);
	
	/**
	 * @brief 释放帧存数据
	**/
	public static native int MV_CC_FreeImageBuffer(Handle handle, MV_FRAME_OUT pstFrame);
	
	/**
	 * @brief 清除图像缓存
	**/
	public static native int MV_CC_ClearImageBuffer(Handle handle);
	
	/**
	 * @brief 读内存
	**/
	public static native int MV_CC_ReadMemory(Handle handle, byte[] pBuffer, long nAddress, long nLength);
	
	/**
	 * @brief 写内存
	**/
	public static native int MV_CC_WriteMemory(Handle handle, byte[] pBuffer, long nAddress, long nLength);
	
	
	/**
	 * @brief 设置GEV心跳包超时时间
	**/
	public static native int MV_GIGE_SetGvcpTimeout(Handle handle, int nMillisec);
	
	/**
	 * @brief Get heartbeat packet timeout time of GEV
	**/
	public static native int MV_GIGE_GetGvcpTimeout(Handle handle, Integer pnMillisec);
	
	/**
	 * @brief Set the number of retries when sending GVCP commands
	**/
	public static native int MV_GIGE_SetRetryGvcpTimes(Handle handle, int nRetryGvcpTimes);
	
	/**
	 * @brief Get the number of retries when sending GVCP commands
	**/
	public static native int MV_GIGE_GetRetryGvcpTimes(Handle handle, Integer pnRetryGvcpTimes);
	
	/**
	 * @brief Setting transmission type
	**/
	public static native int MV_GIGE_SetTransmissionType(Handle handle, MV_TRANSMISSION_TYPE pstTransmissionType);
	
	/**
	 * @brief Issue Action Command
	**/
	public static native int MV_GIGE_IssueActionCommand(MV_ACTION_CMD_INFO pstActionCmdInfo, MV_ACTION_CMD_RESULT_LIST pstActionCmdResults);
	
	/**
	 * @brief 旋转图像
	**/
	public static native int MV_CC_RotateImage(Handle handle, MV_CC_ROTATE_IMAGE_PARAM pstRotateParam);
	
	/**
	 * @brief 翻转图像
	**/
	public static native int MV_CC_FlipImage(Handle handle, MV_CC_FLIP_IMAGE_PARAM pstFlipParam);
	
	/**
	 * @brief 设置Bayer插值速度
	**/
	public static native int MV_CC_SetBayerCvtQuality(Handle handle, long nBayerCvtQuality);
	
	/**
	 * @brief 开始录像
	**/
	public static native int MV_CC_StartRecord(Handle handle, MV_CC_RECORD_PARAM pstRecordParam);
	
	/**
	 * @brief 输入单帧图像数据
	**/
	public static native int MV_CC_InputOneFrame(Handle handle, MV_CC_INPUT_FRAME_INFO pstInputFrameInfo);
	
	/**
	 * @brief 停止录像
	**/
	public static native int MV_CC_StopRecord(Handle handle);
}
