package intel.rssdk;

public class PXCMFaceModule extends PXCMBase
{
    public static final int CUID = 1144209734;

    private static native long PXCMFaceModule_CreateActiveConfiguration(long instance);

    PXCMFaceModule(long instance, boolean addRef)
    {
        super(instance, addRef);
    }

    /**
     * Creates a working copy of the module's active configuration; its close releases it.
     */
    public PXCMFaceConfiguration CreateActiveConfiguration()
    {
        long h = PXCMFaceModule_CreateActiveConfiguration(instance);
        if (h == 0) return null;
        PXCMFaceConfiguration config = new PXCMFaceConfiguration(h, true);
        config.Update();
        return config;
    }
}
