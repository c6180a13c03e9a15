/*
 * Declares CUIDs for the capture object and its nested Device, each a PXCMBase wrapper that only
 * package code constructs.
 */
package intel.rssdk;

public class PXCMCapture extends PXCMBase
{
    public static final int CUID = -2080953776;

    PXCMCapture(long instance, boolean addRef)
    {
        super(instance, addRef);
    }

    public static class Device extends PXCMBase
    {
        public static final int CUID = -1820065340;

        Device(long instance, boolean addRef)
        {
            super(instance, addRef);
        }
    }
}
