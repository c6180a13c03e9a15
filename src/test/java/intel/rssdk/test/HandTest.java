/*
 * Tests the hand data that a module's CreateOutput returns. There are no hands before the first
 * Update, and each Update advances one frame. A frame fires alerts and gestures and fills hands
 * with joints, fingers, extremities, contours and a segmentation image. Queries by index, by id
 * and by access order are checked, along with the rule that failed queries leave their output
 * arguments untouched.
 */
package intel.rssdk.test;

import static org.junit.jupiter.api.Assertions.*;

import intel.rssdk.*;
import intel.rssdk.PXCMHandData.*;
import org.junit.jupiter.api.Test;

class HandTest
{
    private static final pxcmStatus OK = pxcmStatus.PXCM_STATUS_NO_ERROR;
    private final PXCMSession session = PXCMSession.CreateInstance();
    private final PXCMHandModule module = (PXCMHandModule)session.CreateImpl(PXCMHandModule.CUID);

    /**
     * Frame 1 detects a hand and starts its wave. Frame 2 has two hands, calibrates the first one,
     * and carries the wave on.
     */
    @Test
    void tracksHandsFrameByFrame()
    {
        PXCMHandData data = module.CreateOutput();
        IHand hand = new IHand();
        assertEquals(0, data.QueryNumberOfHands());
        // With no Update yet there is no data at all, reported as DATA_UNAVAILABLE rather than
        // ITEM_UNAVAILABLE.
        assertEquals(pxcmStatus.PXCM_STATUS_DATA_UNAVAILABLE, data.QueryHandData(AccessOrderType.ACCESS_ORDER_BY_ID, 0, hand));

        assertEquals(OK, data.Update());
        AlertData alert = new AlertData();
        assertTrue(data.IsAlertFired(AlertType.ALERT_HAND_DETECTED, alert));
        // This id is kept; later checks show it belongs to the right hand.
        int rightId = alert.handId;
        assertEquals(1, alert.frameNumber);
        // Two alerts fire in frame 1, and the detection read above is one of them.
        assertEquals(2, data.QueryFiredAlertsNumber());
        GestureData gesture = new GestureData();
        assertTrue(data.IsGestureFiredByHand("wave", rightId, gesture));
        assertEquals(GestureStateType.GESTURE_STATE_START, gesture.state);

        assertEquals(OK, data.Update());
        // The second hand appears in frame 2.
        assertEquals(2, data.QueryNumberOfHands());
        assertTrue(data.IsAlertFiredByHand(AlertType.ALERT_HAND_CALIBRATED, rightId, alert));
        // Fired gesture 0 of frame 2 is now in progress.
        assertEquals(OK, data.QueryFiredGestureData(0, gesture));
        assertEquals(GestureStateType.GESTURE_STATE_IN_PROGRESS, gesture.state);
        assertEquals(OK, data.QueryHandDataById(rightId, hand));
        assertEquals(BodySideType.BODY_SIDE_RIGHT, hand.QueryBodySide());
        assertTrue(hand.IsCalibrated() && hand.HasTrackedJoints());

        JointData wrist = new JointData(), tip = new JointData();
        assertEquals(OK, hand.QueryTrackedJoint(JointType.JOINT_WRIST, wrist));
        assertEquals(OK, hand.QueryTrackedJoint(JointType.JOINT_INDEX_TIP, tip));
        // The wrist and the index tip sit at different heights, and the tip has a nonzero x speed.
        assertNotEquals(wrist.positionWorld.y, tip.positionWorld.y);
        assertNotEquals(0, tip.speed.x);
        FingerData thumb = new FingerData(), pinky = new FingerData();
        hand.QueryFingerData(FingerType.FINGER_THUMB, thumb);
        hand.QueryFingerData(FingerType.FINGER_PINKY, pinky);
        assertNotEquals(thumb.foldedness, pinky.foldedness);
        PXCMRectI32 box = hand.QueryBoundingBoxImage();
        ExtremityData left = new ExtremityData();
        assertEquals(OK, hand.QueryExtremityPoint(ExtremityType.EXTREMITY_LEFTMOST, left));
        // The leftmost extremity lies on the bounding box's left edge.
        assertEquals(box.x, left.pointImage.x, 1e-6);

        assertEquals(2, hand.QueryNumberOfContours());
        // IContour is an inner class of PXCMHandData, so it is made through the data object with
        // data.new.
        IContour outer = data.new IContour();
        assertEquals(OK, hand.QueryContour(0, outer));
        assertTrue(outer.IsOuter());
        // QuerySize(0) sizes the array that QueryPoints fills; points[1] lies on the box's right
        // edge, x + w.
        PXCMPointI32[] points = new PXCMPointI32[outer.QuerySize(0)];
        assertEquals(OK, outer.QueryPoints(points));
        assertEquals(box.x + box.w, points[1].x);

        // Starts with handle 0; after QuerySegmentationImage it answers QueryInstance for its own
        // CUID.
        PXCMImage image = new PXCMImage(0, true);
        assertEquals(OK, hand.QuerySegmentationImage(image));
        assertNotNull(image.QueryInstance(PXCMImage.CUID));
        image.close();
        data.close();
    }

    /**
     * After one Update there is one hand. An index past it, an unknown id, a missing left hand and
     * contour 2 all fail with ITEM_UNAVAILABLE and leave the passed objects as they were.
     */
    @Test
    void failedQueriesLeaveTheirArgumentsAsTheyWere()
    {
        PXCMHandData data = module.CreateOutput();
        data.Update();
        IHand hand = new IHand();
        assertEquals(OK, data.QueryHandData(AccessOrderType.ACCESS_ORDER_BY_ID, 0, hand));
        int id = hand.QueryUniqueId();
        // Neither index 1 nor id + 1 names a hand, and hand still describes the first hand
        // afterwards.
        assertEquals(pxcmStatus.PXCM_STATUS_ITEM_UNAVAILABLE, data.QueryHandData(AccessOrderType.ACCESS_ORDER_BY_ID, 1, hand));
        assertEquals(pxcmStatus.PXCM_STATUS_ITEM_UNAVAILABLE, data.QueryHandDataById(id + 1, hand));
        assertEquals(id, hand.QueryUniqueId());

        int[] value = { -1 };
        // The only hand is not a left hand, so value keeps -1.
        assertEquals(pxcmStatus.PXCM_STATUS_ITEM_UNAVAILABLE, data.QueryHandId(AccessOrderType.ACCESS_ORDER_LEFT_HANDS, 0, value));
        assertEquals(-1, value[0]);

        IContour inner = data.new IContour();
        assertEquals(OK, hand.QueryContour(1, inner));
        // Contour 2 is past the end; inner keeps contour 1, an inner contour of 3 points.
        assertEquals(pxcmStatus.PXCM_STATUS_ITEM_UNAVAILABLE, hand.QueryContour(2, inner));
        assertFalse(inner.IsOuter());
        assertEquals(3, inner.QuerySize(0));
    }

    /**
     * After two frames there are two hands. BY_TIME lists them in the reverse of id order, and
     * FIXED lists them in id order.
     */
    @Test
    void accessOrdersSortTheHands()
    {
        PXCMHandData data = module.CreateOutput();
        data.Update();
        data.Update();
        int[] byId = ids(data, AccessOrderType.ACCESS_ORDER_BY_ID), byTime = ids(data, AccessOrderType.ACCESS_ORDER_BY_TIME);
        assertTrue(byId[0] < byId[1]);
        assertArrayEquals(new int[] { byId[1], byId[0] }, byTime);
        assertArrayEquals(byId, ids(data, AccessOrderType.ACCESS_ORDER_FIXED));

        int[] nearToFar = ids(data, AccessOrderType.ACCESS_ORDER_NEAR_TO_FAR);
        IHand near = new IHand(), far = new IHand();
        data.QueryHandDataById(nearToFar[0], near);
        data.QueryHandDataById(nearToFar[1], far);
        // NEAR_TO_FAR puts the hand with the smaller world z first.
        assertTrue(near.QueryMassCenterWorld().z < far.QueryMassCenterWorld().z);

        IHand left = new IHand();
        // LEFT_HANDS indexes only left hands; RIGHT_HANDS holds a single hand, so index 1 fails.
        assertEquals(OK, data.QueryHandData(AccessOrderType.ACCESS_ORDER_LEFT_HANDS, 0, left));
        assertEquals(BodySideType.BODY_SIDE_LEFT, left.QueryBodySide());
        assertEquals(pxcmStatus.PXCM_STATUS_ITEM_UNAVAILABLE, data.QueryHandData(AccessOrderType.ACCESS_ORDER_RIGHT_HANDS, 1, left));
    }

    /**
     * Collects the ids at positions 0 and 1 in the given order, and fails the test if either
     * position has no hand.
     */
    private static int[] ids(PXCMHandData data, AccessOrderType order)
    {
        int[] ids = new int[2], value = new int[1];
        for (int i = 0; i < 2; i++) {
            assertEquals(OK, data.QueryHandId(order, i, value));
            ids[i] = value[0];
        }
        return ids;
    }
}
