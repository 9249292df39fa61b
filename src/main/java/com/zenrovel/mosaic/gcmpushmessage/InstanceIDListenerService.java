/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.zenrovel.mosaic.gcmpushmessage;

public class InstanceIDListenerService {
}
