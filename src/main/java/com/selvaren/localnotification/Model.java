/*
 * Mutable record of one notification: id, title, message and trigger time in epoch milliseconds.
 */
package com.selvaren.localnotification;

public class Model
{
    public int mID;
    public long mTimestamp;
    public String mTitle;
    public String mMessage;

    public Model() {}
    
    public Model(int id, String title, String message, long timestamp)
    {
        mID = id;
        mTitle = title;
        mMessage = message;
        mTimestamp = timestamp;
    }
}
