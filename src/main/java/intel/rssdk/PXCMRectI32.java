/*
 * Integer rectangle; HandTest reads x as its left edge and x + w as its right.
 */
package intel.rssdk;

public class PXCMRectI32
{
    public int x;
    public int y;
    public int w;
    public int h;
}
