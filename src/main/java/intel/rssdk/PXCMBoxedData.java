package intel.rssdk;

/**
 * A value that a native call hands back through an argument.
 */
public class PXCMBoxedData
{
    public int intValue;
    public long longValue;
}
