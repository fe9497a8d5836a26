package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Changes applied to a loaded image before it is cached and shown.
 */
public class BitmapTransformerFactory {

    public interface BitmapTransformer {
        Bitmap transform(Bitmap source);
    }

    /**
     * Crops the middle square of the image to a circle; the corners become transparent.
     */
    public static class CircleBitmapTransformer implements BitmapTransformer {

        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-(source.getWidth() - size) / 2f,
                    -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            float radius = size / 2f;
            new Canvas(result).drawCircle(radius, radius, radius, paint);
            return result;
        }
    }
}
