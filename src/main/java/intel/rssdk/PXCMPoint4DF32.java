/*
 * Mutable four-float value; a new one has every component zero.
 */
package intel.rssdk;

public class PXCMPoint4DF32
{
    public float x;
    public float y;
    public float z;
    public float w;
}
