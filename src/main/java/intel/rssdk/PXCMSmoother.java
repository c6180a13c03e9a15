/*
 * Creates native smoothing filters for 1-, 2- and 3-component values and wraps each returned
 * native handle in a typed Java object. Each factory method calls one of four native creators
 * (stabilizer, weighted, quadratic, spring) with a dimension count of 1, 2 or 3 that matches the
 * wrapper type it builds, and a zero handle becomes null. The nested wrappers then call the
 * overloaded static SmoothValue and per-dimension Reset natives with their own handle, so any
 * filter state belongs to the native object behind that handle.
 */
package intel.rssdk;

import java.util.Arrays;

public class PXCMSmoother
  extends PXCMBase
{
  public static final int CUID = 1330468179;
  
  PXCMSmoother(long handle, boolean delete)
  {
    super(handle, delete);
  }
  
  public PXCMSmoother()
  {
    super(0L, true);
  }
  
  /**
   * Static native overload for the scalar case; only Smoother1D calls it, and it passes its own
   * handle rather than the factory's.
   */
  private static native float PXCMSmoother_SmoothValue(long handle, float value);
  
  public Smoother1D Create1DStabilizer(float strength, float radius)
  {
    // Dimension 1 ties this native smoother to the Smoother1D wrapper; a zero handle means
    // creation failed and is reported as null rather than as an exception.
    long smoother = PXCMSmoother_CreateStabilizer(instance, strength, radius, 1);
    return smoother != 0L ? new Smoother1D(smoother, false) : null;
  }
  
  public Smoother1D Create1DStabilizer(float radius)
  {
    // Fixes strength at 0.5 and delegates, so this overload differs from the two-argument one only
    // in that default.
    return Create1DStabilizer(0.5F, radius);
  }
  
  public Smoother1D Create1DWeighted(float[] weights)
  {
    // A null array is rejected before it reaches native code and returns null, the same result as
    // a failed creation.
    if (weights == null) {
      return null;
    }
    long smoother = PXCMSmoother_CreateWeighted(instance, weights, 1);
    return smoother != 0L ? new Smoother1D(smoother, false) : null;
  }
  
  public Smoother1D Create1DWeighted(int count)
  {
    // Builds equal weights that sum to 1: count 4 gives four entries of 0.25. A count of 0 yields
    // an empty array, and a negative count makes the allocation throw NegativeArraySizeException.
    float[] weights = new float[count];
    Arrays.fill(weights, 1.0F / count);
    return Create1DWeighted(weights);
  }
  
  public Smoother1D Create1DQuadratic(float smoothness)
  {
    long smoother = PXCMSmoother_CreateQuadratic(instance, smoothness, 1);
    return smoother != 0L ? new Smoother1D(smoother, false) : null;
  }
  
  public Smoother1D Create1DQuadratic()
  {
    // Default smoothness is 0.5; the Spring overload and the 2D and 3D no-argument overloads use
    // the same value.
    return Create1DQuadratic(0.5F);
  }
  
  public Smoother1D Create1DSpring(float smoothness)
  {
    long smoother = PXCMSmoother_CreateSpring(instance, smoothness, 1);
    return smoother != 0L ? new Smoother1D(smoother, false) : null;
  }
  
  public Smoother1D Create1DSpring()
  {
    return Create1DSpring(0.5F);
  }
  
  /**
   * Two-dimensional overload; the caller supplies the output point for the native routine to fill.
   */
  private static native void PXCMSmoother_SmoothValue(long handle, PXCMPointF32 input, PXCMPointF32 output);
  
  public Smoother2D Create2DStabilizer(float strength, float radius)
  {
    // Same native creator as the 1D stabilizer but with dimension 2, so the handle is wrapped as
    // Smoother2D.
    long smoother = PXCMSmoother_CreateStabilizer(instance, strength, radius, 2);
    return smoother != 0L ? new Smoother2D(smoother, false) : null;
  }
  
  public Smoother2D Create2DStabilizer(float radius)
  {
    return Create2DStabilizer(0.5F, radius);
  }
  
  public Smoother2D Create2DWeighted(float[] weights)
  {
    if (weights == null) {
      return null;
    }
    long smoother = PXCMSmoother_CreateWeighted(instance, weights, 2);
    return smoother != 0L ? new Smoother2D(smoother, false) : null;
  }
  
  public Smoother2D Create2DWeighted(int count)
  {
    float[] weights = new float[count];
    Arrays.fill(weights, 1.0F / count);
    return Create2DWeighted(weights);
  }
  
  public Smoother2D Create2DQuadratic(float smoothness)
  {
    long smoother = PXCMSmoother_CreateQuadratic(instance, smoothness, 2);
    return smoother != 0L ? new Smoother2D(smoother, false) : null;
  }
  
  public Smoother2D Create2DQuadratic()
  {
    return Create2DQuadratic(0.5F);
  }
  
  public Smoother2D Create2DSpring(float smoothness)
  {
    long smoother = PXCMSmoother_CreateSpring(instance, smoothness, 2);
    return smoother != 0L ? new Smoother2D(smoother, false) : null;
  }
  
  public Smoother2D Create2DSpring()
  {
    return Create2DSpring(0.5F);
  }
  
  private static native void PXCMSmoother_SmoothValue(long handle, PXCMPoint3DF32 input, PXCMPoint3DF32 output);
  
  public Smoother3D Create3DStabilizer(float strength, float radius)
  {
    // Dimension 3 must match the Smoother3D wrapper; the 1D and 2D factories differ only in this
    // number and in the wrapper class.
    long smoother = PXCMSmoother_CreateStabilizer(instance, strength, radius, 3);
    return smoother != 0L ? new Smoother3D(smoother, false) : null;
  }
  
  public Smoother3D Create3DStabilizer(float radius)
  {
    return Create3DStabilizer(0.5F, radius);
  }
  
  public Smoother3D Create3DWeighted(float[] weights)
  {
    if (weights == null) {
      return null;
    }
    long smoother = PXCMSmoother_CreateWeighted(instance, weights, 3);
    return smoother != 0L ? new Smoother3D(smoother, false) : null;
  }
  
  public Smoother3D Create3DWeighted(int count)
  {
    float[] weights = new float[count];
    Arrays.fill(weights, 1.0F / count);
    return Create3DWeighted(weights);
  }
  
  public Smoother3D Create3DQuadratic(float smoothness)
  {
    long smoother = PXCMSmoother_CreateQuadratic(instance, smoothness, 3);
    return smoother != 0L ? new Smoother3D(smoother, false) : null;
  }
  
  public Smoother3D Create3DQuadratic()
  {
    return Create3DQuadratic(0.5F);
  }
  
  public Smoother3D Create3DSpring(float smoothness)
  {
    long smoother = PXCMSmoother_CreateSpring(instance, smoothness, 3);
    return smoother != 0L ? new Smoother3D(smoother, false) : null;
  }
  
  public Smoother3D Create3DSpring()
  {
    return Create3DSpring(0.5F);
  }
  
  /**
   * Shared native creators; the final dimensions argument, which is 1, 2 or 3 in every call here,
   * decides which value shape the returned handle smooths.
   */
  private static native long PXCMSmoother_CreateStabilizer(long handle, float strength, float radius, int dimensions);
  
  private static native long PXCMSmoother_CreateWeighted(long handle, float[] weights, int dimensions);
  
  private static native long PXCMSmoother_CreateQuadratic(long handle, float smoothness, int dimensions);
  
  private static native long PXCMSmoother_CreateSpring(long handle, float smoothness, int dimensions);
  
  /**
   * Wraps a one-dimensional native smoother. As a nested class it can call the outer class's
   * private static natives.
   */
  public static class Smoother1D
    extends PXCMBase
  {
    public static final int CUID = 21845331;
    
    Smoother1D(long handle, boolean delete)
    {
      super(handle, delete);
    }
    
    public float SmoothValue(float value)
    {
      // Returns the filtered scalar straight from native code; nothing is cached on the Java side.
      return PXCMSmoother_SmoothValue(instance, value);
    }
    
    public void Reset()
    {
      PXCMSmoother_Smoother1D_Reset(instance);
    }
  }
  
  public static class Smoother2D
    extends PXCMBase
  {
    public static final int CUID = 38622547;
    
    Smoother2D(long handle, boolean delete)
    {
      super(handle, delete);
    }
    
    public PXCMPointF32 SmoothValue(PXCMPointF32 value)
    {
      // A fresh output point is allocated on every call and filled by the native routine, so
      // returned points are never shared between calls.
      PXCMPointF32 smoothed = new PXCMPointF32();
      PXCMSmoother_SmoothValue(instance, value, smoothed);
      return smoothed;
    }
    
    public void Reset()
    {
      PXCMSmoother_Smoother2D_Reset(instance);
    }
  }
  
  public static class Smoother3D
    extends PXCMBase
  {
    public static final int CUID = 55399763;
    
    Smoother3D(long handle, boolean delete)
    {
      super(handle, delete);
    }
    
    public void Reset()
    {
      // Each wrapper calls only the reset entry point that matches its own dimension.
      PXCMSmoother_Smoother3D_Reset(instance);
    }
    
    public PXCMPoint3DF32 SmoothValue(PXCMPoint3DF32 value)
    {
      // Same pattern as Smoother2D: each call returns a new PXCMPoint3DF32.
      PXCMPoint3DF32 smoothed = new PXCMPoint3DF32();
      PXCMSmoother_SmoothValue(instance, value, smoothed);
      return smoothed;
    }
  }
  
  private static native void PXCMSmoother_Smoother1D_Reset(long handle);
  
  private static native void PXCMSmoother_Smoother2D_Reset(long handle);
  
  private static native void PXCMSmoother_Smoother3D_Reset(long handle);
}
