/*
 * Wraps native synchronization points that callers wait on, either one at a time with Synchronize
 * or as a group with SynchronizeEx. SynchronizeEx copies each point's handle into an array for the
 * native call and reports the returned index. Overloads that take no timeout pass TIMEOUT_INFINITE
 * (-1).
 */
package intel.rssdk;

public class PXCMSyncPoint
  extends PXCMBase
{
  public static final int CUID = 1347635283;
  public static final int TIMEOUT_INFINITE = -1;
  public static final int SYNCEX_LIMIT = 64;
  
  public PXCMSyncPoint()
  {
    super(0L, true);
  }
  
  public PXCMSyncPoint(long handle, boolean delete)
  {
    super(handle, delete);
  }
  
  private static native pxcmStatus PXCMSyncPoint_Synchronize(long handle, int timeout);
  
  private static native pxcmStatus PXCMSyncPoint_SynchronizeEx(long handle, int count, long[] handles, PXCMBoxedData index, int timeout);
  
  private static native void PXCMSyncPoint_Release(long handle);
  
  public pxcmStatus Synchronize(int timeout)
  {
    return PXCMSyncPoint_Synchronize(instance, timeout);
  }
  
  public pxcmStatus Synchronize()
  {
    return Synchronize(TIMEOUT_INFINITE);
  }
  
  public pxcmStatus SynchronizeEx(int count, PXCMSyncPoint[] points, int[] index, int timeout)
  {
    PXCMBoxedData data = new PXCMBoxedData();
    // points must hold at least count non-null entries; a count of 0 sends an empty handle array.
    long[] handles = new long[count];
    for (int i = 0; i < count; i++) {
      handles[i] = points[i].instance;
    }
    pxcmStatus status = PXCMSyncPoint_SynchronizeEx(instance, count, handles, data, timeout);
    // index[0] is written only when index is non-null and the status is at or after
    // PXCM_STATUS_NO_ERROR in pxcmStatus declaration order.
    if (status.compareTo(pxcmStatus.PXCM_STATUS_NO_ERROR) >= 0 && index != null) {
      index[0] = data.intValue;
    }
    return status;
  }
  
  public pxcmStatus SynchronizeEx(int count, PXCMSyncPoint[] points, int[] index)
  {
    return SynchronizeEx(count, points, index, TIMEOUT_INFINITE);
  }
  
  public pxcmStatus SynchronizeEx(int count, PXCMSyncPoint[] points)
  {
    return SynchronizeEx(count, points, null);
  }
  
  public static void ResetArray(PXCMSyncPoint[] points, int start, int count)
  {
    // Walks slots start through start+count-1: existing points are closed in place and stay in the
    // array, while null slots get a new zero-handle PXCMSyncPoint.
    for (int i = start; i < start + count; i++) {
      if (points[i] != null) {
        points[i].close();
      } else {
        points[i] = new PXCMSyncPoint();
      }
    }
  }
  
  public static void ResetArray(PXCMSyncPoint[] points)
  {
    ResetArray(points, 0, points.length);
  }
  
  public void Release()
  {
    // Release is another name for PXCMBase's close.
    super.close();
  }
}
