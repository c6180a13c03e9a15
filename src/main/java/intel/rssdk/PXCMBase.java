package intel.rssdk;

import java.lang.reflect.Field;

/**
 * Base class for most RealSense SDK classes.
 * All subclasses should implement {@code public static final int CUID = 0x????;}; 
 */
public class PXCMBase implements AutoCloseable
{
	static { System.loadLibrary("rssdk"); }

	// don't change the value here
	public static final int CUID = 0x00000000;
	
	// don't change the value here
	public static final int WORKING_PROFILE  = -1;	// the profile that is currently being processed
	
    /**
     * A value of 0 means no native object; close does nothing then.
     */
    long instance;
    /**
     * The number of closes that will still call the native release.
     */
    int refcount;
    /**
     * This wrapper itself, unless a subclass such as PXCMAddRef points it at another wrapper.
     */
    PXCMBase orig;
    
    /**
     * Replaces the handle without changing refcount or releasing the old handle.
     */
    void ResetInstance(long p) { instance = p; }
    
    // JNI methods
    private static native long PXCMBase_DynamicCast(long instance, int cuid);
    private static native void PXCMBase_Release(long instance);

    /**
     * Construct a null instance
     */
    public PXCMBase()
    {
        this.instance = 0;
        this.refcount = 0;
        this.orig = this;
    }
    
    /**
     * Construct a non-null instance which may either be newly acquired (and thus needing to be released
     * when it is no longer needed), or may be referenced by another Java class wrapper (and thus does
     * not need to be released)
     * @param instance
     * @param addRef = true if instance was newly acquired; otherwise, false if instance simply references
     *        a native instance that is being maintained separately from this class/wrapper.
     */
    PXCMBase(long instance, boolean addRef)
    {
        this.instance = instance;
        // With addRef false the count is 0, so close never releases the native object and only
        // clears the handle.
        this.refcount = (addRef?1:0);
        this.orig = this;
    }

    /**
     * Runs close on collection, so an unclosed wrapper with a positive count still releases once.
     */
    protected void finalize() throws Throwable { close(); }
    /**
     * Close this instance wrapper; if this was the last/only reference to the native instance
     * as indicated by the reference count, then release the native instance.
     */
    public void close() {
    	if (instance==0) return;
    	int p=0;
    	long h;
    	// The count and the handle are read under the lock so two concurrent closes cannot both
    	// see the same value, nor release a handle the other has cleared; the native release runs
    	// outside the lock.
    	synchronized (this) { 
    		p=refcount;
    		h=instance;
    		if (refcount>0) refcount--; 
    	}
    	// Example: with refcount 2, two closes release twice; a third close finds 0 and clears
    	// instance, after which close returns at once.
    	if (p>0) PXCMBase_Release(h);
    	else instance=0;
    }
    
    /*
     * Adds a reference count
     * @return reference count
     */
    int AddRef() { int p; synchronized (this) { p=++refcount; }; return p; }

    /**
     * Gets a representation of the CUID for the derived class
     * @return CUID
     */
    public int GetCUID()
    {
    	try {
    		// getField also finds inherited public fields, so a subclass without its own CUID gets
    		// PXCMBase's 0. The assert catches this only when assertions are enabled.
    		Field field = getClass().getField("CUID");
    		assert field.getDeclaringClass().equals(getClass());
    		// CUID is static, so the object argument is ignored.
    		return field.getInt(this);
    	}
    	catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException ex)
    	{
    		// Any reflection failure reports 0, the same as the base CUID.
    		return 0;
    	}
    }
    
    /**
     * Dynamic cast this PXCMBase instance to an instance with the specified CUID.
     * @param cuid of the instance desired by this base class
     * @return an instance of a PXCMBase-derived class, or null if the instance cannot be cast to the 
     *         specified CUID.  If not null, it must be closed (or cast) in order to ensure the returned
     *         native instance is released when it is no longer needed.
     */
    public PXCMBase QueryInstance(int cuid)
    {
    	// A zero result means the native cast failed.
    	long instance = PXCMBase_DynamicCast(this.instance, cuid);
    	if (instance==0) return null;
    	// Each case must repeat the target class's CUID. Every wrapper here is built with addRef
    	// false, so its count starts at 0. A CUID not listed yields null even after a successful
    	// native cast.
    	switch(cuid) {
    	case -2146187993: return new PXCMSpeechRecognition(instance, false); 
    	case -2080953776: return new PXCMCapture(instance, false); 
    	case -1820065340: return new PXCMCapture.Device(instance, false); 
    	case -1728306093: return new PXCMContourExtractor(instance, false); 
    	case -1524431428: return new PXCMBlobExtractor(instance, false); 
    	case -666790621: return new PXCMAudioSource(instance, false); 
    	case -661576891: return new PXCMCaptureManager(instance, false); 
    	case -661306591: return new PXCMSenseManager(instance, false); 
    	case 0: return new PXCMBase(instance, false); 
    	case 21844804: return new PXCMDataSmoothing.Smoother1D(instance, false); 
    	case 21845331: return new PXCMSmoother.Smoother1D(instance, false); 
    	case 38622020: return new PXCMDataSmoothing.Smoother2D(instance, false); 
    	case 38622547: return new PXCMSmoother.Smoother2D(instance, false); 
    	case 55399236: return new PXCMDataSmoothing.Smoother3D(instance, false); 
    	case 55399763: return new PXCMSmoother.Smoother3D(instance, false); 
    	case 542328147: return new PXCMSession(instance, false); 
    	case 611585910: return new PXCMImage(instance, false); 
    	case 826884947: return new PXCM3DScan(instance, false); 
    	case 826885971: return new PXCM3DSeg(instance, false); 
    	case 962214344: return new PXCMAudio(instance, false); 
    	case 1144209734: return new PXCMFaceModule(instance, false); 
    	case 1196250960: return new PXCMPowerState(instance, false); 
    	case 1229620535: return new PXCMProjection(instance, false); 
    	case 1313751368: return new PXCMHandModule(instance, false); 
    	case 1330467652: return new PXCMDataSmoothing(instance, false); 
    	case 1330468179: return new PXCMSmoother(instance, false); 
    	case 1347635283: return new PXCMSyncPoint(instance, false); 
    	case 1380667988: return new PXCMTracker(instance, false); 
    	// Passes orig so that AddRef on the result also counts on this wrapper's orig.
    	case 1397965122: return new PXCMAddRef(instance, orig); 
    	case 1398032726: return new PXCMSpeechSynthesis(instance, false); 
    	case 1647936547: return new PXCMMetadata(instance, false); 
    	case 1775611958: return new PXCMVideoModule(instance, false); 
    	}
    	return null;
    }
    
    /**
     * Dynamic cast this PXCMBase instance to an instance with the specified CUID.  It is 
     * assumed that the generic type 'TT' is the intended return type.
     * @param cuid of the instance desired by this base class
     * @return an instance of a PXCMBase-derived class, or null if the instance cannot be cast to the 
     *         specified CUID.  If not null, it must be closed (or cast) in order to ensure the returned
     *         native instance is released when it is no longer needed.
     */
    @SuppressWarnings("unchecked")
    public <TT extends PXCMBase> TT DynamicCastG(int cuid) { return (TT)QueryInstance(cuid); }
}
