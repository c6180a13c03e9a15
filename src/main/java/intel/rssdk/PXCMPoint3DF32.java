/*
 * Mutable 3D float point; a new one starts at the origin.
 */
package intel.rssdk;

public class PXCMPoint3DF32
{
    public float x;
    public float y;
    public float z;
}
