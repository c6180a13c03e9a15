/*
 * Wraps a native audio source handle for device enumeration, device selection and volume, and each
 * method passes the stored handle to a static native call. DeviceInfo objects supplied by the
 * caller are passed to QueryDeviceInfo to be filled and to SetDevice to pick a device.
 */
package intel.rssdk;

public class PXCMAudioSource extends PXCMBase {
	public static final int CUID = -666790621;

	public static class DeviceInfo 
	{
        public DeviceInfo() {
			super();
			// Strings start empty rather than null, so an unfilled DeviceInfo can be read without
			// null checks.
			did = ""; name = "";
		}
		public String did;
        public String name;
    }
	
	
	private static native void PXCMAudioSource_ScanDevices(long instance);
	private static native int PXCMAudioSource_QueryDeviceNum(long instance);
	private static native pxcmStatus PXCMAudioSource_QueryDeviceInfo(long instance, int i, DeviceInfo info);
	private static native pxcmStatus PXCMAudioSource_SetDevice(long instance, DeviceInfo info);
	private static native float PXCMAudioSource_QueryVolume(long instance);
	private static native pxcmStatus PXCMAudioSource_SetVolume(long instance, float volume);
	
	public void ScanDevices(){
		PXCMAudioSource_ScanDevices(instance);
	}
	
	public int QueryDeviceNum() {
		return PXCMAudioSource_QueryDeviceNum(instance);
	}

	public pxcmStatus QueryDeviceInfo(int deviceIndex, DeviceInfo dinfo) {
		return PXCMAudioSource_QueryDeviceInfo(instance, deviceIndex, dinfo);
	}

	public pxcmStatus QueryDeviceInfo(DeviceInfo dinfo) {
		// Passes index -1 to the native query in place of a device index.
		return QueryDeviceInfo(-1, dinfo);
	}

	public pxcmStatus SetDevice(DeviceInfo dinfo) {
		return PXCMAudioSource_SetDevice(instance, dinfo);
	}
	
	public float QueryVolume() {
		return PXCMAudioSource_QueryVolume(instance);
	}

	public pxcmStatus SetVolume(float level) {
		return PXCMAudioSource_SetVolume(instance, level);
	}


	public PXCMAudioSource()
	{
		super(0, true);
	};

	PXCMAudioSource(long instance, boolean addRef)
	{   
		super(instance, addRef);
	}
}
