package intel.rssdk;

/**
 * Status of a native call. The errors are declared before PXCM_STATUS_NO_ERROR, so a status
 * counts as success when compareTo(PXCM_STATUS_NO_ERROR) >= 0.
 */
public enum pxcmStatus
{
    PXCM_STATUS_HANDLE_INVALID,
    PXCM_STATUS_ITEM_UNAVAILABLE,
    PXCM_STATUS_DATA_UNAVAILABLE,
    PXCM_STATUS_PARAM_UNSUPPORTED,
    PXCM_STATUS_FILE_READ_FAILED,
    PXCM_STATUS_FILE_WRITE_FAILED,
    PXCM_STATUS_NO_ERROR
}
