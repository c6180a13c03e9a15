/*
 * Wraps a native object of this CUID; only package code constructs it.
 */
package intel.rssdk;

public class PXCMTracker extends PXCMBase
{
    public static final int CUID = 1380667988;

    PXCMTracker(long instance, boolean addRef)
    {
        super(instance, addRef);
    }
}
