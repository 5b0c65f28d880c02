// Stand-in for Luban (top.zibin.luban), an image compression library that is not served.
package top.zibin.luban;

import java.io.File;

/**
 * Progress of one compression, called on the UI thread.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
