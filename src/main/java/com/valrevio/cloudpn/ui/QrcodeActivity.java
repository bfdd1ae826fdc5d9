/*
 * Encodes the saved payment address as a square QR image in onCreate and shows the address as text
 * above it. The pixels are filled by hand from ZXing's bit matrix and then copied into a bitmap.
 */
package com.valrevio.cloudpn.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.util.G;

/**
 * The Alipay payment of a donation when the Alipay app is not installed: the "paymentAddress"
 * local data that DonateFragment saved, as a QR code to scan with another device.
 */
public class QrcodeActivity extends AppCompatActivity {
    /**
     * The side of the code in pixels. The matrix, the pixel array and the bitmap all use SIZE by
     * SIZE, which is 480 × 480 = 230400 pixels.
     */
    private static final int SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        String address = G.getLocalData(this, "paymentAddress");
        ((TextView) findViewById(R.id.qrcode_text_address)).setText(address);
        // A failure while encoding or drawing lands in the catch below. No image is set then, and
        // the address text gets the failure message on the line above it.
        try {
            BitMatrix matrix = new QRCodeWriter().encode(address, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                // The fill is row by row, so pixel (x, y) sits at index y * SIZE + x. For example
                // (10, 2) is 2 * 480 + 10 = 970. Set modules become black and all others white.
                for (int x = 0; x < SIZE; x++) pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
            Bitmap code = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            // The stride is SIZE because each row in the array holds exactly SIZE pixels with no
            // padding.
            code.setPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
            ((ImageView) findViewById(R.id.qrcode_image)).setImageBitmap(code);
        } catch (Exception e) {
            ((TextView) findViewById(R.id.qrcode_text_address)).setText(getString(R.string.processing_failed) + "\n" + address);
        }
    }
}
