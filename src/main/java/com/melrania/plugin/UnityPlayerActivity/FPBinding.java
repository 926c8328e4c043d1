/*
 * Unity player activity that forwards its lifecycle and back-button events to the object returned
 * by FingerprintUnity.GetAPI(). onCreate first lets Unity create the activity, then builds a JSON
 * options object and hands it, with the activity, to the API. onResume, onPause and onDestroy each
 * call the superclass before the matching API method. The back button is offered to the API first,
 * and touch and key events are logged and then passed unchanged to Unity.
 */
package com.melrania.plugin.UnityPlayerActivity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.melrania.FingerprintUnity;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed._7723;

public class FPBinding extends UnityPlayerActivity 
{	
	public static final String TAG = "FPBinding";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        _7723.toast(this);
        
        Log.d(TAG, "Fingerprint Unity wrapper onCreate");

        // Initialize the fingerprint API's. Only landscape and portrait
        // orientations are supported.
    	int orientation = getResources().getConfiguration().orientation;
    	
    	// An unsupported orientation is only logged; setup goes on with the same options.
    	if ((orientation != Configuration.ORIENTATION_LANDSCAPE) &&
    		(orientation != Configuration.ORIENTATION_PORTRAIT))
    	{
    		Log.e(TAG, "Unsupported orientation!");
    	}
    	
    	// Fixed at true, so the options always declare landscape whatever orientation was read
    	// above.
    	boolean bLandscape = true;
    	
    	JSONObject fpOptions = new JSONObject();
    	try
    	{
	    	fpOptions.put("bMultiplayer", false);
	    	fpOptions.put("bLandscape", bLandscape);   // does application support landscape orientation (true), or portrait orientation (false)?
	    	fpOptions.put("bSuppressPauseScreen", true); // suppresses the dashboard when app pauses
    	}
    	catch (JSONException ex)
    	{
    		// A failed put aborts activity creation rather than passing the API a partly filled
    		// options object.
    		throw new RuntimeException("Error initializing JSON object for fingerprint options", ex);
    	}
        FingerprintUnity.GetAPI().onCreate(this, fpOptions);
    }

    @Override
    protected void onResume()
    {
        Log.d(TAG, "Fingerprint Unity wrapper onResume");
        super.onResume();
        FingerprintUnity.GetAPI().onResume(this);
    }

    @Override
    protected void onPause() 
    {
        Log.d(TAG, "Fingerprint Unity wrapper onPause");
        super.onPause();
        FingerprintUnity.GetAPI().onPause();
    }

    @Override
    protected void onDestroy() 
    {
        Log.d(TAG, "Fingerprint Unity wrapper onDestroy");
        super.onDestroy();
        FingerprintUnity.GetAPI().onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Tells whether fingerprint consumed the back button
        boolean fpConsumed = FingerprintUnity.GetAPI().onBackPressed();
        // False from the API means the press was not handled, so the activity is finished; true
        // leaves it running.
        if (!fpConsumed)
        {
        	finish(); // exit game
        }
    }
    
    // --------------------------------------------------------------------------------------------
    // The following onTouchEvent and onKeyDown only log the events
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	Log.d(TAG, "onTouchEvent: = " + event.getAction());
    	return super.onTouchEvent(event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	Log.d(TAG, "onKeyDown: keyCode = " + keyCode);
    	return super.onKeyDown(keyCode, event);
    }

}
