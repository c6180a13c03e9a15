/*
 * Mutable 2D float point; a new one starts at the origin.
 */
package intel.rssdk;

public class PXCMPointF32
{
    public float x;
    public float y;
}
