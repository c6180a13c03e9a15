package intel.rssdk;

public class PXCM3DScan extends PXCMBase
{
    /**
     * Must equal the PXCM3DScan case in PXCMBase.QueryInstance, which maps this value back to this
     * class.
     */
    public static final int CUID = 826884947;
    
    // native methods
    private static native void PXCM3DScan_QueryConfiguration(long instance, Configuration configuration);
    private static native pxcmStatus PXCM3DScan_SetConfiguration(long instance, Configuration configuration);
    private static native long PXCM3DScan_AcquirePreviewImage(long instance);
    private static native pxcmStatus PXCM3DScan_Reconstruct(long instance, FileFormat format, String path);
    private static native boolean PXCM3DScan_IsScanning(long instance);
    
    /**
     * The scanner's settings: QueryConfiguration fills them and SetConfiguration hands them over.
     */
    public static class Configuration
    {
        // Number of consecutive frames in which a face is detected before a scan can be started
        public int min_frames_before_scan_start = 2;	
        
        // Additional modes of operation, different thresholds and heuristics
        public ScanningMode		mode = ScanningMode.VARIABLE;
        public ReconstructionOption options = ReconstructionOption.NONE;

        // The desired size of the scanning volume; leaving it empty will result in default
        public PXCMPoint3DF32[] scanningVolumeBoundingBox = new PXCMPoint3DF32[2];

        // The desired resolution for the scanning volume; leave empty for default
        public int[] scanningVolumeResolution = new int[3];

        // The desired size for the output of the texture image
        public PXCMSizeI32	textureResolution = new PXCMSizeI32(2048, 2048);

        // Number of desired output triangles; in case of 0 full resolution will be used
        public int targetTriangles = 0;

    };
    
    public enum FileFormat
    {
        OBJ,
        PLY,
        STL
    } 
    /**
     * Describes the processing done on the mesh before it is output
     */
    public enum ReconstructionOption
    {
        /**
         * No additional processing will be done on the mesh
         */
        NONE,
        /**
         * The mesh will be processed to generate a solidified version of the scanned object,
         * so that the mesh is manifold and watertight
         */
        SOLIDIFICATION,
        /**
         * Adjusts the brightness, contrast and saturation of the mesh after the reconstruction,
         * to make the scanned image more natural
         */
        TEXTURE
    } 
    /**
     * Additional modes of operation, for which different thresholds and heuristics will apply
     */
    public enum ScanningMode
    {
        /**
         * Will scan an object at various distances and sizes
         */
        VARIABLE,
        /**
         * Object must have planar surfaces that it can rest on
         */
        OBJECT_ON_PLANAR_SURFACE_DETECTION,
        /**
         * Special treatment of a subject's face
         */
        FACE,
        /**
         * Special treatment for a full-face pose
         */
        HEAD,
        /**
         * Special treatment for the full body pose
         */
        BODY
    } 

    public static String FileFormatToString(FileFormat format)
    {
    	String s;
		// A null format throws NullPointerException here; the default branch matches none of the
		// current constants.
		switch(format)
        {
            case OBJ:
            	s = "obj";
                break;
            case PLY:
            	s = "ply";
                break;
            case STL:
            	s = "stl";
                break;
            default:
            	s = "Unknown";
                break;
        }
		
		return s;
    }

    PXCM3DScan(long instance, boolean addRef)
    {
        super(instance, addRef);
    }
    public Configuration QueryConfiguration()
    {
        // The native call receives a new object built with the Java defaults below, and that same
        // object is returned.
        Configuration config = new Configuration();
        PXCM3DScan_QueryConfiguration(instance, config);
        return config;
    }
    public pxcmStatus SetConfiguration(Configuration config)
    {
        return PXCM3DScan_SetConfiguration(instance, config);
    }
    public PXCMImage AcquirePreviewImage()
    {
        long h = PXCM3DScan_AcquirePreviewImage(instance);
        // A zero handle means no image and yields null. Otherwise the wrapper is built with addRef
        // true, so closing it releases the native image.
        return h == 0 ? null : new PXCMImage(h, true);
    }
    public boolean IsScanning() { return PXCM3DScan_IsScanning(instance); }
    /**
     * fileName goes to native unchanged; no extension is added from format here.
     */
    public pxcmStatus Reconstruct(FileFormat format, String fileName) { return PXCM3DScan_Reconstruct(instance, format, fileName); }
}
