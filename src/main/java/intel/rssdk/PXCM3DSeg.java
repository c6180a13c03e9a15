package intel.rssdk;

public class PXCM3DSeg extends PXCMBase
{
    /**
     * Must equal the PXCM3DSeg case in PXCMBase.QueryInstance.
     */
    public static final int CUID = 826885971;

    // native methods
    private static native long PXCM3DSeg_AcquireSegmentedImage(long instance);
    private static native void PXCM3DSeg_Subscribe(long instance, AlertHandler handler, AlertData data);
    
    public static class AlertData
    {
        public enum AlertEvent
        {
            ALERT_USER_IN_RANGE,	// segmentation is occurring
            ALERT_USER_TOO_CLOSE,	// need to step back
            ALERT_USER_TOO_FAR		// need to step closer
        };
        
        public AlertEvent label;            // The alert label
        
        public long timeStamp = 0;     // The time stamp of the corresponding frame
    };

    ///  The callback function signature
    public static interface AlertHandler
    {
        /// <summary>
        ///  The user-defined callback to handle alerts
        /// </summary>
        /// <param name="data">The alert  information</param>
        public void OnAlert(AlertData data);
    };

    PXCM3DSeg(long instance, boolean addRef)
    {
        super(instance, addRef);
    }
    public PXCMImage AcquireSegmentedImage()
    {
        long h = PXCM3DSeg_AcquireSegmentedImage(instance);
        // A zero handle yields null; a non-null image starts with a count of 1, so close releases
        // it.
        return h == 0 ? null : new PXCMImage(h, true);
    }
    public void Subscribe(AlertHandler onAlert)
    {
    	// Each Subscribe call hands native a new AlertData along with the handler.
    	AlertData alert = new AlertData();
        PXCM3DSeg_Subscribe(instance, onAlert, alert);
    }
}
