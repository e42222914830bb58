package com.jalvavo.newcleaner.virusengine.modle;

/**
 * The signature set's version block; nothing in it is read.
 */
public class ResponseVersionModle {
}
