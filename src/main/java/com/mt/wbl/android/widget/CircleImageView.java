package com.mt.wbl.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mt.wbl.android.R;
import com.mt.wbl.android.util.DensityUtil;

public class CircleImageView extends ImageView {

    /*
     * Default scale type
     */
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;

    /*
     * Bitmap config
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    
    /*
     * The radius of image
     */
    private float imageRadius;
    
    /*
     * The radius of border
     */
    private float borderRadius;

    /*
     * Flag indicates that initialize is completed
     */
    private boolean initialized;

    /* 
     * Flag indicates whether to setup at the time of setting
     * some properties and is not initialized yet
     */
    private boolean setupPending;

    /*
     * Flag indicates whether to show background or not.
     */
    private boolean showBackground;

    /*
     * The width of stroke of the border
     */
    private float borderStrokeWidth;

    /*
     * Bitmap of this ImageView
     */
    private Bitmap mBitmap;

    /*
     * Bitmap Shader of this ImageView
     */
    private BitmapShader mBitmapShader;

    /*
     * Width and height of Bitmap
     */
    private int mBitmapWidth;
    private int mBitmapHeight;
    
    /*
     * The inner bounds of this View
     */
    private final RectF innerBounds;

    /*
     * The outer bounds of this View
     */
    private final RectF viewBounds;

    /*
     * The shader Matrix of this View's Bitmap
     */
    private final Matrix shaderMatrix;

    /*
     * The feature of this View's painting
     */
    private final Paint bitmapPaint;
    
    /*
     * Paint for painting border 
     */
    private final Paint borderPaint;
    
    /*
     * Border color and width
     */
    private int borderColor;
    private int borderWidth;
    
    /*
     * Paint for painting background
     */
    private final Paint backgroundPaint;

    private ColorFilter colorFilter;

    /**
     * Public constructor
     */
    public CircleImageView(Context context) {
        super(context);
        innerBounds = new RectF();
        viewBounds = new RectF();
        shaderMatrix = new Matrix();
        bitmapPaint = new Paint();
        borderPaint = new Paint();
        // Without attributes, the border is 1px light grey and the background is shown.
        borderColor = Color.LTGRAY;
        borderWidth = 1;
        backgroundPaint = new Paint();
        showBackground = true;
        init();
    }
    
    /**
     * Public constructor
     */
    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Public constructor
     */
    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        innerBounds = new RectF();
        viewBounds = new RectF();
        shaderMatrix = new Matrix();
        bitmapPaint = new Paint();
        borderPaint = new Paint();
        backgroundPaint = new Paint();
        
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = array.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 1);
        int backgroundRadius = array.getDimensionPixelSize(R.styleable.CircleImageView_background_radius, 0);
        // A nonzero background_radius hides the white background disc.
        if (backgroundRadius != 0) {
        	showBackground = false;
        } else {
        	showBackground = true;
        }
        borderColor = array.getColor(R.styleable.CircleImageView_border_color, context.getResources().getColor(R.color.light));
        array.recycle();
        init();
    }
    
    private void init() {
        // Calls super because this class's setScaleType override only validates and never applies
        // the value.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        initialized = true;

        // Runs a setup that a superclass constructor asked for before this object was ready.
        if (setupPending) {
            setup();
            setupPending = false;
        }
    }
    
    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other scale type throws. CENTER_CROP is accepted silently, since init() already
        // applied it.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // True throws; false is accepted and does nothing.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable nothing is drawn, not even the border.
        if(getDrawable() == null) {
            return;
        }
         
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

        // Draw order matters: the white disc goes behind transparent pixels, the bitmap sits on
        // it, and the ring goes on top.
        if (showBackground) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, backgroundPaint);
        }
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, bitmapPaint);
        
        if (borderWidth != 0) {
        	canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both radii and the shader matrix depend on the view size, so they are recomputed on
        // every size change.
        setup();
    }

    /**
     * Return the current border color.
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Set the border color of CircleImageView
     */
    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
        	return;
        }

        this.borderColor = borderColor;
        
        // A colour change only needs a repaint. A width change goes through setup() because it
        // moves the radii and the matrix.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    /**
     * Get the width of border
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * Set the width of the border
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
        	return;
        }
        
        this.borderWidth = borderWidth;
        setup();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mBitmap = bm;
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A null drawable gives a null bitmap, so setup() keeps the old shader; onDraw draws
        // nothing while getDrawable() is null.
        mBitmap = drawableToBitmap(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The bitmap is read back from getDrawable() because the superclass resolves the resource.
        mBitmap = drawableToBitmap(getDrawable());
        setup();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        mBitmap = drawableToBitmap(getDrawable());
        setup();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Only bitmapPaint receives the filter; the superclass filter is left unset. Passing the
        // same reference again does nothing.
        if (cf == colorFilter) {
        	return;
        }

        colorFilter = cf;
        bitmapPaint.setColorFilter(colorFilter);
        invalidate();
    }

    private Bitmap drawableToBitmap(Drawable drawable) {    
        if (drawable == null) {
            return null;
        }

        Bitmap bitmap;
        // If the drawable is a bitmap drawable
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        }
        
        else {
            // Otherwise draw the drawable into a new bitmap
            try {
                if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                        || drawable.getIntrinsicHeight() <= 0) {
                    // ColorDrawable, and any drawable without an intrinsic size such as a shape,
                    // is drawn into a fixed 2x2 bitmap instead.
                    bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
                } else {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                }

                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } catch (OutOfMemoryError e) {
                bitmap = null;
                e.printStackTrace();
            }
        }
        
        return bitmap;
    }

    private void setup() {
        // The superclass constructor can call the image setters before init() has run, and before
        // the final fields here are assigned. This guard must come before any field is used;
        // init() then runs the deferred setup.
        if (!initialized) {
            setupPending = true;
            return;
        }
        
        if (mBitmap == null) {
            return;
        }
        
        //Create a shader by the bitmap of drawable
        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(mBitmapShader);
    	
    	//Create a border paint
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        // The ring thickness is always 0.8dp. borderWidth only moves the radii and decides whether
        // the ring is drawn.
        borderStrokeWidth = DensityUtil.dip2px(getContext(), 0.8f);
        borderPaint.setStrokeWidth(borderStrokeWidth);
        
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAntiAlias(true);
        
        mBitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();

        viewBounds.set(0, 0, getWidth(), getHeight());
        
        // For a 100x80 view with borderWidth 2, borderRadius = min(39, 49) = 39.
        borderRadius = Math.min((viewBounds.height() - borderWidth) / 2, (viewBounds.width() - borderWidth) / 2);
        
        // Every edge is inset by borderWidth, so the image is centred in the view. For a 100x80
        // view with borderWidth 2, innerBounds is 96x76 and imageRadius is 38.
        innerBounds.set(borderWidth, borderWidth, viewBounds.width() - borderWidth, viewBounds.height() - borderWidth);
        imageRadius = Math.min(innerBounds.height() / 2, innerBounds.width() / 2);

        updateShaderMatrix();
        invalidate();
    }
    
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares the aspect ratios by cross-multiplying, so there is no division. If the bitmap
        // is relatively wider, it is scaled to the inner height and centred horizontally;
        // otherwise it is scaled to the inner width and centred vertically. For a 200x100 bitmap
        // in 96x76: 15200 > 9600, so scale is 0.76 and dx is (96 - 152) / 2 = -28.
        if (mBitmapWidth * innerBounds.height() > innerBounds.width() * mBitmapHeight) {
            scale = innerBounds.height() / (float) mBitmapHeight;
            dx = (innerBounds.width() - mBitmapWidth * scale) * 0.5f;
        } else {
            scale = innerBounds.width() / (float) mBitmapWidth;
            dy = (innerBounds.height() - mBitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // The offset is snapped to whole pixels and shifted by borderWidth so the image lines up
        // with innerBounds.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        mBitmapShader.setLocalMatrix(shaderMatrix);
    }

}
