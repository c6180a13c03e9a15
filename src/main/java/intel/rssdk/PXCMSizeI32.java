/*
 * Integer width and height, set together by the only constructor.
 */
package intel.rssdk;

public class PXCMSizeI32
{
    public int width;
    public int height;

    public PXCMSizeI32(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
