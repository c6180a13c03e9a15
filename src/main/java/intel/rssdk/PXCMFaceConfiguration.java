/*
 * Exposes a face-tracking configuration held by native code through a Java wrapper whose handle
 * each method passes to a static native function. The plain public fields (detection, landmarks,
 * pose, strategy) are staged on the Java side. They are exchanged with the native object as a
 * whole only when ApplyChanges, Update or RestoreDefaults hands over this object. Expressions,
 * recognition and pulse settings are instead reached through sub-wrappers returned by the Query
 * methods. Each sub-wrapper holds its own native handle and a cached properties object that its
 * own state-changing calls refill from native code.
 */
package intel.rssdk;

public class PXCMFaceConfiguration extends PXCMBase {

   /**
    * Smoothing levels shared by the detection, landmarks and pose settings; each of those starts
    * at SMOOTHING_DISABLED.
    */
   public enum SmoothingLevelType {
      SMOOTHING_DISABLED,
	  SMOOTHING_MEDIUM,
      SMOOTHING_HIGH,
   };

   /**
    * Detection settings staged in the detection field. Edits take effect only when ApplyChanges
    * passes the enclosing configuration to native code, and Update or RestoreDefaults may
    * overwrite them.
    */
   public static class DetectionConfiguration {
      public boolean isEnabled;
      public int maxTrackedFaces;
      public SmoothingLevelType smoothingLevel = SmoothingLevelType.SMOOTHING_DISABLED;

      DetectionConfiguration() {}
   };

   /**
    * Unlike DetectionConfiguration, this is an inner class, so each instance is tied to an
    * enclosing PXCMFaceConfiguration; the landmarks field initializer creates one per
    * configuration. numLandmarks stays 0 until native code fills it.
    */
   public class LandmarksConfiguration {
      public boolean isEnabled;
      public int maxTrackedFaces;
      public SmoothingLevelType smoothingLevel = SmoothingLevelType.SMOOTHING_DISABLED;
      public int numLandmarks;

      LandmarksConfiguration() {}
   };

   /**
    * Pose settings, an inner class like LandmarksConfiguration, exchanged with native code through
    * the pose field in the same ApplyChanges, Update or RestoreDefaults round trip.
    */
   public class PoseConfiguration {
      public boolean isEnabled;
      public int maxTrackedFaces;
      public SmoothingLevelType smoothingLevel = SmoothingLevelType.SMOOTHING_DISABLED;

      PoseConfiguration() {}
   };

   /**
    * Values passed by SetTrackingMode and returned by GetTrackingMode, which use their own native
    * calls rather than the staged fields.
    */
   public enum TrackingModeType {
      FACE_MODE_COLOR,
      FACE_MODE_COLOR_PLUS_DEPTH,
      FACE_MODE_COLOR_STILL,
   };


   /**
    * Values for the strategy field, which starts at STRATEGY_CLOSEST_TO_FARTHEST and is handed
    * over with the whole configuration by ApplyChanges.
    */
   public enum TrackingStrategyType {
      STRATEGY_APPEARANCE_TIME,
      STRATEGY_CLOSEST_TO_FARTHEST,
      STRATEGY_FARTHEST_TO_CLOSEST,
      STRATEGY_LEFT_TO_RIGHT,
      STRATEGY_RIGHT_TO_LEFT,
   };

   /**
    * Callback interface handed to native code by SubscribeAlert and named again in
    * UnsubscribeAlert.
    */
   public static interface AlertHandler {
      public void OnFiredAlert(PXCMFaceData.AlertData alert);
   };

   /**
    * Wrapper around a native expressions module handle obtained from QueryExpressions. The
    * properties field is a snapshot: Enable, Disable and IsEnabled refresh it from native code,
    * while the per-expression and all-expressions calls leave it untouched.
    */
   public static class ExpressionsConfiguration {
      /**
       * Expression Property Flags
       */
      public static class ExpressionsProperties
      {
         /**
          * These initial values hold only until the constructor's first native
          * GetExpressionsProperties fill.
          */
         public boolean isEnabled = false;
         public int maxTrackedFaces = 0;

         public ExpressionsProperties()
         {
         }
      };

      /**
       * Native handle passed in by the constructor; when created by QueryExpressions it is
       * nonzero, because a zero handle yields null instead of a wrapper.
       */
      private long instance;
      public ExpressionsProperties properties;

      /**
       * Enables first, then rereads properties so isEnabled reflects the new native state;
       * reversing the order would leave the cached flag stale.
       */
      public void Enable(){
         PXCMFaceConfiguration_ExpressionsConfiguration_Enable(instance);
         PXCMFaceConfiguration_ExpressionsConfiguration_GetExpressionsProperties(instance, properties);
      }
      public void Disable(){
         PXCMFaceConfiguration_ExpressionsConfiguration_Disable(instance);
         PXCMFaceConfiguration_ExpressionsConfiguration_GetExpressionsProperties(instance, properties);
      }
      /**
       * Refreshes before reading, so the result follows native state even if it changed after the
       * last refresh.
       */
      public boolean IsEnabled(){
         PXCMFaceConfiguration_ExpressionsConfiguration_GetExpressionsProperties(instance, properties);
         return properties.isEnabled;
      }
      public void EnableAllExpressions(){
         PXCMFaceConfiguration_ExpressionsConfiguration_EnableAllExpressions(instance);
      }
      public void DisableAllExpressions(){
         PXCMFaceConfiguration_ExpressionsConfiguration_DisableAllExpressions(instance);
      }
      /**
       * Returns the native status for enabling one expression, whereas DisableExpression reports
       * nothing; neither refreshes properties.
       */
      public pxcmStatus EnableExpression(PXCMFaceData.ExpressionsData.FaceExpression expression){
         return PXCMFaceConfiguration_ExpressionsConfiguration_EnableExpression(instance, expression);
      }
      public void DisableExpression(PXCMFaceData.ExpressionsData.FaceExpression expression){
         PXCMFaceConfiguration_ExpressionsConfiguration_DisableExpression(instance, expression);
      }
      public boolean IsExpressionEnabled(PXCMFaceData.ExpressionsData.FaceExpression expression){
         return PXCMFaceConfiguration_ExpressionsConfiguration_IsExpressionEnabled(instance, expression);
      }

      /**
       * The properties check always finds null here, since the field has no initializer. A fresh
       * holder is therefore created and filled from native code before the wrapper is returned.
       */
      protected ExpressionsConfiguration(long instance){
         this.instance = instance;
         if(properties == null) this.properties = new ExpressionsProperties();
         PXCMFaceConfiguration_ExpressionsConfiguration_GetExpressionsProperties(instance, properties);
      }

      private static native void PXCMFaceConfiguration_ExpressionsConfiguration_Enable(long instance);
      private static native void PXCMFaceConfiguration_ExpressionsConfiguration_Disable(long instance);
      private static native void PXCMFaceConfiguration_ExpressionsConfiguration_EnableAllExpressions(long instance);
      private static native void PXCMFaceConfiguration_ExpressionsConfiguration_DisableAllExpressions(long instance);
      private static native pxcmStatus PXCMFaceConfiguration_ExpressionsConfiguration_EnableExpression(long instance, PXCMFaceData.ExpressionsData.FaceExpression expression);
      private static native void PXCMFaceConfiguration_ExpressionsConfiguration_DisableExpression(long instance, PXCMFaceData.ExpressionsData.FaceExpression expression);
      private static native boolean PXCMFaceConfiguration_ExpressionsConfiguration_IsExpressionEnabled(long instance, PXCMFaceData.ExpressionsData.FaceExpression expression);
      private static native void PXCMFaceConfiguration_ExpressionsConfiguration_GetExpressionsProperties(long instance, ExpressionsProperties properties);
   };

   /**
    * Wrapper around a native recognition module handle from QueryRecognition. Enable, Disable and
    * the two setters refresh the cached properties, while the two getters ask native code directly
    * and do not read the cache.
    */
   public static class RecognitionConfiguration {
      /**
       * Storage description passed to QueryActiveStorage, CreateStorage and SetStorageDesc.
       */
      public static class RecognitionStorageDesc
      {
         public boolean isPersistent;
         public int maxUsers;
      };
      public static class RecognitionProperties
      {
         public boolean isEnabled;
         /**
          * Cached copy refreshed by SetAccuracyThreshold and the other refreshing calls;
          * GetAccuracyThreshold bypasses it.
          */
         public int accuracyThreshold;
         public RecognitionRegistrationMode registrationMode;
      };
      public enum RecognitionRegistrationMode
      {
         REGISTRATION_MODE_CONTINUOUS,
         REGISTRATION_MODE_ON_DEMAND
      };

      private long instance;
      public RecognitionStorageDesc storageDesc;
      public RecognitionProperties properties;

      public void Enable(){
         PXCMFaceConfiguration_RecognitionConfiguration_Enable(instance);
         PXCMFaceConfiguration_RecognitionConfiguration_GetRecognitionProperties(instance, properties);
      }
      public void Disable()  {
         PXCMFaceConfiguration_RecognitionConfiguration_Disable(instance);
         PXCMFaceConfiguration_RecognitionConfiguration_GetRecognitionProperties(instance, properties);
      }
      /**
       * Sets, then rereads properties, so properties.accuracyThreshold shows the value native code
       * holds after the call rather than the argument itself.
       */
      public void SetAccuracyThreshold(int threshold)  {
         PXCMFaceConfiguration_RecognitionConfiguration_SetAccuracyThreshold(instance, threshold);
         PXCMFaceConfiguration_RecognitionConfiguration_GetRecognitionProperties(instance, properties);
      }
      public int GetAccuracyThreshold()  {
         return PXCMFaceConfiguration_RecognitionConfiguration_GetAccuracyThreshold(instance);
      }
      public void SetRegistrationMode(RecognitionRegistrationMode mode)  {
         PXCMFaceConfiguration_RecognitionConfiguration_SetRegistrationMode(instance, mode);
         PXCMFaceConfiguration_RecognitionConfiguration_GetRecognitionProperties(instance, properties);
      }
      public RecognitionRegistrationMode GetRegistrationMode()  {
         return PXCMFaceConfiguration_RecognitionConfiguration_GetRegistrationMode(instance);
      }
      /**
       * The storage methods return native status codes and leave properties unchanged;
       * SetStorageDesc forwards to the native SetStorage entry point.
       */
      public pxcmStatus UseStorage(String storageName)  {
         return PXCMFaceConfiguration_RecognitionConfiguration_UseStorage(instance, storageName);
      }
      public pxcmStatus QueryActiveStorage(RecognitionStorageDesc desc)  {
         return PXCMFaceConfiguration_RecognitionConfiguration_QueryActiveStorage(instance, desc);
      }
      public pxcmStatus CreateStorage(String storageName, RecognitionStorageDesc desc)  {
         return PXCMFaceConfiguration_RecognitionConfiguration_CreateStorage(instance, storageName, desc);
      }
      public pxcmStatus SetStorageDesc(String storageName, RecognitionStorageDesc desc)  {
         return PXCMFaceConfiguration_RecognitionConfiguration_SetStorage(instance, storageName, desc);
      }
      public pxcmStatus DeleteStorage(String storageName)  {
         return PXCMFaceConfiguration_RecognitionConfiguration_DeleteStorage(instance, storageName);
      }
      /**
       * buffer and size are forwarded as a pair to native code with no Java-side adjustment, and
       * nothing is cached.
       */
      public void SetDatabaseBuffer(byte[] buffer, int size)  {
         PXCMFaceConfiguration_RecognitionConfiguration_SetDatabaseBuffer(instance, buffer, size);
      }

      /**
       * Public, unlike the expressions constructor, so any code holding a native handle can build
       * one; properties is filled from native code before the constructor returns.
       */
      public RecognitionConfiguration(long instance){
         this.instance = instance;
         if(properties == null) this.properties = new RecognitionProperties();
         PXCMFaceConfiguration_RecognitionConfiguration_GetRecognitionProperties(instance, properties);
      }

      private static native void PXCMFaceConfiguration_RecognitionConfiguration_Enable(long instance);
      private static native void PXCMFaceConfiguration_RecognitionConfiguration_Disable(long instance);
      private static native void PXCMFaceConfiguration_RecognitionConfiguration_SetAccuracyThreshold(long instance, int threshold);
      private static native int PXCMFaceConfiguration_RecognitionConfiguration_GetAccuracyThreshold(long instance);
      private static native void PXCMFaceConfiguration_RecognitionConfiguration_SetRegistrationMode(long instance, RecognitionRegistrationMode mode);
      private static native RecognitionRegistrationMode PXCMFaceConfiguration_RecognitionConfiguration_GetRegistrationMode(long instance);
      private static native pxcmStatus PXCMFaceConfiguration_RecognitionConfiguration_UseStorage(long instance, String storageName);
      private static native pxcmStatus PXCMFaceConfiguration_RecognitionConfiguration_QueryActiveStorage(long instance, RecognitionStorageDesc desc);
      private static native pxcmStatus PXCMFaceConfiguration_RecognitionConfiguration_CreateStorage(long instance, String storageName, RecognitionStorageDesc desc);
      private static native pxcmStatus PXCMFaceConfiguration_RecognitionConfiguration_SetStorage(long instance, String storageName, RecognitionStorageDesc desc);
      private static native pxcmStatus PXCMFaceConfiguration_RecognitionConfiguration_DeleteStorage(long instance, String storageName);
      private static native void PXCMFaceConfiguration_RecognitionConfiguration_SetDatabaseBuffer(long instance, byte[] buffer, int size);
      private static native void PXCMFaceConfiguration_RecognitionConfiguration_GetRecognitionProperties(long instance, RecognitionProperties properties);
   };

   /**
    * Wrapper for a native pulse module handle from QueryPulse. Only Enable and Disable exist, each
    * refreshing properties afterwards, so properties.isEnabled gives the state as of the last such
    * call or construction.
    */
   public static class PulseConfiguration {
      /**
       * Pulse Property Flags
       */
      public static class PulseProperties
      {
         public boolean isEnabled;
         public int maxTrackedFaces;
      };

      private long instance;
      public PulseProperties properties;

      public void Enable(){
         PXCMFaceConfiguration_PulseConfiguration_Enable(instance);
         PXCMFaceConfiguration_PulseConfiguration_GetPulseProperties(instance, properties);
      }
      public void Disable(){
         PXCMFaceConfiguration_PulseConfiguration_Disable(instance);
         PXCMFaceConfiguration_PulseConfiguration_GetPulseProperties(instance, properties);
      }

      public PulseConfiguration(long instance){
         this.instance = instance;
         if(properties == null) this.properties = new PulseProperties();
         PXCMFaceConfiguration_PulseConfiguration_GetPulseProperties(instance, properties);
      }

      private static native void PXCMFaceConfiguration_PulseConfiguration_Enable(long instance);
      private static native void PXCMFaceConfiguration_PulseConfiguration_Disable(long instance);
      private static native void PXCMFaceConfiguration_PulseConfiguration_GetPulseProperties(long instance, PulseProperties properties);
   };

   // Configuration commands to query/control Configuration modules
   public ExpressionsConfiguration QueryExpressions() {
      // Each call makes a new wrapper with its own properties snapshot. A zero handle from native
      // code becomes null, so callers check for null before use; the same holds for
      // QueryRecognition and QueryPulse.
      final long res = PXCMFaceConfiguration_QueryExpressions(instance);
      return (res==0)?null:new ExpressionsConfiguration(res);
   }
   public RecognitionConfiguration QueryRecognition() {
      final long res = PXCMFaceConfiguration_QueryRecognition(instance);
      return (res==0)?null:new RecognitionConfiguration(res);
   }
   public PulseConfiguration QueryPulse() {
      final long res = PXCMFaceConfiguration_QueryPulse(instance);
      return (res==0)?null:new PulseConfiguration(res);
   }
   /**
    * Applied through its own native call with the mode, not through the fields handed over by
    * ApplyChanges.
    */
   public pxcmStatus SetTrackingMode(TrackingModeType mode)  {
      return PXCMFaceConfiguration_SetTrackingMode(instance, mode);
   }

   public TrackingModeType GetTrackingMode()  {
      return PXCMFaceConfiguration_GetTrackingMode(instance);
   }

   /**
    * EnableAlert returns a status and DisableAlert a boolean, both straight from native code; the
    * all-alerts variants return nothing.
    */
   public pxcmStatus EnableAlert(PXCMFaceData.AlertData.AlertType  alert)  {
      return PXCMFaceConfiguration_EnableAlert(instance, alert);
   }
   public void EnableAllAlerts()  {
      PXCMFaceConfiguration_EnableAllAlerts(instance);
   }
   public boolean IsAlertEnabled(PXCMFaceData.AlertData.AlertType alert)  {
      return PXCMFaceConfiguration_IsAlertEnabled(instance, alert);
   }
   public boolean DisableAlert(PXCMFaceData.AlertData.AlertType  alert)  {
      return PXCMFaceConfiguration_DisableAlert(instance, alert);
   }
   public void DisableAllAlerts()  {
      PXCMFaceConfiguration_DisableAllAlerts(instance);
   }
   /**
    * A new AlertData is created for each subscription and handed to native code together with the
    * handler.
    */
   public pxcmStatus SubscribeAlert(AlertHandler handler)  {
      PXCMFaceData.AlertData data = new PXCMFaceData.AlertData();
      return PXCMFaceConfiguration_SubscribeAlert(instance, handler, data);
   }
   public pxcmStatus UnsubscribeAlert(AlertHandler handler)  {
      return PXCMFaceConfiguration_UnsubscribeAlert(instance, handler);
   }
   /**
    * Commits this configuration, the detection, landmarks, pose and strategy fields included.
    */
   public pxcmStatus ApplyChanges()  {
      // Passes this object so native code can see the public fields; edits to detection,
      // landmarks, pose or strategy reach native code only through this call.
      return PXCMFaceConfiguration_ApplyChanges(instance, this);
   }
   /**
    * Restores the defaults, the four public fields included. Cached properties in wrappers
    * already returned by the Query methods are not refreshed here.
    */
   public void RestoreDefaults()  {
      PXCMFaceConfiguration_RestoreDefaults(instance, this);
   }
   /**
    * Loads the active configuration into this one, the four public fields included.
    */
   public pxcmStatus Update()  {
      // Passes this object so native code can write into its public fields; unapplied edits to
      // them may be replaced.
      return PXCMFaceConfiguration_Update(instance, this);
   }

   /**
    * Package-private, so instances come from code in this package; instanceOwner is forwarded to
    * PXCMBase unchanged.
    */
   PXCMFaceConfiguration(long instance, boolean instanceOwner){
      super(instance, instanceOwner);
   }

   /**
    * Packs four characters into one int, first character in the low byte: 'F'=0x46, 'C'=0x43,
    * 'G'=0x47 give 0x46 | 0x4300 | 0x460000 | 0x47000000 = 0x47464346.
    */
   public static final int CUID = 'F'|('C'<<8)|('F'<<16)|('G'<<24);
   /**
    * Field initializers run after super(...) returns, so these staged objects exist before any
    * method can pass this object to native code.
    */
   public DetectionConfiguration detection = new DetectionConfiguration();
   public LandmarksConfiguration landmarks = new LandmarksConfiguration();
   public PoseConfiguration pose = new PoseConfiguration();
   /**
    * Default strategy until the caller sets the field or Update or RestoreDefaults replaces it.
    */
   public TrackingStrategyType strategy = TrackingStrategyType.STRATEGY_CLOSEST_TO_FARTHEST;

   // Configuration commands to query/control Configuration modules
   private static native long PXCMFaceConfiguration_QueryExpressions(long instance);
   private static native long PXCMFaceConfiguration_QueryRecognition(long instance);
   private static native long PXCMFaceConfiguration_QueryPulse(long instance);
   private static native pxcmStatus PXCMFaceConfiguration_SetTrackingMode(long instance, TrackingModeType mode);
   private static native TrackingModeType PXCMFaceConfiguration_GetTrackingMode(long instance);
   private static native pxcmStatus PXCMFaceConfiguration_EnableAlert(long instance, PXCMFaceData.AlertData.AlertType alert);
   private static native void PXCMFaceConfiguration_EnableAllAlerts(long instance);
   private static native boolean PXCMFaceConfiguration_IsAlertEnabled(long instance, PXCMFaceData.AlertData.AlertType alert);
   private static native boolean PXCMFaceConfiguration_DisableAlert(long instance, PXCMFaceData.AlertData.AlertType alert);
   private static native void PXCMFaceConfiguration_DisableAllAlerts(long instance);
   private static native pxcmStatus PXCMFaceConfiguration_SubscribeAlert(long instance, AlertHandler handler, PXCMFaceData.AlertData data);
   private static native pxcmStatus PXCMFaceConfiguration_UnsubscribeAlert(long instance, AlertHandler handler);
   /**
    * These last three natives take the whole configuration object, unlike the others, which take
    * only the handle and simple arguments.
    */
   private static native pxcmStatus PXCMFaceConfiguration_ApplyChanges(long instance, PXCMFaceConfiguration config);
   private static native void PXCMFaceConfiguration_RestoreDefaults(long instance, PXCMFaceConfiguration config);
   private static native pxcmStatus PXCMFaceConfiguration_Update(long instance, PXCMFaceConfiguration config);
};
