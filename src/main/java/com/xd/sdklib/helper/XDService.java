/*
 * Empty base type that XDServerService extends; it declares no members.
 */
package com.xd.sdklib.helper;

public class XDService {
}
