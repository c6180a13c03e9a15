/*
 * Tests two modules obtained from one session's CreateImpl: a 3D scanner and a segmenter. The scan
 * test changes the configuration, checks that it round-trips, feeds preview frames until scanning
 * begins, then writes a mesh as OBJ, PLY and STL and inspects the text. The segmentation test
 * checks that a subscribed handler gets one alert per frame.
 */
package intel.rssdk.test;

import static org.junit.jupiter.api.Assertions.*;

import intel.rssdk.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScanTest
{
    private static final pxcmStatus OK = pxcmStatus.PXCM_STATUS_NO_ERROR;
    /**
     * JUnit creates a new test-class instance for each test method, so each test gets its own
     * session.
     */
    private final PXCMSession session = PXCMSession.CreateInstance();

    @Test
    void scansAfterEnoughFramesAndReconstructsToAFile(@TempDir Path dir) throws Exception
    {
        PXCM3DScan scan = (PXCM3DScan)session.CreateImpl(PXCM3DScan.CUID);
        PXCM3DScan.Configuration config = scan.QueryConfiguration();
        // The default is two frames; the test sets three so that the loop below can show the new
        // value took effect.
        assertEquals(2, config.min_frames_before_scan_start);
        assertNotNull(config.scanningVolumeBoundingBox[1]);
        config.min_frames_before_scan_start = 3;
        config.mode = PXCM3DScan.ScanningMode.FACE;
        config.scanningVolumeBoundingBox[0].x = -0.2F;
        config.scanningVolumeBoundingBox[0].y = -0.3F;
        config.scanningVolumeBoundingBox[0].z = 0.4F;
        config.scanningVolumeBoundingBox[1].x = 0.2F;
        config.scanningVolumeBoundingBox[1].y = 0.3F;
        config.scanningVolumeBoundingBox[1].z = 0.9F;
        config.textureResolution = new PXCMSizeI32(512, 256);
        config.targetTriangles = 100;
        // A preview frame is taken before SetConfiguration, yet the loop below still expects
        // scanning to start only on its third frame.
        scan.AcquirePreviewImage().close();
        assertEquals(OK, scan.SetConfiguration(config));
        PXCM3DScan.Configuration kept = scan.QueryConfiguration();
        assertEquals(3, kept.min_frames_before_scan_start);
        assertEquals(PXCM3DScan.ScanningMode.FACE, kept.mode);
        assertEquals(0.9F, kept.scanningVolumeBoundingBox[1].z);
        assertEquals(256, kept.textureResolution.height);
        assertEquals(100, kept.targetTriangles);

        Path obj = dir.resolve("head." + PXCM3DScan.FileFormatToString(PXCM3DScan.FileFormat.OBJ));
        // No frames have been fed since configuring, so reconstruction reports that no data is
        // available.
        assertEquals(pxcmStatus.PXCM_STATUS_DATA_UNAVAILABLE, scan.Reconstruct(PXCM3DScan.FileFormat.OBJ, obj.toString()));
        for (int frame = 1; frame <= 3; frame++) {
            try (PXCMImage preview = scan.AcquirePreviewImage()) {
                assertNotNull(preview);
            }
            // This is false on frames 1 and 2 and true on frame 3, matching
            // min_frames_before_scan_start = 3.
            assertEquals(frame == 3, scan.IsScanning());
        }
        assertEquals(OK, scan.Reconstruct(PXCM3DScan.FileFormat.OBJ, obj.toString()));
        List<String> lines = Files.readAllLines(obj);
        // The vertices are the box's minimum corner (-0.2,-0.3,0.4) and the three corners reached
        // by moving it to the maximum along x, y or z alone; with four faces this forms a
        // tetrahedron.
        assertEquals(List.of("v -0.2 -0.3 0.4", "v 0.2 -0.3 0.4", "v -0.2 0.3 0.4", "v -0.2 -0.3 0.9"),
            lines.stream().filter(l -> l.startsWith("v ")).toList());
        assertEquals(4, lines.stream().filter(l -> l.startsWith("f ")).count());
        Path ply = dir.resolve("head.ply"), stl = dir.resolve("head.stl");
        assertEquals(OK, scan.Reconstruct(PXCM3DScan.FileFormat.PLY, ply.toString()));
        assertTrue(Files.readString(ply).startsWith("ply\nformat ascii"));
        assertEquals(OK, scan.Reconstruct(PXCM3DScan.FileFormat.STL, stl.toString()));
        List<String> normals = Files.readAllLines(stl).stream().filter(l -> l.startsWith("facet normal ")).toList();
        assertEquals(4, normals.size());
        for (String normal : normals) {
            double length = 0;
            // substring(13) drops the "facet normal " prefix, and squared components that sum to 1
            // within 1e-6 show the normal has unit length.
            for (String n : normal.substring(13).split(" ")) length += Double.parseDouble(n) * Double.parseDouble(n);
            assertEquals(1, length, 1e-6);
        }
        // Writing into a directory that does not exist returns the write-failure status.
        assertEquals(pxcmStatus.PXCM_STATUS_FILE_WRITE_FAILED,
            scan.Reconstruct(PXCM3DScan.FileFormat.STL, dir.resolve("missing/head.stl").toString()));
    }

    @Test
    void segmentationAlertsASubscribedHandlerEachFrame()
    {
        PXCM3DSeg seg = (PXCM3DSeg)session.CreateImpl(PXCM3DSeg.CUID);
        List<String> alerts = new ArrayList<>();
        // This frame is taken before Subscribe, so it raises no alert, and only the three loop
        // frames are counted.
        seg.AcquireSegmentedImage().close();
        seg.Subscribe(data -> alerts.add(data.label + "/" + data.timeStamp));
        for (int i = 0; i < 3; i++) {
            try (PXCMImage image = seg.AcquireSegmentedImage()) {
                assertEquals(PXCMImage.CUID, image.GetCUID());
            }
        }
        assertEquals(3, alerts.size());
        assertTrue(alerts.get(0).startsWith("ALERT_USER_TOO_CLOSE/"));
        assertTrue(alerts.get(1).startsWith("ALERT_USER_TOO_FAR/"));
        assertTrue(alerts.get(2).startsWith("ALERT_USER_IN_RANGE/"));
        // Alerts from consecutive frames carry different timestamps.
        assertNotEquals(alerts.get(0).split("/")[1], alerts.get(1).split("/")[1]);
    }
}
