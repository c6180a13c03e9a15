import intel.rssdk.*;

/**
 * Smooths the numbers given on the command line with a 1D weighted smoother.
 */
public class Example
{
    public static void main(String[] args)
    {
        try (PXCMSession session = PXCMSession.CreateInstance();
             PXCMSmoother smoother = (PXCMSmoother)session.CreateImpl(PXCMSmoother.CUID);
             PXCMSmoother.Smoother1D weighted = smoother.Create1DWeighted(3)) {
            for (String arg : args) {
                float value = Float.parseFloat(arg);
                System.out.println(arg + " -> " + weighted.SmoothValue(value));
            }
        }
    }
}
