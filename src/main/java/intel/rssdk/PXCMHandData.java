/*
 * Wraps a native hand-tracking data object behind Java methods that each forward the inherited
 * instance handle to a static or instance native function. Frame-level queries on the outer class
 * report fired alerts, fired gestures and the hands present. Per-hand queries go through IHand,
 * whose handle stays 0 until QueryHandData or QueryHandDataById copies one in. Contours are
 * reached from a hand the same way, through QueryContour into an IContour. Results come back in
 * one of three ways: a plain return value, a fresh Java object, or a caller-supplied object or
 * array that receives the output after a status check.
 */
package intel.rssdk;

/**
 * Every frame-level method passes the handle held by PXCMBase as its first native argument, so
 * this object holds no tracking state of its own.
 */
public class PXCMHandData extends PXCMBase {

    public static enum BodySideType {
        BODY_SIDE_UNKNOWN,
        BODY_SIDE_LEFT,
        BODY_SIDE_RIGHT
    }

    public static final int CUID = 1413759304;

    /**
     * The three counts match the enums below: FingerType has 5 constants, ExtremityType has 6, and
     * JointType has 22.
     */
    public static final int NUMBER_OF_FINGERS = 5;
    public static final int NUMBER_OF_EXTREMITIES = 6;
    public static final int NUMBER_OF_JOINTS = 22;
    public static final int RESERVED_NUMBER_OF_JOINTS = 32;
    public static final int MAX_NAME_SIZE = 64;
    public static final int MAX_PATH_NAME = 256;

    public static enum AccessOrderType {
        ACCESS_ORDER_BY_ID,
        ACCESS_ORDER_BY_TIME,
        ACCESS_ORDER_NEAR_TO_FAR,
        ACCESS_ORDER_LEFT_HANDS,
        ACCESS_ORDER_RIGHT_HANDS,
        ACCESS_ORDER_FIXED
    }

    public static enum AlertType {
        ALERT_HAND_DETECTED,
        ALERT_HAND_NOT_DETECTED,

        ALERT_HAND_TRACKED,
        ALERT_HAND_NOT_TRACKED,

        ALERT_HAND_CALIBRATED,
        ALERT_HAND_NOT_CALIBRATED,

        ALERT_HAND_OUT_OF_BORDERS,
        ALERT_HAND_INSIDE_BORDERS,

        ALERT_HAND_OUT_OF_LEFT_BORDER,
        ALERT_HAND_OUT_OF_RIGHT_BORDER,
        ALERT_HAND_OUT_OF_TOP_BORDER,
        ALERT_HAND_OUT_OF_BOTTOM_BORDER,

        ALERT_HAND_TOO_FAR,
        ALERT_HAND_TOO_CLOSE,

        ALERT_HAND_LOW_CONFIDENCE
    }

    /**
     * Destination record handed to the alert queries; the Java side only constructs it and reads
     * its public fields after a call.
     */
    public static class AlertData {
        public AlertData(){};
        public AlertType label;
        public int handId;
        public long timeStamp;
        public int frameNumber;
    }

    public static enum ExtremityType {
        EXTREMITY_CLOSEST,
        EXTREMITY_LEFTMOST,
        EXTREMITY_RIGHTMOST,
        EXTREMITY_TOPMOST,
        EXTREMITY_BOTTOMMOST,
        EXTREMITY_CENTER
    }

    public static class ExtremityData {
        public ExtremityData(){};
        public PXCMPoint3DF32 pointWorld = new PXCMPoint3DF32();
        public PXCMPoint3DF32 pointImage = new PXCMPoint3DF32();
    }

    public static enum FingerType {
        FINGER_THUMB,
        FINGER_INDEX,
        FINGER_MIDDLE,
        FINGER_RING,
        FINGER_PINKY,
    }

    public static class FingerData {
        public FingerData(){};
        public int foldedness = 0;
        public float radius = 0;
    }

    public static enum JointSpeedType {
        JOINT_SPEED_AVERAGE,
        JOINT_SPEED_ABSOLUTE
    }

    /**
     * Joint ordinals follow a fixed layout: wrist 0, center 1, then four joints per finger in
     * FingerType order. For finger ordinal f the base is 2+4f and the tip is 5+4f, so FINGER_INDEX
     * (f=1) gives JOINT_INDEX_BASE at 6 and JOINT_INDEX_TIP at 9.
     */
    public static enum JointType {
        JOINT_WRIST,
        JOINT_CENTER,

        JOINT_THUMB_BASE,
        JOINT_THUMB_JT1,
        JOINT_THUMB_JT2,
        JOINT_THUMB_TIP,

        JOINT_INDEX_BASE,
        JOINT_INDEX_JT1,
        JOINT_INDEX_JT2,
        JOINT_INDEX_TIP,

        JOINT_MIDDLE_BASE,
        JOINT_MIDDLE_JT1,
        JOINT_MIDDLE_JT2,
        JOINT_MIDDLE_TIP,

        JOINT_RING_BASE,
        JOINT_RING_JT1,
        JOINT_RING_JT2,
        JOINT_RING_TIP,

        JOINT_PINKY_BASE,
        JOINT_PINKY_JT1,
        JOINT_PINKY_JT2,
        JOINT_PINKY_TIP
    }

    /**
     * Passed to QueryTrackedJoint or QueryNormalizedJoint as the output target; each point field
     * is preallocated so the objects exist before the native call receives them.
     */
    public static class JointData {
            public JointData(){};
            public int confidence = 0;
            public PXCMPoint3DF32 positionWorld = new PXCMPoint3DF32();
            public PXCMPoint3DF32 positionImage = new PXCMPoint3DF32();
            public PXCMPoint4DF32 localRotation = new PXCMPoint4DF32();
            public PXCMPoint4DF32 globalOrientation = new PXCMPoint4DF32();
            public PXCMPoint3DF32 speed = new PXCMPoint3DF32();
    }

    /**
     * Lightweight view of one hand, holding only a native handle. A new IHand is meant to be
     * passed to QueryHandData or QueryHandDataById, which overwrite that handle; it is never
     * released here.
     */
    public static class IHand {
        IHand(long instance) {
            this.instance = instance;
        }
        public IHand() {
            this.instance = 0L;
        }
        /**
         * Written directly by the enclosing class's hand queries, which nested-class private
         * access allows; 0 means no hand has been attached yet.
         */
        private long instance;
        public int QueryUniqueId() { return PXCMHandData_IHand_QueryUniqueId(instance); }
        private static native int PXCMHandData_IHand_QueryUniqueId(long instance);
        public int QueryUserId() { return PXCMHandData_IHand_QueryUserId(instance); }
        private static native int PXCMHandData_IHand_QueryUserId(long instance);
        public long QueryTimeStamp() { return PXCMHandData_IHand_QueryTimeStamp(instance); }
        private static native long PXCMHandData_IHand_QueryTimeStamp(long instance);
        public boolean IsCalibrated() { return PXCMHandData_IHand_IsCalibrated(instance); }
        private static native boolean PXCMHandData_IHand_IsCalibrated(long instance);
        public BodySideType QueryBodySide() { return PXCMHandData_IHand_QueryBodySide(instance); }
        private static native BodySideType PXCMHandData_IHand_QueryBodySide(long instance);
        /**
         * Allocates a new rectangle on each call and passes it as the native destination, so
         * callers never share the returned object.
         */
        public PXCMRectI32 QueryBoundingBoxImage() {
            PXCMRectI32 rect = new PXCMRectI32();
            PXCMHandData_IHand_QueryBoundingBoxImage(instance, rect);
            return rect;
        }
        private static native void PXCMHandData_IHand_QueryBoundingBoxImage(long instance, PXCMRectI32 rect);
        public PXCMPointF32 QueryMassCenterImage() {
            PXCMPointF32 point = new PXCMPointF32();
            PXCMHandData_IHand_QueryMassCenterImage(instance, point);
            return point;
        }
        private static native void PXCMHandData_IHand_QueryMassCenterImage(long instance, PXCMPointF32 point);
        public PXCMPoint3DF32 QueryMassCenterWorld() {
            PXCMPoint3DF32 point = new PXCMPoint3DF32();
            PXCMHandData_IHand_QueryMassCenterWorld(instance, point);
            return  point;
        }
        private static native void PXCMHandData_IHand_QueryMassCenterWorld(long instance, PXCMPoint3DF32 point);
        public PXCMPoint4DF32 QueryPalmOrientation() {
            PXCMPoint4DF32 orientation = new PXCMPoint4DF32();
            PXCMHandData_IHand_QueryPalmOrientation(instance, orientation);
            return orientation;
        }
        private static native void PXCMHandData_IHand_QueryPalmOrientation(long instance, PXCMPoint4DF32 orientation);

        public int QueryOpenness() {
            return PXCMHandData_IHand_QueryOpenness(instance);
        }
        private static native int PXCMHandData_IHand_QueryOpenness(long instance);
        public float QueryPalmRadiusImage() {
            return PXCMHandData_IHand_QueryPalmRadiusImage(instance);
        }
        private static native float PXCMHandData_IHand_QueryPalmRadiusImage(long instance);
        public float QueryPalmRadiusWorld() {
            return PXCMHandData_IHand_QueryPalmRadiusWorld(instance);
        }
        private static native float PXCMHandData_IHand_QueryPalmRadiusWorld(long instance);

        /**
         * Returns a raw int rather than a TrackingStatusType, so callers compare it against the
         * enum's value fields themselves.
         */
        public int QueryTrackingStatus() {
            return PXCMHandData_IHand_QueryTrackingStatus(instance);
        }
        private static native int PXCMHandData_IHand_QueryTrackingStatus(long instance);

        /**
         * Returns a status instead of a result object; extremityData is the caller's own object,
         * passed through to the native call for output.
         */
        public pxcmStatus QueryExtremityPoint(ExtremityType extremity, ExtremityData extremityData) {
            return PXCMHandData_IHand_QueryExtremityPoint(instance, extremity, extremityData);
        }
        private static native pxcmStatus PXCMHandData_IHand_QueryExtremityPoint(long instance, ExtremityType extremity, ExtremityData extremityData);
        public pxcmStatus QueryFingerData(FingerType fingertype, FingerData fingerData) {
            return PXCMHandData_IHand_QueryFingerData(instance, fingertype, fingerData);
        }
        private static native pxcmStatus PXCMHandData_IHand_QueryFingerData(long instance, FingerType fingertype, FingerData fingerData);

        public pxcmStatus QueryTrackedJoint(JointType jointType, JointData joint) {
            return PXCMHandData_IHand_QueryTrackedJoint(instance, jointType, joint);
        }
        private static native pxcmStatus PXCMHandData_IHand_QueryTrackedJoint(long instance, JointType jointType, JointData joint);
        public pxcmStatus QueryNormalizedJoint(JointType jointType, JointData joint) {
            return PXCMHandData_IHand_QueryNormalizedJoint(instance, jointType, joint);
        }
        private static native pxcmStatus PXCMHandData_IHand_QueryNormalizedJoint(long instance, JointType jointType, JointData joint);
        /**
         * Unlike the other outputs, the image is not written field by field; on success the boxed
         * handle is passed to image.ResetInstance, so the caller's PXCMImage ends up wrapping the
         * returned native image.
         */
        public pxcmStatus QuerySegmentationImage(PXCMImage image) {
            PXCMBoxedData data = new PXCMBoxedData();
            pxcmStatus status = PXCMHandData_IHand_QuerySegmentationImage(instance, data);
            // Enum compareTo orders by declaration, so any pxcmStatus declared at or after
            // PXCM_STATUS_NO_ERROR counts as success here; otherwise the image is left as it was.
            if (status.compareTo(pxcmStatus.PXCM_STATUS_NO_ERROR) >= 0) {
                image.ResetInstance(data.longValue);
            }
            return status;
        }
        private static native pxcmStatus PXCMHandData_IHand_QuerySegmentationImage(long instance, PXCMBoxedData data);

        public boolean HasTrackedJoints() {
            return PXCMHandData_IHand_HasTrackedJoints(instance);
        }
        private static native boolean PXCMHandData_IHand_HasTrackedJoints(long instance);
        public boolean HasNormalizedJoints() {
            return PXCMHandData_IHand_HasNormalizedJoints(instance);
        }
        private static native boolean PXCMHandData_IHand_HasNormalizedJoints(long instance);
        public boolean HasSegmentationImage() {
            return PXCMHandData_IHand_HasSegmentationImage(instance);
        }
        private static native boolean PXCMHandData_IHand_HasSegmentationImage(long instance);

        /**
         * \brief Returns the number of contours
         */
        public int QueryNumberOfContours() { return PXCMHandData_IHand_QueryNumberOfContours(instance); }
        private static native int   PXCMHandData_IHand_QueryNumberOfContours(long instance);
        /**
         * \brief Retrieve the contour at the given index into the supplied contour object.
         */
        public pxcmStatus QueryContour(int index, IContour c) {
            PXCMBoxedData data = new PXCMBoxedData();
            pxcmStatus sts = PXCMHandData_IHand_QueryContour(instance, index, data);
            // This check accepts only PXCM_STATUS_NO_ERROR itself, whereas the other boxed queries
            // in this class accept any status declared at or after it. On any other status the
            // contour's existing handle stays in place.
            if (sts == pxcmStatus.PXCM_STATUS_NO_ERROR) {
                c.instance = data.longValue;
            }
            return sts;
        }
        private static native pxcmStatus   PXCMHandData_IHand_QueryContour(long instance, int index, PXCMBoxedData data);
    }

    /**
     * Declared without static, so creating one from outside needs an enclosing PXCMHandData
     * (outer.new IContour()). Its handle is 0 until IHand.QueryContour writes a contour's handle
     * into it.
     */
    public class IContour
    {
        IContour(long instance) {
            this.instance = instance;
        }
        public IContour() {
            this.instance = 0L;
        }
        private long instance;
        /**
         * The caller supplies the array that receives the points; QuerySize reports the contour's
         * size from the same handle.
         */
        public pxcmStatus QueryPoints(PXCMPointI32[] points) {
            return PXCMHandData_IContour_QueryPoints(instance, points);
        }
        private native pxcmStatus PXCMHandData_IContour_QueryPoints(long instance, PXCMPointI32[] points);
        public boolean IsOuter() { 
            return PXCMHandData_IContour_IsOuter(instance); 
        }
        /**
         * The argument is not forwarded; the size depends only on the contour handle.
         */
        public int QuerySize(int unused) {
            return PXCMHandData_IContour_QuerySize(instance);
        }
        private native int PXCMHandData_IContour_QuerySize(long instance);
        private native boolean PXCMHandData_IContour_IsOuter(long instance);
    };

    public static enum GestureStateType {
        /**
         * \brief A start of the gesture is detected.
         */
        GESTURE_STATE_START,
        /**
         * \brief The gesture is in progress.
         */
        GESTURE_STATE_IN_PROGRESS,
        /**
         * \brief The gesture is ended. The stop of the gesture is detected.
         */
        GESTURE_STATE_END
    }
    /**
     * Each nonzero value is a single bit, so several can be combined in one int such as the result
     * of QueryTrackingStatus. For example, 6 holds OUT_OF_RANGE (2) and HIGH_SPEED (4), and
     * (status & HIGH_SPEED.value) != 0 detects the latter. GOOD is 0, so it can only be tested by
     * equality, not by masking.
     */
    public static enum TrackingStatusType {
        /**
         * \brief The hand is fully tracked
         */
        TRACKING_STATUS_GOOD(0),
        /**
         * \brief Out of field of view 
         */
        TRACKING_STATUS_OUT_OF_FOV(1),
        /**
         * \brief Out of range 
         */
        TRACKING_STATUS_OUT_OF_RANGE(2),
        /**
         * \brief Hand moves with high speed 
         */
        TRACKING_STATUS_HIGH_SPEED(4),
        /**
         * \brief Hand fingers are pointing 
         */
        TRACKING_STATUS_POINTING_FINGERS(8);

        /**
         * Public and non-final, so code could reassign it; the bit tests above assume each
         * constant keeps the value set by its constructor.
         */
        public int value;

        private TrackingStatusType(int value) {
            this.value = value;
        }
    };
    public static enum TrackingModeType {
        /**
         * \brief Track complete hand joints
         */
        TRACKING_MODE_FULL_HAND,
        /**
         * \brief Track extremities only
         */
        TRACKING_MODE_EXTREMITIES
    }

    /**
     * \brief: Gesture data structure.
     */
    public static class GestureData{
        public GestureData(){};
        public long timeStamp;
        public int handId;
        public GestureStateType state;
        public int frameNumber;
        public String name = "";
    }

    /**
     * The status from the native update comes back unchanged; this method does not inspect it.
     */
    private static native pxcmStatus PXCMHandData_Update(long inst);
    public pxcmStatus Update() { return PXCMHandData_Update(instance); }

    private static native int PXCMHandData_QueryFiredAlertsNumber(long inst);
    public int QueryFiredAlertsNumber() { return PXCMHandData_QueryFiredAlertsNumber(instance); }

    private static native pxcmStatus PXCMHandData_QueryFiredAlertData(long inst, int index, AlertData data);
    /**
     * Pairs an index with the count from QueryFiredAlertsNumber; data is the caller's object
     * passed as the native destination, and the returned status says whether the lookup succeeded.
     */
    public pxcmStatus QueryFiredAlertData(int index, AlertData data) {
        return PXCMHandData_QueryFiredAlertData(instance, index, data);
    }

    /**
     * Looks up an alert by its label rather than by index, and reports a boolean instead of a
     * status. The ByHand form adds a hand id to narrow the match.
     */
    private static native boolean PXCMHandData_IsAlertFired(long inst, AlertType label, AlertData data);
    public boolean IsAlertFired(AlertType label, AlertData data) { return PXCMHandData_IsAlertFired(instance, label, data); }

    private static native boolean PXCMHandData_IsAlertFiredByHand(long inst, AlertType label, int handId, AlertData data);
    public boolean IsAlertFiredByHand(AlertType label, int handId, AlertData data) { return PXCMHandData_IsAlertFiredByHand(instance, label, handId, data); }

    private static native int PXCMHandData_QueryFiredGesturesNumber(long inst);
    public int QueryFiredGesturesNumber() { return PXCMHandData_QueryFiredGesturesNumber(instance); }

    private static native pxcmStatus PXCMHandData_QueryFiredGestureData(long inst, int index, GestureData data);
    public pxcmStatus QueryFiredGestureData(int index, GestureData data) { return PXCMHandData_QueryFiredGestureData(instance, index, data); }

    /**
     * Gestures are matched by a String name, whereas alerts use the AlertType enum.
     */
    private static native boolean PXCMHandData_IsGestureFired(long inst, String label, GestureData data);
    public boolean IsGestureFired(String label, GestureData data) { return PXCMHandData_IsGestureFired(instance, label, data); }
    
    private static native boolean PXCMHandData_IsGestureFiredByHand(long inst, String label, int handId, GestureData data);
    public boolean IsGestureFiredByHand(String label, int handId, GestureData data) { return PXCMHandData_IsGestureFiredByHand(instance, label, handId, data); }

    private static native int PXCMHandData_QueryNumberOfHands(long inst);
    public int QueryNumberOfHands() { return PXCMHandData_QueryNumberOfHands(instance); }

    private static native pxcmStatus PXCMHandData_QueryHandId(long inst, AccessOrderType type, int index, PXCMBoxedData data);
    /**
     * Uses an int array as an out-parameter because Java has no by-reference ints. On success the
     * id goes to value[0], so the array needs at least one element. On failure the array is not
     * touched.
     */
    public pxcmStatus QueryHandId(AccessOrderType type, int index, int[] value) {
        PXCMBoxedData data = new PXCMBoxedData();
        pxcmStatus sts =  PXCMHandData_QueryHandId(instance, type, index, data);
        // Same ordinal-based success test as the other boxed queries: statuses declared after
        // NO_ERROR also cause the copy.
        if (sts.compareTo(pxcmStatus.PXCM_STATUS_NO_ERROR) >= 0) {
            value[0] = data.intValue;
        }
        return sts;
    }

    private static native pxcmStatus PXCMHandData_QueryHandData(long inst, AccessOrderType type, int index, PXCMBoxedData data);
    /**
     * Lets callers reuse one IHand across frames and indices: only its handle is replaced, and
     * only when the status passes the check. On failure the hand keeps whatever handle it had
     * before.
     */
    public pxcmStatus QueryHandData(AccessOrderType type, int index, IHand hand) {
        PXCMBoxedData data = new PXCMBoxedData();
        pxcmStatus sts = PXCMHandData_QueryHandData(instance, type, index, data);
        if (sts.compareTo(pxcmStatus.PXCM_STATUS_NO_ERROR) >= 0) {
            hand.instance = data.longValue;
        }
        return sts;
    }

    private static native pxcmStatus PXCMHandData_QueryHandDataById(long inst, int handId, PXCMBoxedData data);
    /**
     * Selects a hand by id, for example one obtained from QueryHandId, instead of by access order
     * and index; the status check and handle copy match QueryHandData.
     */
    public  pxcmStatus QueryHandDataById(int handId, IHand hand) {
        PXCMBoxedData data = new PXCMBoxedData();
        pxcmStatus sts = PXCMHandData_QueryHandDataById(instance, handId, data);
        if (sts.compareTo(pxcmStatus.PXCM_STATUS_NO_ERROR) >= 0) {
            hand.instance = data.longValue;
        }
        return  sts;
    }
     


    /**
     * Package-private, so objects are created inside this package; both arguments go unchanged to
     * PXCMBase, which holds the handle used by every method above.
     */
    PXCMHandData(long instance, boolean owner) {
        super(instance, owner);
    }
}
