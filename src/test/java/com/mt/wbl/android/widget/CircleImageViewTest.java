/*
 * Draws CircleImageView into bitmaps with Robolectric's native graphics and reads pixels, checking
 * that a wide border keeps the image centred and that a drawable with no intrinsic size still
 * shows.
 */
package com.mt.wbl.android.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * The round image the avatars are drawn with, drawn as the screen draws it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleImageViewTest {

    private static Bitmap drawn(CircleImageView view) {
        // A fresh 100×100 bitmap each call, the size the view is laid out at.
        Bitmap shot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    @Test
    public void aWideBorderKeepsTheImageCentredAndAShapeWithoutSizeIsShown() {
        CircleImageView view = new CircleImageView(RuntimeEnvironment.getApplication());
        view.setBorderWidth(20);
        Bitmap halves = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888); // red left, blue right
        halves.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(halves).drawRect(50, 0, 100, 100, blue);
        view.setImageBitmap(halves);
        view.layout(0, 0, 100, 100);
        // Pixels 45 and 55 sit either side of x = 50, where red meets blue, so with a 20 px border
        // the image must stay centred.
        assertEquals(Color.RED, drawn(view).getPixel(45, 50));
        assertEquals(Color.BLUE, drawn(view).getPixel(55, 50));

        // With no size set the GradientDrawable reports no intrinsic width or height, yet its
        // green must fill the centre.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.GREEN);
        view.setImageDrawable(shape);
        assertEquals(Color.GREEN, drawn(view).getPixel(50, 50));
    }
}
