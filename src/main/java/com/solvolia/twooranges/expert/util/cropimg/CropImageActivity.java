package com.solvolia.twooranges.expert.util.cropimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片裁剪界面
 * <p>
 * Extras in: "imagepath" (String form of a file:// or content:// Uri), "ROTATE" (degrees, default
 * 0), "aspectX"/"aspectY" (ratio of the cut) and "outputX"/"outputY" (size of the result in px).
 * The centre of the turned picture is cut to the ratio and shown; confirm returns RESULT_OK with
 * the cut scaled to the output size as the Bitmap extra "CROPBITMAP", cancel returns
 * RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

	/** Longest side kept when decoding, so a camera photo does not fill the heap. */
	private static final int MAX_DECODE_SIDE = 1024;

	@InjectViewFunction(idValue = R.id.crop_image_img)
	private ImageView imageView;
	@InjectViewFunction(idValue = R.id.crop_sure_btn)
	private Button sureButton;
	@InjectViewFunction(idValue = R.id.crop_cancel_btn)
	private Button cancelButton;

	/** 按比例裁剪后的图片 */
	private Bitmap cropBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		MethodUtil.autoInjectAllField(this);

		Intent intent = getIntent();
		try {
			// Each step replaces the bitmap. A failure at any step ends the screen with
			// RESULT_CANCELED.
			Bitmap bitmap = loadBitmap(Uri.parse(intent.getStringExtra("imagepath")));
			bitmap = rotateBitmap(bitmap, intent.getIntExtra("ROTATE", 0));
			// With no aspect extras the cut is square.
			cropBitmap = cropCenter(bitmap, intent.getIntExtra("aspectX", 1),
					intent.getIntExtra("aspectY", 1));
		} catch (IOException e) {
			e.printStackTrace();
			MethodUtil.showToast(this, getString(R.string.crop_image_load_failed));
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		imageView.setImageBitmap(cropBitmap);
		setViewClickListener();
	}

	private void setViewClickListener() {
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without output extras the cut is returned at its own size.
				Bitmap output = Bitmap.createScaledBitmap(cropBitmap,
						getIntent().getIntExtra("outputX", cropBitmap.getWidth()),
						getIntent().getIntExtra("outputY", cropBitmap.getHeight()), true);
				Intent data = new Intent();
				data.putExtra("CROPBITMAP", output);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Decodes the picture at the Uri, halving its size until the longer side is at most
	 * MAX_DECODE_SIDE. Throws IOException when the Uri cannot be read or is not a picture.
	 */
	private Bitmap loadBitmap(Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size, without pixels. It consumes the stream, so the
		// stream is opened again for the real decode.
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();

		options.inSampleSize = 1;
		// Example: 4000x3000 goes 4000 > 1024 to 2, then 2000 > 1024 to 4, and stops at 1000,
		// giving about 1000x750. If the size could not be read it is -1, the loop stops at 1 and
		// the decode below returns null.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (bitmap == null) {
			throw new IOException("not a picture: " + uri);
		}
		return bitmap;
	}

	/** 按角度旋转图片，0度时原样返回 */
	private Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		// For 90 or 270 degrees the result's width and height are swapped.
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
	}

	/**
	 * Cuts the largest aspectX:aspectY rectangle out of the middle of the picture.
	 */
	private Bitmap cropCenter(Bitmap bitmap, int aspectX, int aspectY) {
		int width = bitmap.getWidth();
		// Integer maths. Example: 1000x750 at 1:1 gives height 1000 > 750, so the cut is 750x750
		// starting at x 125, y 0.
		int height = width * aspectY / aspectX;
		if (height > bitmap.getHeight()) {
			height = bitmap.getHeight();
			width = height * aspectX / aspectY;
		}
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
				(bitmap.getHeight() - height) / 2, width, height);
	}
}
