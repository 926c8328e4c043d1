package com.melrania;

/**
 * The entry point that the Unity wrapper (FPBinding) calls the fingerprint API through.
 */
public class FingerprintUnity
{
    public static FPAPI GetAPI()
    {
        return FPAPI.get();
    }
}
