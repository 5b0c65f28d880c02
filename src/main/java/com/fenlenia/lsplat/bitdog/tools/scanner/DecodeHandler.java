/*
 * Handler that turns camera preview frames into barcode results for QRActivity. A decode message
 * carries the frame bytes with their width and height. decode rotates the frame a quarter turn,
 * wraps it through CameraManager's luminance source and a HybridBinarizer, and runs a
 * MultiFormatReader limited to ten 1D, QR and Data Matrix formats. The outcome goes back to the
 * activity's handler, either as decode_succeeded with the Result and a cropped greyscale bitmap or
 * as decode_failed; a quit message stops the looper of the thread handling it.
 */
package com.fenlenia.lsplat.bitdog.tools.scanner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.QRActivity;

import java.util.Hashtable;
import java.util.Vector;

final class DecodeHandler extends Handler {
    QRActivity activity = null;

    private final MultiFormatReader multiFormatReader;

    /**
     * Builds the POSSIBLE_FORMATS hint once, so every frame is decoded against the same list and
     * the reader tries only these formats.
     */
    DecodeHandler(QRActivity activity) {
        multiFormatReader = new MultiFormatReader();
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
        Vector decodeFormats = new Vector();
        if (decodeFormats.isEmpty()) {
            decodeFormats = new Vector();

            // UPC-A, UPC-E, EAN-13 and EAN-8 plus Code 39, Code 93, Code 128 and ITF make eight 1D
            // formats; QR Code and Data Matrix bring the list to ten.
            Vector PRODUCT_FORMATS = new Vector(5);
            PRODUCT_FORMATS.add(BarcodeFormat.UPC_A);
            PRODUCT_FORMATS.add(BarcodeFormat.UPC_E);
            PRODUCT_FORMATS.add(BarcodeFormat.EAN_13);
            PRODUCT_FORMATS.add(BarcodeFormat.EAN_8);
            Vector INDUSTRIAL_FORMATS = new Vector(4);
            INDUSTRIAL_FORMATS.add(BarcodeFormat.CODE_39);
            INDUSTRIAL_FORMATS.add(BarcodeFormat.CODE_93);
            INDUSTRIAL_FORMATS.add(BarcodeFormat.CODE_128);
            INDUSTRIAL_FORMATS.add(BarcodeFormat.ITF);

            Vector ONE_D_FORMATS = new Vector(
                    PRODUCT_FORMATS.size() + INDUSTRIAL_FORMATS.size());
            ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
            ONE_D_FORMATS.addAll(INDUSTRIAL_FORMATS);

            Vector QR_CODE_FORMATS = new Vector(1);
            QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);
            Vector DATA_MATRIX_FORMATS = new Vector(1);
            DATA_MATRIX_FORMATS.add(BarcodeFormat.DATA_MATRIX);

            decodeFormats.addAll(ONE_D_FORMATS);
            decodeFormats.addAll(QR_CODE_FORMATS);
            decodeFormats.addAll(DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        multiFormatReader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // A decode message carries the frame in obj, the width in arg1 and the height in arg2; any
        // exception while decoding shows scan_error and closes the activity.
        if (message.what == R.id.decode) {
            try {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            } catch (Exception e) {
                e.printStackTrace();
                if (activity != null) {
                    Toast.makeText(activity.getApplicationContext(), R.string.scan_error, Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            }
        } else if (message.what == R.id.quit) {
            // Looper.myLooper is the looper of the thread dispatching this message, so quit ends
            // that thread's loop and drops its pending messages.
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        long start = System.currentTimeMillis();
        Result rawResult = null;

        // rotate the frame by 90 degrees
        byte[] rotatedData = new byte[data.length];
        // Rotates clockwise: pixel (x, y) moves to row x, column height-1-y of the new frame.
        // Example with width 4 and height 2: index 0 at (0,0) lands at 1, and index 7 at (3,1)
        // lands at 6. Only the first width*height bytes move, and any later bytes of rotatedData
        // stay zero.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // The rotated frame is height pixels wide, so the dimensions must be swapped before the
        // source is built.
        int tmp = width; // Here we are swapping
        width = height;
        height = tmp;
        data = rotatedData;

        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width,
                height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        try {
            // A ReaderException means no code was found in this frame and leaves rawResult null;
            // reset in finally clears the reader's state before the next frame.
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // continue
        } finally {
            multiFormatReader.reset();
        }

        if (rawResult != null) {
            Log.d("ContentValues", "Found barcode (" + (System.currentTimeMillis() - start) + " ms):\n"
                    + rawResult.toString());
            // The success message carries the Result as obj and the cropped greyscale image under
            // barcode_bitmap.
            Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            bundle.putParcelable("barcode_bitmap", source.renderCroppedGreyscaleBitmap());
            message.setData(bundle);
            message.sendToTarget();
        } else {
            if (activity != null) {
                try {
                    // A miss is still reported, so the activity's handler learns that this frame
                    // produced no result.
                    Message message = Message.obtain(activity.getHandler(), R.id.decode_failed);
                    message.sendToTarget();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    if (activity != null) {
                        Toast.makeText(activity.getApplicationContext(), R.string.scan_error, Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                }
            }

        }
    }

}
