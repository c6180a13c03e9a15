/*
 * Wraps a native object of this CUID; only package code constructs it.
 */
package intel.rssdk;

public class PXCMProjection extends PXCMBase
{
    public static final int CUID = 1229620535;

    PXCMProjection(long instance, boolean addRef)
    {
        super(instance, addRef);
    }
}
