/*
 * Origin tags for an ad; the offer server is the only value.
 */
package com.evdador.sdk;

/**
 * Where an ad comes from.
 */
public enum AdSource {
    HOT_SERVER
}
