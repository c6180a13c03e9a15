/*
 * Declares CUIDs for the data smoothing object and its nested 1D, 2D and 3D smoothers; each wraps
 * a native handle through PXCMBase, and only code in this package constructs them.
 */
package intel.rssdk;

public class PXCMDataSmoothing extends PXCMBase
{
    public static final int CUID = 1330467652;

    PXCMDataSmoothing(long instance, boolean addRef)
    {
        super(instance, addRef);
    }

    /**
     * Distinct from PXCMSmoother.Smoother1D; CoreTest creates both kinds separately.
     */
    public static class Smoother1D extends PXCMBase
    {
        public static final int CUID = 21844804;

        Smoother1D(long instance, boolean addRef)
        {
            super(instance, addRef);
        }
    }

    public static class Smoother2D extends PXCMBase
    {
        public static final int CUID = 38622020;

        Smoother2D(long instance, boolean addRef)
        {
            super(instance, addRef);
        }
    }

    public static class Smoother3D extends PXCMBase
    {
        public static final int CUID = 55399236;

        Smoother3D(long instance, boolean addRef)
        {
            super(instance, addRef);
        }
    }
}
