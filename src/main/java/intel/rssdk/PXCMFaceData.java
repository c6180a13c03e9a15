/*
 * Plain holders for face results, an alert record and the expression names, with no behaviour of
 * their own.
 */
package intel.rssdk;

public class PXCMFaceData
{
    public static class AlertData
    {
        public static enum AlertType
        {
            ALERT_NEW_FACE_DETECTED,
            ALERT_FACE_NOT_DETECTED,
            ALERT_FACE_OUT_OF_FOV,
            ALERT_FACE_BACK_TO_FOV
        }

        public AlertType label;
        public int faceId;
        public long timeStamp;
        /**
         * FaceTest expects 1 for the alert fired by the first ApplyChanges.
         */
        public int frameNumber;
    }

    public static class ExpressionsData
    {
        public static enum FaceExpression
        {
            EXPRESSION_SMILE,
            EXPRESSION_MOUTH_OPEN,
            EXPRESSION_EYES_CLOSED_LEFT,
            EXPRESSION_EYES_CLOSED_RIGHT,
            EXPRESSION_BROW_RAISER
        }
    }
}
