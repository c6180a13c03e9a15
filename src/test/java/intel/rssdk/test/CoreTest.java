/*
 * Tests the core object model: CreateImpl returning the exact wrapper class for each CUID, casts
 * between interfaces, reference counting shared by two wrappers, sync points, and the numbers the
 * smoothers produce. Each test runs on the session of its own test instance.
 */
package intel.rssdk.test;

import static org.junit.jupiter.api.Assertions.*;

import intel.rssdk.*;
import org.junit.jupiter.api.Test;

class CoreTest
{
    private final PXCMSession session = PXCMSession.CreateInstance();

    /**
     * For each class with a CUID field, CreateImpl must return exactly that class, report the same
     * CUID, and cast both to itself and to PXCMBase. Unknown CUIDs and PXCMBase's own CUID give
     * null.
     */
    @Test
    void sessionCreatesAndCastsEveryObjectKind()
    {
        Class<?>[] classes = { PXCMSpeechRecognition.class, PXCMCapture.class, PXCMCapture.Device.class,
            PXCMContourExtractor.class, PXCMBlobExtractor.class, PXCMAudioSource.class, PXCMCaptureManager.class,
            PXCMSenseManager.class, PXCMDataSmoothing.Smoother1D.class, PXCMSmoother.Smoother1D.class,
            PXCMDataSmoothing.Smoother2D.class, PXCMSmoother.Smoother2D.class, PXCMDataSmoothing.Smoother3D.class,
            PXCMSmoother.Smoother3D.class, PXCMSession.class, PXCMImage.class, PXCM3DScan.class, PXCM3DSeg.class,
            PXCMAudio.class, PXCMFaceModule.class, PXCMPowerState.class, PXCMProjection.class, PXCMHandModule.class,
            PXCMDataSmoothing.class, PXCMSmoother.class, PXCMSyncPoint.class, PXCMTracker.class, PXCMAddRef.class,
            PXCMSpeechSynthesis.class, PXCMMetadata.class, PXCMVideoModule.class };
        for (Class<?> c : classes) {
            int cuid;
            // CUID is read by reflection from a public static field, with a null receiver; a class
            // without that field fails the test.
            try { cuid = c.getField("CUID").getInt(null); } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
            // try-with-resources closes each wrapper, giving back the reference that CreateImpl
            // handed over.
            try (PXCMBase impl = session.CreateImpl(cuid)) {
                assertSame(c, impl.getClass());
                assertEquals(cuid, impl.GetCUID());
                PXCMBase self = impl.DynamicCastG(cuid);
                assertSame(c, self.getClass());
                // Every object answers QueryInstance for PXCMBase's CUID.
                assertNotNull(impl.QueryInstance(PXCMBase.CUID));
            }
        }
        assertNull(session.CreateImpl(12345));
        // PXCMBase's own CUID cannot be created, even though every object can be queried as it.
        assertNull(session.CreateImpl(PXCMBase.CUID));
        try (PXCMBase audio = session.CreateImpl(PXCMAudio.CUID)) {
            // QueryInstance gives null for an interface that the object lacks.
            assertNull(audio.QueryInstance(PXCMImage.CUID));
        }
    }

    /**
     * Two wrappers share one native object; AddRef reads the count, and each close gives back at
     * most one reference.
     */
    @Test
    void addRefCountsOnBothSidesAndCloseReleasesEachReference()
    {
        PXCMAudio audio = (PXCMAudio)session.CreateImpl(PXCMAudio.CUID);
        audio.SetTimeStamp(42);
        // A second wrapper of the same object, holding the reference that AddRef adds.
        PXCMAudio second = audio.DynamicCastG(PXCMAudio.CUID);
        PXCMAddRef counter = second.DynamicCastG(PXCMAddRef.CUID);
        assertEquals(2, counter.AddRef());
        // Releases the reference that CreateImpl handed over; the object lives on.
        audio.close();
        assertEquals(42, audio.QueryTimeStamp());
        // audio.close took one reference away and this AddRef adds one back, so the count reads 2
        // again.
        assertEquals(2, counter.AddRef());
        second.close();
        second.close();
        // The count is spent: these closes only clear the handles, so no call reaches the object.
        second.close();
        audio.close();
        // A cleared wrapper yields 0 here, not the 42 set earlier.
        assertEquals(0, second.QueryTimeStamp());
        assertEquals(0, audio.QueryTimeStamp());
    }

    /**
     * SynchronizeEx writes the index of the first point in its list only when it succeeds; a reset
     * entry makes it fail with HANDLE_INVALID.
     */
    @Test
    void syncPointsSignalAndReportTheFirstIndexOnlyOnSuccess()
    {
        PXCMSyncPoint a = (PXCMSyncPoint)session.CreateImpl(PXCMSyncPoint.CUID);
        PXCMSyncPoint b = (PXCMSyncPoint)session.CreateImpl(PXCMSyncPoint.CUID);
        assertEquals(pxcmStatus.PXCM_STATUS_NO_ERROR, a.Synchronize());
        int[] index = { -1 };
        assertEquals(pxcmStatus.PXCM_STATUS_NO_ERROR, a.SynchronizeEx(2, new PXCMSyncPoint[] { a, b }, index));
        // Index 0 names a, the first point in the list.
        assertEquals(0, index[0]);

        PXCMSyncPoint[] empty = new PXCMSyncPoint[2];
        // ResetArray fills the slots with wrappers that hold no object rather than with nulls, so
        // calls on them report HANDLE_INVALID.
        PXCMSyncPoint.ResetArray(empty);
        assertEquals(pxcmStatus.PXCM_STATUS_HANDLE_INVALID, empty[0].Synchronize());
        index[0] = -1;
        assertEquals(pxcmStatus.PXCM_STATUS_HANDLE_INVALID, a.SynchronizeEx(2, new PXCMSyncPoint[] { a, empty[1] }, index));
        // On failure the index keeps its earlier -1.
        assertEquals(-1, index[0]);
        a.Release();
        b.Release();
    }

    @Test
    void smoothersFollowTheirRules()
    {
        PXCMSmoother smoother = (PXCMSmoother)session.CreateImpl(PXCMSmoother.CUID);
        // Weights {3, 1} weigh the newest value 3 and the one before it 1. The first value, 4,
        // comes back alone; then (3*8 + 1*4) / 4 = 7, then (3*10 + 1*8) / 4 = 9.5.
        PXCMSmoother.Smoother1D weighted = smoother.Create1DWeighted(new float[] { 3, 1 });
        assertEquals(4, weighted.SmoothValue(4), 1e-6);
        assertEquals(7, weighted.SmoothValue(8), 1e-6);
        assertEquals(9.5, weighted.SmoothValue(10), 1e-6);
        weighted.Reset();
        // Reset forgets the history, so 20 comes back unchanged.
        assertEquals(20, weighted.SmoothValue(20), 1e-6);
        // A null weight array yields no smoother.
        assertNull(smoother.Create1DWeighted((float[])null));

        PXCMSmoother.Smoother1D quadratic = smoother.Create1DQuadratic(0.75F);
        assertEquals(0, quadratic.SmoothValue(0), 1e-6);
        // With 0.75, the jump from 0 to 10 moves only a quarter of the way on the first step.
        assertEquals(2.5, quadratic.SmoothValue(10), 1e-6);

        // A move to (0.6, 0.6) from (0, 0), about 0.85 away, leaves x at 0; the jump to (4, 2)
        // gives (2, 1), half the way.
        PXCMSmoother.Smoother2D stabilizer = smoother.Create2DStabilizer(0.5F, 1);
        stabilizer.SmoothValue(point2(0, 0));
        PXCMPointF32 still = stabilizer.SmoothValue(point2(0.6F, 0.6F));
        assertEquals(0, still.x, 1e-6);
        PXCMPointF32 moved = stabilizer.SmoothValue(point2(4, 2));
        assertEquals(2, moved.x, 1e-6);
        assertEquals(1, moved.y, 1e-6);

        PXCMSmoother.Smoother3D spring = smoother.Create3DSpring();
        PXCMPoint3DF32 p = new PXCMPoint3DF32();
        spring.SmoothValue(p);
        p.z = 8;
        // The spring goes halfway at first, 0 to 8 giving 4; after Reset, 8 comes back unchanged.
        assertEquals(4, spring.SmoothValue(p).z, 1e-6);
        spring.Reset();
        assertEquals(8, spring.SmoothValue(p).z, 1e-6);
    }

    private static PXCMPointF32 point2(float x, float y)
    {
        PXCMPointF32 p = new PXCMPointF32();
        p.x = x;
        p.y = y;
        return p;
    }
}
