// Stand-in for MoPub's MoPubErrorCode (the MoPub SDK is not served): the codes the app maps.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_INVALID_STATE, NETWORK_TIMEOUT, NETWORK_NO_FILL, NO_CONNECTION, UNSPECIFIED, WARMUP,
    EXPIRED, NO_FILL, CANCELLED, SERVER_ERROR, INTERNAL_ERROR, ADAPTER_CONFIGURATION_ERROR
}
