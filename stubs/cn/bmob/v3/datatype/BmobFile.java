// Stand-in for the Bmob backend SDK (cn.bmob.v3): a file column value; upload copies into the store's folder.
package cn.bmob.v3.datatype;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.bmob.v3.listener.UploadFileListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URI;
import java.util.UUID;

public class BmobFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private String filename;
	/** A file: URL of the uploaded copy. */
	private String url;
	private transient File local;

	public BmobFile(File file) {
		local = file;
	}

	public String getFilename() {
		return filename;
	}

	public String getFileUrl() {
		return url;
	}

	/** Copies the file into the store's folder and fills in name and URL; the listener runs on the main thread. */
	public void upload(Context context, final UploadFileListener listener) {
		IOException error = null;
		File dir = new File(context.getFilesDir(), "bmob_stand_in_files");
		File copy = new File(dir, UUID.randomUUID() + "_" + local.getName());
		dir.mkdirs();
		try (InputStream in = new FileInputStream(local); OutputStream out = new FileOutputStream(copy)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			filename = local.getName();
			url = copy.toURI().toString();
		} catch (IOException e) {
			error = e;
		}
		final String message = error == null ? null : "upload failed: " + error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (message == null)
					listener.onSuccess();
				else
					listener.onFailure(9016, message);
			}
		});
	}

	/** Decodes the uploaded file into the view, scaled down by powers of two towards width x height (0 = full size). */
	public void loadImageThumbnail(Context context, ImageView view, int width, int height) {
		if (url == null)
			return;
		String path = new File(URI.create(url)).getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null)
			view.setImageBitmap(bitmap);
	}
}
