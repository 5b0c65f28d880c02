/*
 * Callback that reports update progress as an int through onUpdate.
 */
package com.fenlenia.lsplat.bitdog.interfaces;

public interface OnUpdateListener {
    void onUpdate(int progress);

}
