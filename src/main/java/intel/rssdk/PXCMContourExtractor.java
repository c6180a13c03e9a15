/*
 * Wraps a native object of this CUID; only package code constructs it.
 */
package intel.rssdk;

public class PXCMContourExtractor extends PXCMBase
{
    public static final int CUID = -1728306093;

    PXCMContourExtractor(long instance, boolean addRef)
    {
        super(instance, addRef);
    }
}
