/*
 * Tests face configuration. Settings applied through one configuration appear in another after
 * Update, and alerts reach their subscribers during ApplyChanges. Recognition storages are managed
 * by name, and RestoreDefaults resets the settings in place. Every configuration comes from the
 * one face module made for each test instance.
 */
package intel.rssdk.test;

import static org.junit.jupiter.api.Assertions.*;

import intel.rssdk.*;
import intel.rssdk.PXCMFaceConfiguration.RecognitionConfiguration;
import intel.rssdk.PXCMFaceData.AlertData.AlertType;
import intel.rssdk.PXCMFaceData.ExpressionsData.FaceExpression;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class FaceTest
{
    private static final pxcmStatus OK = pxcmStatus.PXCM_STATUS_NO_ERROR;
    private final PXCMSession session = PXCMSession.CreateInstance();
    private final PXCMFaceModule module = (PXCMFaceModule)session.CreateImpl(PXCMFaceModule.CUID);

    /**
     * Settings made on config reach the module only through ApplyChanges; other reads them back
     * through Update, which overwrites its own local edits.
     */
    @Test
    void appliedSettingsReachAnotherConfigurationAndFireAlerts()
    {
        PXCMFaceConfiguration config = module.CreateActiveConfiguration();
        assertEquals(OK, config.SetTrackingMode(PXCMFaceConfiguration.TrackingModeType.FACE_MODE_COLOR));
        config.detection.isEnabled = true;
        config.detection.maxTrackedFaces = 2;
        config.landmarks.numLandmarks = 78;
        config.strategy = PXCMFaceConfiguration.TrackingStrategyType.STRATEGY_APPEARANCE_TIME;
        assertEquals(OK, config.EnableAlert(AlertType.ALERT_FACE_OUT_OF_FOV));
        config.QueryExpressions().EnableExpression(FaceExpression.EXPRESSION_SMILE);
        List<String> fired = new ArrayList<>();
        assertEquals(OK, config.SubscribeAlert(alert -> fired.add(alert.label + "/" + alert.frameNumber)));
        assertEquals(OK, config.ApplyChanges());
        // Only the enabled alert fires, once, numbered frame 1.
        assertEquals(List.of("ALERT_FACE_OUT_OF_FOV/1"), fired);

        PXCMFaceConfiguration other = module.CreateActiveConfiguration();
        // CreateActiveConfiguration calls Update, so other starts with the settings config
        // applied.
        assertTrue(other.detection.isEnabled);
        other.detection.isEnabled = false;
        // Update replaces the false set just above with the module's true.
        assertEquals(OK, other.Update());
        assertEquals(PXCMFaceConfiguration.TrackingModeType.FACE_MODE_COLOR, other.GetTrackingMode());
        assertTrue(other.detection.isEnabled);
        assertEquals(2, other.detection.maxTrackedFaces);
        assertEquals(78, other.landmarks.numLandmarks);
        assertEquals(PXCMFaceConfiguration.TrackingStrategyType.STRATEGY_APPEARANCE_TIME, other.strategy);
        assertTrue(other.IsAlertEnabled(AlertType.ALERT_FACE_OUT_OF_FOV));
        assertTrue(other.QueryExpressions().IsExpressionEnabled(FaceExpression.EXPRESSION_SMILE));
        config.close();
        other.close();
    }

    /**
     * Storage names are unique. Creating "a" twice fails, and using or deleting an absent name
     * gives ITEM_UNAVAILABLE. The active storage reflects SetStorageDesc until the storage is
     * deleted.
     */
    @Test
    void recognitionStoragesByName()
    {
        PXCMFaceConfiguration config = module.CreateActiveConfiguration();
        RecognitionConfiguration recognition = config.QueryRecognition();
        RecognitionConfiguration.RecognitionStorageDesc desc = new RecognitionConfiguration.RecognitionStorageDesc();
        desc.maxUsers = 5;
        assertEquals(OK, recognition.CreateStorage("a", desc));
        assertEquals(pxcmStatus.PXCM_STATUS_PARAM_UNSUPPORTED, recognition.CreateStorage("a", desc));
        RecognitionConfiguration.RecognitionStorageDesc active = new RecognitionConfiguration.RecognitionStorageDesc();
        // No storage is active before UseStorage, which is reported as DATA_UNAVAILABLE.
        assertEquals(pxcmStatus.PXCM_STATUS_DATA_UNAVAILABLE, recognition.QueryActiveStorage(active));
        assertEquals(pxcmStatus.PXCM_STATUS_ITEM_UNAVAILABLE, recognition.UseStorage("b"));
        assertEquals(OK, recognition.UseStorage("a"));
        desc.maxUsers = 9;
        // SetStorageDesc replaces the description of an existing storage, so the active one then
        // shows maxUsers 9.
        assertEquals(OK, recognition.SetStorageDesc("a", desc));
        assertEquals(OK, recognition.QueryActiveStorage(active));
        assertEquals(9, active.maxUsers);
        assertEquals(OK, recognition.DeleteStorage("a"));
        assertEquals(pxcmStatus.PXCM_STATUS_ITEM_UNAVAILABLE, recognition.DeleteStorage("a"));
        // Deleting the active storage leaves no storage active.
        assertEquals(pxcmStatus.PXCM_STATUS_DATA_UNAVAILABLE, recognition.QueryActiveStorage(active));
        config.close();
    }

    /**
     * Enable and Disable switch each sub-configuration's isEnabled flag. DisableAlert reports
     * whether the alert was on, and RestoreDefaults resets what was changed.
     */
    @Test
    void propertiesFollowEnableAndDisableAndDefaultsRestore()
    {
        PXCMFaceConfiguration config = module.CreateActiveConfiguration();
        PXCMFaceConfiguration.ExpressionsConfiguration expressions = config.QueryExpressions();
        expressions.Enable();
        assertTrue(expressions.properties.isEnabled);
        expressions.Disable();
        assertFalse(expressions.properties.isEnabled);
        PXCMFaceConfiguration.PulseConfiguration pulse = config.QueryPulse();
        pulse.Enable();
        assertTrue(pulse.properties.isEnabled);
        RecognitionConfiguration recognition = config.QueryRecognition();
        recognition.Enable();
        recognition.SetAccuracyThreshold(70);
        recognition.SetRegistrationMode(RecognitionConfiguration.RecognitionRegistrationMode.REGISTRATION_MODE_ON_DEMAND);
        assertTrue(recognition.properties.isEnabled);
        assertEquals(70, recognition.properties.accuracyThreshold);
        assertEquals(RecognitionConfiguration.RecognitionRegistrationMode.REGISTRATION_MODE_ON_DEMAND, recognition.GetRegistrationMode());

        // DisableAlert gives false for an alert that is off, and true once EnableAllAlerts has
        // turned it on.
        assertFalse(config.DisableAlert(AlertType.ALERT_FACE_BACK_TO_FOV));
        config.EnableAllAlerts();
        assertTrue(config.DisableAlert(AlertType.ALERT_FACE_BACK_TO_FOV));
        // Unsubscribing a handler that was never subscribed gives ITEM_UNAVAILABLE.
        assertEquals(pxcmStatus.PXCM_STATUS_ITEM_UNAVAILABLE, config.UnsubscribeAlert(alert -> {}));
        expressions.Enable();
        config.SetTrackingMode(PXCMFaceConfiguration.TrackingModeType.FACE_MODE_COLOR_STILL);
        config.strategy = PXCMFaceConfiguration.TrackingStrategyType.STRATEGY_LEFT_TO_RIGHT;
        config.detection.isEnabled = true;
        config.landmarks.numLandmarks = 32;
        // The checks below show only that the tracking mode and threshold differ from what was
        // set; they do not check the default values themselves.
        config.RestoreDefaults();
        assertEquals(PXCMFaceConfiguration.TrackingStrategyType.STRATEGY_CLOSEST_TO_FARTHEST, config.strategy);
        assertFalse(config.detection.isEnabled);
        assertEquals(0, config.landmarks.numLandmarks);
        assertFalse(config.IsAlertEnabled(AlertType.ALERT_NEW_FACE_DETECTED));
        assertFalse(expressions.IsEnabled());
        assertNotEquals(PXCMFaceConfiguration.TrackingModeType.FACE_MODE_COLOR_STILL, config.GetTrackingMode());
        // recognition and expressions were fetched before RestoreDefaults and still see its
        // effect.
        assertNotEquals(70, recognition.GetAccuracyThreshold());
    }
}
