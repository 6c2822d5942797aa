/*
 * Loads an image from a full URL into an ImageView, using the Constants bitmap cache keyed by the
 * URL itself. loadImage shows a cached bitmap at once. On a miss, LoadImage downloads and decodes
 * the image in the background through urlCall, caches it, and shows it only if the view's tag
 * still equals tagName. The URL is used exactly as given, and nothing is saved to disk.
 */
package com.norsarex.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class LoadImageUrl{
	
	String imageUrl,tagName,imageType;
	ImageView imageView;
	Bitmap bitmap = null;
	
	public void loadImage(ImageView img,String url,String tagname){

		imageView = img;
		imageUrl=url;
		tagName = tagname;
		
			final Bitmap bitmap = Constants.getImageFromCache(imageUrl);
			if(bitmap != null) {
				 if((imageView.getTag().toString()).compareTo(tagName)==0){
					imageView.setImageBitmap(bitmap);
					}
			}else{
				// execute() runs on AsyncTask's default serial executor, so downloads queued here
				// run one after another.
				new LoadImage(imageView,imageUrl,tagName).execute();

			}
	}
		
		public class LoadImage extends AsyncTask<Void, Void, Bitmap> {
			String imageUrl,tagName,imageType;
			Bitmap bitmap = null;
			ImageView imageView;
			
			
			public LoadImage(ImageView img,String url,String tagname) {
				super();
				imageView = img;
				imageUrl=url;
				tagName = tagname;
			}
	
			@Override
			protected Bitmap doInBackground(Void... params) {
	
					try {
						// isExists is false in this call, so urlCall always downloads over the
						// network.
						bitmap = urlCall(imageUrl, false);
						if(bitmap != null){
								// The cache key is the URL string, the same key loadImage looks
								// up.
								Constants.addImageToCache(imageUrl, bitmap);
						}
					} catch (Exception E) {
						E.printStackTrace();
						return null;
					}
				return bitmap;
			}
	
			@Override
			protected void onPostExecute(Bitmap image) {
				if (image != null) {
					// As in loadImage, a view whose tag changed since the request keeps its
					// current image.
					if ((imageView.getTag().toString()).compareTo(tagName)==0){
						imageView.setImageBitmap(image);
					}
				}
			}
			
			/**
			 * Returns null on any failure, since every exception is caught here. When imageView is
			 * set, images wider than 720 pixels are subsampled by the rounded width ratio; for
			 * example, 1440 wide gives 2 and decodes 720 wide. Each side is then resized through
			 * Constants.pxtodptoPX.
			 */
			public Bitmap urlCall(String imageUrl,boolean isExists){
				Bitmap bitmap = null;
				
				System.out.println("urlCall imageUrl===> "+imageUrl);
				
				try {
					if(!isExists){
	
					URLConnection connection = new URL(imageUrl).openConnection();
					connection.setUseCaches(true);
	
					int len;
					byte[] buffer = new byte[1024];
					InputStream is = connection.getInputStream();
					ByteArrayOutputStream os = new ByteArrayOutputStream();
	
					// read returns -1 at the end of the stream; holding all the bytes in memory
					// lets them be decoded twice, once for bounds and once for pixels.
					while ((len = is.read(buffer)) > -1) {
						os.write(buffer, 0, len);
					}
					os.flush();
					is.close();
					// Convert the input stream to a bitmap.
	
					BitmapFactory.Options options = new BitmapFactory.Options();
					if (imageView != null) {
	
						options.inJustDecodeBounds = true;
						BitmapFactory
								.decodeStream(
										new ByteArrayInputStream(os.toByteArray()),
										new Rect(), options);
						int reqWidth = 720;
	
						if (reqWidth == 0) {
							reqWidth = imageView.getWidth();
						}
	
						int width = options.outWidth;
						// Determine how much to scale down the image
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						int widthSample = 1, heightSample = 1;
						if (width > 200) {
						
							if (width > reqWidth) {
								// Calculate ratio of width to requested width
								try {
									widthSample = Math.round(((float) width / reqWidth));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
	
						// Use the larger ratio as the final one
						int sample = heightSample > widthSample ? heightSample
								: widthSample;
	
						options.inSampleSize = sample;
						options.inJustDecodeBounds = false;
					}
					bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()),
							new Rect(), options);
	
					bitmap = Bitmap.createScaledBitmap(bitmap, (int)Constants.pxtodptoPX(bitmap.getWidth()), (int)Constants.pxtodptoPX(bitmap.getHeight()), true);
	
				}else{
					BitmapFactory.Options options = new BitmapFactory.Options();
	                options.inJustDecodeBounds = false;
	                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	                bitmap = BitmapFactory.decodeFile(imageUrl, options);
	                
				}
	
				}catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			}


			}

}
