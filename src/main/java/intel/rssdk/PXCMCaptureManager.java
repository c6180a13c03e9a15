/*
 * Wraps a native object of this CUID; only package code constructs it.
 */
package intel.rssdk;

public class PXCMCaptureManager extends PXCMBase
{
    public static final int CUID = -661576891;

    PXCMCaptureManager(long instance, boolean addRef)
    {
        super(instance, addRef);
    }
}
