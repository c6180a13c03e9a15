/*
 * Wraps a native object of this CUID; only package code constructs it.
 */
package intel.rssdk;

public class PXCMMetadata extends PXCMBase
{
    public static final int CUID = 1647936547;

    PXCMMetadata(long instance, boolean addRef)
    {
        super(instance, addRef);
    }
}
