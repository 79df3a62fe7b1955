// Stand-in for com.github.yalantis:ucrop: a plain crop screen that shows the image and, on "Crop", saves its centred part of the requested aspect ratio to the destination.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Must be declared in the app's manifest. */
public class UCropActivity extends Activity {

    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Uri input = extras.getParcelable(UCrop.EXTRA_INPUT_URI);
        try {
            source = decode(input);
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(source);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> cropAndSave());
        buttons.addView(cancel);
        buttons.addView(crop);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    private Bitmap decode(Uri input) throws IOException {
        if (input == null) {
            throw new IllegalArgumentException("No image to crop");
        }
        try (InputStream stream = getContentResolver().openInputStream(input)) {
            Bitmap bitmap = stream != null ? BitmapFactory.decodeStream(stream) : null;
            if (bitmap == null) {
                throw new IOException("The image could not be decoded: " + input);
            }
            return bitmap;
        }
    }

    private void cropAndSave() {
        Bundle extras = getIntent().getExtras();
        Uri output = extras.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        float ratioX = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        int width = source.getWidth();
        int height = source.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if (width > height * ratio) {
                width = Math.max(1, Math.round(height * ratio));
            } else {
                height = Math.max(1, Math.round(width / ratio));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        String formatName = extras.getString(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME, Bitmap.CompressFormat.JPEG.name());
        int quality = extras.getInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90);
        try (OutputStream stream = output != null ? getContentResolver().openOutputStream(output) : null) {
            if (stream == null) {
                throw new IOException("No destination for the cropped image");
            }
            cropped.compress(Bitmap.CompressFormat.valueOf(formatName), quality, stream);
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, width / (float) height)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, width)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, height));
        finish();
    }

    private void finishWithError(Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }
}
