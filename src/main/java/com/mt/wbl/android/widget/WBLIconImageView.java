/*
 * Draws a square group avatar from up to four round images. setImageData keeps the first four
 * URLs, adds one CircleImageView child per URL, then calls layoutImages. layoutImages sizes the
 * container to width × width and places each child by hand in one of four arrangements, loading
 * each picture through loadImage. onLayout does nothing, so children keep only the bounds set
 * here. setImageData adds children without removing old ones, and layout looks children up by
 * index from 0, so remove() must come first when the data is replaced. The view must already have
 * layout params, because layoutImages writes to getLayoutParams().
 */
package com.mt.wbl.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.mt.wbl.android.R;
import com.mt.wbl.android.util.DensityUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WBLIconImageView extends ViewGroup {

    /**
     * Holds at most four URLs after setImageData.
     */
    private List<String> imageUrls = new ArrayList<String>();
    private int width;
    private int pairImageSize;
    private int gridImageSize;
    private int gap;
    private int borderWidth;
    private Context mContext;

    public WBLIconImageView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public WBLIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // The sizes are in dp (container 48, pair 34, grid 22, gap and border 1) and are turned
        // into pixels for the screen density.
        width = DensityUtil.dip2px(mContext, 48);
        pairImageSize = DensityUtil.dip2px(mContext, 34);
        gridImageSize = DensityUtil.dip2px(mContext, 22);
        gap = DensityUtil.dip2px(mContext, 1);
        borderWidth = DensityUtil.dip2px(mContext, 1);
    }

    public void setImageWidth(int width) {
        // Only the container size changes; pair and grid sizes stay fixed. The new width takes
        // effect on the next setImageData.
        this.width = width;
    }

    public int getImageWidth() {
        return this.width;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    public synchronized void setImageData(List<String> imageUrls) {
        // For null or empty input the URL list ends up empty and no children are added. Children
        // from an earlier call stay in place.
        this.imageUrls.clear();

        if (imageUrls == null || imageUrls.isEmpty()) {
            return;
        }

        // With more than four URLs only the first four are kept, one per grid cell.
        if (imageUrls.size() > 4) {
            this.imageUrls.add(imageUrls.get(0));
            this.imageUrls.add(imageUrls.get(1));
            this.imageUrls.add(imageUrls.get(2));
            this.imageUrls.add(imageUrls.get(3));
        } else {
            // The URLs are copied, so later changes to the caller's list don't reach this view.
            this.imageUrls = new ArrayList<String>(imageUrls);
        }

        for (int i = 0; i < this.imageUrls.size(); i++) {
            addView(createImageView(), generateDefaultLayoutParams());
        }

        layoutImages();
    }

    public void remove() {
        int count = getChildCount();
        // The child count is read before the loop. Each removeViewAt(0) shifts the rest down, so
        // removing index 0 count times clears them all.
        for (int i = 0; i < count; i++) {
            removeViewAt(0);
        }
    }

    private void layoutImages() {
        final int width = this.width;

        //定义容器有一定宽和高
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = width;
        params.width = width;
        setLayoutParams(params);
        //进行排列
        switch (imageUrls.size()) {
            case 1:
                layoutOnePic();
                break;
            case 2:
                layoutTwoPic();
                break;
            case 3:
                layoutThreePic();
                break;
            case 4:
                layoutFourPic();
                break;
        }
    }

    private CircleImageView createImageView() {
        return new CircleImageView(getContext());
    }

    // "null" shows the default avatar, "wbl_icon" the app icon, anything else is loaded from the image host
    private synchronized void loadImage(String path, final CircleImageView iv) {
        // This compares against the literal text "null", not a null reference.
        if (path.equals("null")) {
            iv.setImageResource(R.drawable.large_avatar);
        } else if (path.equals("wbl_icon")) {
            iv.setImageResource(R.drawable.app_icon);
        } else {
            StringBuilder builder = new StringBuilder();
            // The remote address is a fixed image host plus the path, with a query asking for an
            // 80×80 thumbnail. The default avatar shows while it loads.
            builder.append("http://images.example/")
                    .append(path)
                    .append("?imageView2/1/w/80/h/80");
            Picasso.with(getContext())
                    .load(builder.toString())
                    .placeholder(R.drawable.large_avatar)
                    .into(iv);
        }
    }

    // One picture filling the whole view
    private void layoutOnePic() {
        CircleImageView iv = (CircleImageView) getChildAt(0);
        loadImage(imageUrls.get(0), iv);
        iv.setBorderWidth(borderWidth);
        iv.layout(0, 0, width, width);
    }

    // Two overlapping pictures along the diagonal
    private void layoutTwoPic() {
        // Each child is given the container's own params object; its real bounds come only from
        // the layout() call.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = width;
        params.width = width;

        CircleImageView iv = (CircleImageView) getChildAt(0);
        loadImage(imageUrls.get(0), iv);
        iv.setLayoutParams(params);
        iv.setBorderWidth(borderWidth);
        // At density 1 (width 48, pair 34), the first circle covers (14,0)-(48,34) and the second
        // (0,14)-(34,48), so they overlap by 20 px on each axis.
        iv.layout(width - pairImageSize, 0, width, pairImageSize);

        iv = (CircleImageView) getChildAt(1);
        loadImage(imageUrls.get(1), iv);
        iv.setLayoutParams(params);
        iv.setBorderWidth(borderWidth);
        iv.layout(0, width - pairImageSize, pairImageSize, width);
    }

    // Three pictures: one on top, two below
    private void layoutThreePic() {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = width;
        params.width = width;

        CircleImageView iv = (CircleImageView) getChildAt(0);
        loadImage(imageUrls.get(0), iv);
        iv.setLayoutParams(params);
        iv.setBorderWidth(borderWidth);
        // At density 1 (width 48, grid 22, gap 1), the top circle covers (12,5)-(34,27). The
        // bottom pair spans y 25 to 48 at x 0–22 and 23–45, so the rows overlap by 2 px.
        iv.layout((width - gridImageSize) / 2 - gap, gap * 5, (width - gridImageSize) / 2 + gridImageSize - gap, gridImageSize + gap * 5);

        iv = (CircleImageView) getChildAt(1);
        loadImage(imageUrls.get(1), iv);
        iv.setLayoutParams(params);
        iv.setBorderWidth(borderWidth);
        iv.layout(0, gridImageSize + gap * 3, gridImageSize, width);

        iv = (CircleImageView) getChildAt(2);
        loadImage(imageUrls.get(2), iv);
        iv.setLayoutParams(params);
        iv.setBorderWidth(borderWidth);
        iv.layout(gridImageSize + gap, gridImageSize + gap * 3, gridImageSize * 2 + gap, width);
    }

    // Four pictures in a 2x2 grid
    private void layoutFourPic() {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = width;
        params.width = width;

        CircleImageView iv = (CircleImageView) getChildAt(0);
        loadImage(imageUrls.get(0), iv);
        iv.setLayoutParams(params);
        iv.setBorderWidth(borderWidth);
        // At density 1 the top row spans y 3 to 25 and the bottom row y 24 to 48. The columns are
        // x 0–22 and 23–45, with a 1 px gap between them.
        iv.layout(0, gap * 3, gridImageSize, gridImageSize + gap * 3);

        iv = (CircleImageView) getChildAt(1);
        loadImage(imageUrls.get(1), iv);
        iv.setLayoutParams(params);
        iv.setBorderWidth(borderWidth);
        iv.layout(gridImageSize + gap, gap * 3, gridImageSize * 2 + gap, gridImageSize + gap * 3);

        iv = (CircleImageView) getChildAt(2);
        loadImage(imageUrls.get(2), iv);
        iv.setLayoutParams(params);
        iv.setBorderWidth(borderWidth);
        iv.layout(0, gridImageSize + gap * 2, gridImageSize, width);

        iv = (CircleImageView) getChildAt(3);
        loadImage(imageUrls.get(3), iv);
        iv.setLayoutParams(params);
        iv.setBorderWidth(borderWidth);
        iv.layout(gridImageSize + gap, gridImageSize + gap * 2, gridImageSize * 2 + gap, width);
    }

}
