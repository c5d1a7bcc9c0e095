/*
 * Turns each string item into an ImageView showing the app's drawable resource of that name, for
 * use in a grid. A new cell gets a fixed 36dp height, padding of a sixth of that and fit-center
 * scaling. A recycled ImageView keeps that setup, and only its image is replaced.
 */
package com.mt.wbl.android.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid adapter for one page of the expression panel. Each item is a drawable name, such as
 * "eee_3" or "delete_expression", shown as an image.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            Context context = getContext();
            // Converts 36dp to pixels for the screen density: at density 2.0 this gives 72 px, so
            // the padding is 72 / 6 = 12 px on each side.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                    context.getResources().getDisplayMetrics());
            int padding = size / 6;
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        String name = getItem(position);
        Context context = getContext();
        // getIdentifier returns 0 when the package has no drawable with this name.
        int resId = context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
        if (resId != 0) {
            imageView.setImageResource(resId);
        } else {
            // Clearing the image stops a recycled cell from still showing its previous item's
            // drawable when this name has no drawable.
            imageView.setImageDrawable(null);
        }
        return imageView;
    }
}
