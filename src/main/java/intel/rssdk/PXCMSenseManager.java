/*
 * Wraps a native object of this CUID; only package code constructs it.
 */
package intel.rssdk;

public class PXCMSenseManager extends PXCMBase
{
    public static final int CUID = -661306591;

    PXCMSenseManager(long instance, boolean addRef)
    {
        super(instance, addRef);
    }
}
