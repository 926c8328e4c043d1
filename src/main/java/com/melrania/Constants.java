package com.melrania;

public class Constants
{
    /**
     * Set by Config.init() to the app's content URL; Config.GetAssetsRoot() answers it in
     * production.
     */
    public static String MAGIC_URL;
}
