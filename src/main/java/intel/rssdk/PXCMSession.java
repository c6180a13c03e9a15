package intel.rssdk;

/**
 * The start: a session creates the runtime's objects by CUID.
 */
public class PXCMSession extends PXCMBase
{
    public static final int CUID = 542328147;

    private static native long PXCMSession_CreateInstance();
    private static native long PXCMSession_CreateImpl(long instance, int cuid);

    PXCMSession(long instance, boolean addRef)
    {
        super(instance, addRef);
    }

    public static PXCMSession CreateInstance()
    {
        long h = PXCMSession_CreateInstance();
        return h == 0 ? null : new PXCMSession(h, true);
    }

    /**
     * Returns the wrapper of the class with that CUID, holding the one reference that its close
     * releases, or null when the runtime makes no object of that CUID.
     */
    public PXCMBase CreateImpl(int cuid)
    {
        long h = PXCMSession_CreateImpl(instance, cuid);
        if (h == 0) return null;
        PXCMBase impl = new PXCMBase(h, false).QueryInstance(cuid);
        // Set directly: PXCMAddRef overrides AddRef to count on the native side as well.
        if (impl != null) impl.refcount = 1;
        return impl;
    }
}
