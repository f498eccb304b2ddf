/*
 * Lets the user cut a rectangular region out of an image passed by content Uri, and saves that
 * region. onCreate decodes the Uri at a reduced size, gives the bitmap to CropView and wires Done
 * to saveCrop. saveCrop asks the view for the rectangle in bitmap pixels, cuts it out and writes
 * it to the cache. CropView keeps the rectangle in bitmap coordinates and converts between screen
 * and bitmap through imageRect and scale. It recomputes both on every draw and every touch, so a
 * layout change never leaves a stale mapping.
 */
package com.teldanix.videomaster.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.teldanix.videomaster.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the image of getIntent().getData() to a rectangle the user drags (inside it) and resizes
 * (by its corners). Done writes the region as JPEG to getCacheDir()/crop.jpg and returns
 * RESULT_OK; back returns RESULT_CANCELED.
 */
public class CropActivity extends AppCompatActivity {

    /**
     * Longest side the image is decoded at.
     */
    private static final int MAX_SIDE = 2048;

    /**
     * Both are set in onCreate. The Done listener is attached only after a successful decode, so
     * saveCrop always finds a bitmap.
     */
    private CropView cropView;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.crop);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cropView = findViewById(R.id.crop_view);
        bitmap = decode(getIntent().getData());
        // A missing Uri, an unreadable stream and an image that cannot be decoded all end here
        // with RESULT_CANCELED.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView.setImageBitmap(bitmap);
        findViewById(R.id.tv_crop_done).setOnClickListener(v -> saveCrop());
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. A second stream is opened for the real
            // decode because the first has been consumed.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // The sample doubles until the longer side fits. For a 5000 x 3000 image the longer
            // side goes 5000, 2500, then 1250 at sample 4, so it decodes at about 1250 x 750. If
            // the bounds decode failed, outWidth is -1, the loop never runs and the second decode
            // returns null.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void saveCrop() {
        Rect rect = cropView.getCropRect();
        // getCropRect keeps the rectangle inside the bitmap and at least 1 x 1, which createBitmap
        // needs.
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        File out = new File(getCacheDir() + "/crop.jpg");
        // The same cache file is overwritten each time. Only the result code goes back, so the
        // caller has to read this fixed path.
        try (FileOutputStream stream = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            setResult(RESULT_OK);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so it is in place when the activity finishes. The
        // toolbar's up arrow also comes through here, so it cancels too.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Draws the bitmap fitted inside the padding and the crop rectangle with its corner handles.
     * The rectangle is kept in bitmap pixels; a drag inside moves it, a drag at a corner resizes
     * it, always within the bitmap.
     */
    public static class CropView extends View {
        /**
         * Values 0 to 3 double as the corner indexes that findTarget returns, in the order of its
         * corners array.
         */
        private static final int NONE = -1;
        private static final int LEFT_TOP = 0;
        private static final int RIGHT_TOP = 1;
        private static final int RIGHT_BOTTOM = 2;
        private static final int LEFT_BOTTOM = 3;
        private static final int MOVE = 4;

        private Bitmap bitmap;
        /** The crop rectangle, in bitmap pixels. */
        private final RectF crop = new RectF();
        /** Where the bitmap is drawn, in view pixels. */
        private final RectF imageRect = new RectF();
        private float scale = 1f;
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint dimPaint = new Paint();
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Both are in view pixels. handleRadius is the drawn dot, and touchRadius, three times
         * larger, is the grab area around a corner.
         */
        private final float handleRadius;
        private final float touchRadius;
        /**
         * Chosen on ACTION_DOWN and kept for the rest of the gesture.
         */
        private int mode = NONE;
        /**
         * The previous touch in bitmap pixels, so a move drags by how far the finger travelled
         * since the last event.
         */
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            float density = getResources().getDisplayMetrics().density;
            handleRadius = 8 * density;
            touchRadius = 24 * density;
            dimPaint.setColor(0x99000000);
            linePaint.setColor(Color.WHITE);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2 * density);
            handlePaint.setColor(Color.WHITE);
        }

        /**
         * Shows the bitmap with a crop rectangle inset by a tenth on each side.
         */
        public void setImageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            // For a 1000 x 800 bitmap this gives (100, 80, 900, 720).
            crop.set(w / 10, h / 10, w * 9 / 10, h * 9 / 10);
            invalidate();
        }

        /**
         * The crop rectangle in bitmap pixels, at least 1 x 1.
         */
        public Rect getCropRect() {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Each edge is rounded and then clamped. For a 1000-pixel width, left falls in 0..999
            // and right in left+1..1000, so even a collapsed rectangle yields one pixel.
            int left = (int) clamp(Math.round(crop.left), 0, w - 1);
            int top = (int) clamp(Math.round(crop.top), 0, h - 1);
            int right = (int) clamp(Math.round(crop.right), left + 1, w);
            int bottom = (int) clamp(Math.round(crop.bottom), top + 1, h);
            return new Rect(left, top, right, bottom);
        }

        private void updateImageRect() {
            float availW = getWidth() - getPaddingLeft() - getPaddingRight();
            float availH = getHeight() - getPaddingTop() - getPaddingBottom();
            // Fit-centre: a 2000 x 1000 bitmap in a 1080 x 1500 area gets scale min(0.54, 1.5) =
            // 0.54. It is drawn at 1080 x 540, starting (1500 - 540) / 2 = 480 pixels down.
            scale = Math.min(availW / bitmap.getWidth(), availH / bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            float left = getPaddingLeft() + (availW - w) / 2;
            float top = getPaddingTop() + (availH - h) / 2;
            imageRect.set(left, top, left + w, top + h);
        }

        private float toViewX(float x) {
            // The inverse of the view-to-bitmap conversion in onTouchEvent.
            return imageRect.left + x * scale;
        }

        private float toViewY(float y) {
            return imageRect.top + y * scale;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap == null) {
                return;
            }
            updateImageRect();
            canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
            float l = toViewX(crop.left);
            float t = toViewY(crop.top);
            float r = toViewX(crop.right);
            float b = toViewY(crop.bottom);
            // The image outside the rectangle is dimmed.
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, t, dimPaint);
            canvas.drawRect(imageRect.left, b, imageRect.right, imageRect.bottom, dimPaint);
            // The side bands span only from t to b, so the corners already covered by the top and
            // bottom bands are not darkened twice.
            canvas.drawRect(imageRect.left, t, l, b, dimPaint);
            canvas.drawRect(r, t, imageRect.right, b, dimPaint);
            canvas.drawRect(l, t, r, b, linePaint);
            canvas.drawCircle(l, t, handleRadius, handlePaint);
            canvas.drawCircle(r, t, handleRadius, handlePaint);
            canvas.drawCircle(r, b, handleRadius, handlePaint);
            canvas.drawCircle(l, b, handleRadius, handlePaint);
        }

        private int findTarget(float viewX, float viewY, float x, float y) {
            // Corner distances are measured in view pixels, so the grab area keeps its size at any
            // scale. The MOVE test uses the bitmap-pixel x and y.
            float[][] corners = {
                    {toViewX(crop.left), toViewY(crop.top)},
                    {toViewX(crop.right), toViewY(crop.top)},
                    {toViewX(crop.right), toViewY(crop.bottom)},
                    {toViewX(crop.left), toViewY(crop.bottom)}};
            // Corners are tested before the interior, so a touch near a corner resizes rather than
            // moves. When grab areas overlap on a small rectangle, the lower index wins.
            for (int i = 0; i < corners.length; i++) {
                if (Math.hypot(viewX - corners[i][0], viewY - corners[i][1]) <= touchRadius) {
                    return i;
                }
            }
            return crop.contains(x, y) ? MOVE : NONE;
        }

        private static float clamp(float value, float min, float max) {
            return Math.max(min, Math.min(max, value));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) {
                return false;
            }
            updateImageRect();
            // Converts the touch to bitmap pixels. Points beside the image give values below 0 or
            // past the bitmap size, and the clamps below absorb them.
            float x = (event.getX() - imageRect.left) / scale;
            float y = (event.getY() - imageRect.top) / scale;
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mode = findTarget(event.getX(), event.getY(), x, y);
                    lastX = x;
                    lastY = y;
                    // Returning false for a touch that hits nothing means the rest of that gesture
                    // is not delivered to this view.
                    return mode != NONE;
                case MotionEvent.ACTION_MOVE:
                    // Smallest side: two touch radii on screen, but never more than the bitmap.
                    float min = Math.min(2 * touchRadius / scale, Math.min(w, h));
                    // Example of min: with touchRadius 72 view pixels and scale 0.54, min is 144 /
                    // 0.54, about 267 bitmap pixels.
                    if (mode == MOVE) {
                        // dx is kept in [-left, w - right], so the rectangle keeps its size and
                        // stays inside. With left 100 and right 900 in a 1000-wide bitmap, it can
                        // shift at most 100 pixels either way.
                        float dx = clamp(x - lastX, -crop.left, w - crop.right);
                        float dy = clamp(y - lastY, -crop.top, h - crop.bottom);
                        crop.offset(dx, dy);
                    } else if (mode != NONE) {
                        // A corner moves one horizontal and one vertical edge while the opposite
                        // edges stay fixed. The left edge stops min short of the right one, and
                        // Math.max keeps that bound at 0 or more when the right edge is closer
                        // than min to 0.
                        if (mode == LEFT_TOP || mode == LEFT_BOTTOM) {
                            crop.left = clamp(x, 0, Math.max(crop.right - min, 0));
                        } else {
                            // The mirror rule: right stays at least min beyond left, capped at w
                            // so it never leaves the bitmap.
                            crop.right = clamp(x, Math.min(crop.left + min, w), w);
                        }
                        if (mode == LEFT_TOP || mode == RIGHT_TOP) {
                            crop.top = clamp(y, 0, Math.max(crop.bottom - min, 0));
                        } else {
                            crop.bottom = clamp(y, Math.min(crop.top + min, h), h);
                        }
                    }
                    lastX = x;
                    lastY = y;
                    // Redraws with the new rectangle after every move, whether or not it changed.
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Ends the gesture, so later moves do nothing until a new down picks a target.
                    mode = NONE;
                    return true;
            }
            return true;
        }
    }
}
