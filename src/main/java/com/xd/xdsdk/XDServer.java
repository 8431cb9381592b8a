/*
 * Declares the public class XDServer, which has no fields or methods.
 */
package com.xd.xdsdk;

public class XDServer {
}
