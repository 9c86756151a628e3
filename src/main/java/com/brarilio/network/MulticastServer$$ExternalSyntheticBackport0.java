/*
 * Declares an empty final class with no fields or methods.
 */
package com.brarilio.network;

public final class MulticastServer$$ExternalSyntheticBackport0 { }
