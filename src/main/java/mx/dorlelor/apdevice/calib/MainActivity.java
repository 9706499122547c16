/*
 * Starts the Cordova web app by loading the launch URL held by CordovaActivity once the base
 * activity is set up.
 */
package mx.dorlelor.apdevice.calib;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.loadUrl(launchUrl);
    }
}
