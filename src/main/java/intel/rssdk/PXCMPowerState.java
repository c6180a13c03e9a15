/*
 * Wraps a native object of this CUID; only package code constructs it.
 */
package intel.rssdk;

public class PXCMPowerState extends PXCMBase
{
    public static final int CUID = 1196250960;

    PXCMPowerState(long instance, boolean addRef)
    {
        super(instance, addRef);
    }
}
