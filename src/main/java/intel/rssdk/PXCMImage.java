package intel.rssdk;

public class PXCMImage extends PXCMBase
{
    public static final int CUID = 611585910;

    /**
     * Public so that a caller can make an empty image for IHand.QuerySegmentationImage to fill.
     */
    public PXCMImage(long instance, boolean addRef)
    {
        super(instance, addRef);
    }
}
