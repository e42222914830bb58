/*
 * Holds a version block, a signature date and a verdict block as separate nested parts.
 */
package com.jalvavo.newcleaner.virusengine.modle;

/**
 * The scanner's verdict; UpdateDateTime (seconds) is when its signatures were last updated.
 */
public class ResponseMcAfeeModle {
    public ResponseVersionModle Version;
    public long UpdateDateTime;
    public ResponseResultModle Result;
}
