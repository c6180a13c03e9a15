/*
 * Mutable 2D integer point; a new one starts at the origin.
 */
package intel.rssdk;

public class PXCMPointI32
{
    public int x;
    public int y;
}
