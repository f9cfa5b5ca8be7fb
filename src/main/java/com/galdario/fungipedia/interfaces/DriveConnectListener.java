/*
 * Callback contract with one no-argument method, used to notify a connection event.
 */
package com.galdario.fungipedia.interfaces;

public interface DriveConnectListener
{
    void onDriveConnect();
}
