/*
 * Loads an image into the view with Picasso and, once loading succeeds, can replace it with a
 * circular bitmap sized from the crop dimensions. The string and URL loaders both parse to a Uri
 * and go through loadImage. setCropSize turns cropping on, and it has to be called before a load
 * completes for that load to be cropped.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;

import app.parser.AppUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.URL;

public class CroppableImageView extends AppCompatImageView {

    public boolean cropEnabled = false;
    public int cropWidth = 0;
    public int cropHeight = 0;

    public CroppableImageView(Context context) {
        this(context, null);
    }

    public void loadFromString(String uriPath) {
        loadImage(Uri.parse(uriPath));
    }

    public CroppableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CroppableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void loadFromUrl(URL url) {
        loadImage(Uri.parse(url.toString()));
    }

    /**
     * The load is asynchronous. The crop runs only from onSuccess, so on error nothing further
     * happens and no crop is attempted.
     */
    public void loadImage(Uri uri) {
        Picasso.with(getContext()).load(uri).into(this, new Callback() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess() {
                cropBitmap();
            }
        });
    }

    /**
     * Scales by the longer side, then doubles the result. Example: a 400x200 bitmap with crop
     * 100x100 gives a ratio of 100/400 = 0.25, so 100x50, and the circular bitmap is requested at
     * 200x100. Only the crop dimension on the longer side is used, and square images use
     * cropHeight.
     */
    public void cropBitmap() {
        if (!cropEnabled) return;
        Bitmap image = ((BitmapDrawable) getDrawable()).getBitmap();
        if (image != null) {

            int sourceWidth = image.getWidth();
            int sourceHeight = image.getHeight();

            // scale so that the longer side matches the crop size
            double scaleRatio;
            if (sourceWidth > sourceHeight) {
                scaleRatio = cropWidth / (double) sourceWidth;
            } else {
                scaleRatio = cropHeight / (double) sourceHeight;
            }

            int cropSourceWidth = (int) (scaleRatio * sourceWidth);
            int cropSourceHeight = (int) (scaleRatio * sourceHeight);

            int resultWidth = 2 * cropSourceWidth;
            int resultHeight = 2 * cropSourceHeight;

            setImageBitmap(AppUtils.makeCircularBitmap(image, resultWidth, resultHeight));
        }
    }

    public void setCropSize(int width, int height) {
        cropEnabled = true;
        cropWidth = width;
        cropHeight = height;
    }
}
