/*
 * Error kinds the SDK can report; each holds a fixed message text that getMessage returns.
 */
package com.evdador.sdk;

enum ADError {
    NO_ANDROIDID_ERROR("no android id on this device");

    private final String message;

    ADError(String message) {
        this.message = message;
    }

    String getMessage() {
        return message;
    }
}
