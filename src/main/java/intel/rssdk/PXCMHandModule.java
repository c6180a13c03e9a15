/*
 * Wraps the hand module, whose CreateOutput makes the hand data that HandTest then advances frame
 * by frame.
 */
package intel.rssdk;

public class PXCMHandModule extends PXCMBase
{
    public static final int CUID = 1313751368;

    private static native long PXCMHandModule_CreateOutput(long instance);

    PXCMHandModule(long instance, boolean addRef)
    {
        super(instance, addRef);
    }

    /**
     * Creates the hand data; its close releases it.
     */
    public PXCMHandData CreateOutput()
    {
        long h = PXCMHandModule_CreateOutput(instance);
        // A zero handle yields null.
        return h == 0 ? null : new PXCMHandData(h, true);
    }
}
