/*
 * Wraps a native object of this CUID; only package code constructs it.
 */
package intel.rssdk;

public class PXCMBlobExtractor extends PXCMBase
{
    public static final int CUID = -1524431428;

    PXCMBlobExtractor(long instance, boolean addRef)
    {
        super(instance, addRef);
    }
}
