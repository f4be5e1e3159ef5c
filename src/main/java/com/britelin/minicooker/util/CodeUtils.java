/*
 * Renders a code string into a 200x80 bitmap through a lazily created shared instance. Its single
 * Random picks each letter's colour and tilt and places four noise lines.
 */
package com.britelin.minicooker.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/*
验证码图片
 */
public class CodeUtils {

    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    /**
     * Created on the first getInstance call; synchronized so only one instance is ever made.
     */
    private static CodeUtils instance;
    private final Random random = new Random();

    public static synchronized CodeUtils getInstance() {
        if (instance == null) {
            instance = new CodeUtils();
        }
        return instance;
    }

    /**
     * Draws code with tilted coloured letters and a few noise lines.
     */
    public Bitmap createBitmap(String code) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(HEIGHT * 0.6f);
        // Each letter gets an equal slot with one spare; for a 4-letter code step = 200 / 5 = 40,
        // so letters start at x = 20, 60, 100, 140. An empty code draws only the lines.
        int step = WIDTH / (code.length() + 1);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor());
            // nextFloat() - 0.5 gives a skew in [-0.5, 0.5), tilting letters either way.
            paint.setTextSkewX(random.nextFloat() - 0.5f);
            // A baseline at 0.7 of the height (y = 56) with text size 48 keeps the glyphs inside
            // the 80 px image.
            canvas.drawText(String.valueOf(code.charAt(i)), step * i + step / 2f, HEIGHT * 0.7f, paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    private int randomColor() {
        // Each channel stays below 150, so colours stay darker than the 238 grey background.
        return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
    }
}
