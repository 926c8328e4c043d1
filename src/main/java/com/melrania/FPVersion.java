package com.melrania;

/**
 * Provide a common location to store the version string for the Fingerprint SDK.
 */
public class FPVersion
{
    public static final String FINGERPRINT_SDK2_VERSION = "102";
}
