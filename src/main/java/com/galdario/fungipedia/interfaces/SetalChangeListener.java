/*
 * Callback contract: one method passes changed data as a string, the other signals photo changes.
 */
package com.galdario.fungipedia.interfaces;

public interface SetalChangeListener
{
    void onDataChange(String data);
    void onPhotosChange();
}
