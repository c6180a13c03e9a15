/*
 * Wraps a native object of this CUID; only package code constructs it.
 */
package intel.rssdk;

public class PXCMVideoModule extends PXCMBase
{
    public static final int CUID = 1775611958;

    PXCMVideoModule(long instance, boolean addRef)
    {
        super(instance, addRef);
    }
}
