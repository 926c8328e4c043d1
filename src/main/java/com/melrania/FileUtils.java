package com.melrania;

import java.io.File;

public class FileUtils
{
    /**
     * The app's own folder on external storage, or null when there is none (storage not mounted).
     */
    public static File getFpStorageDir()
    {
        return FPAPI.get().getActivity().getExternalFilesDir(null);
    }
}
