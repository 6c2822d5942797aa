/*
 * Loads an image into an ImageView, first from the shared bitmap cache in Constants and otherwise
 * through a background AsyncTask. loadImage looks up the cache by the raw file name. On a miss,
 * LoadImage builds a remote URL or a local path from the type code, then reads or downloads and
 * decodes the bitmap in urlCall and stores it in the cache. For type "P" it also writes the bitmap
 * to the app's parties folder through SaveImage. Either way, the bitmap is shown only if the
 * view's tag still equals tagName when it is ready.
 */
package com.norsarex.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageLoader{
	
	/**
	 * These fields hold the latest loadImage arguments; each LoadImage task copies them in its
	 * constructor, so a later call does not change a request already running.
	 */
	String fileName,imageType,tagName;
	ImageView imageView;
	
	public void loadImage(ImageView img,String name,String type,String tagname){

		imageView = img;
		fileName=name;
		imageType = type;
		tagName = tagname;
		
			final Bitmap bitmap = Constants.getImageFromCache(fileName);
			if(bitmap != null) {
				 // The tag check keeps a view that has since been given another tag from showing
				 // this image.
				 if((imageView.getTag().toString()).compareTo(tagName)==0){
				 	imageView.setImageBitmap(bitmap);
					}
			}else{
				// The thread-pool executor lets several downloads run at the same time instead of
				// one after another.
				new LoadImage(imageView,fileName,imageType,tagName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
	}
		
		public class LoadImage extends AsyncTask<Void, Void, Bitmap> {
			String imageType,tagName,fileName,imageName;
			Bitmap bitmap = null;
			ImageView imageView;
			String imageUrl;
			
			public LoadImage(ImageView img,String name,String type,String tagname) {
				super();
				imageView = img;
				fileName=name;
				imageType = type;
				tagName = tagname;
			}
	
			@Override
			protected Bitmap doInBackground(Void... params) {
	
				try {
					// The name is normalised by removing spaces and lowercasing, e.g. "Party One"
					// becomes "partyone", then ".jpg" is added unless the URL already has ".jpg" or
					// ".png".
					imageName = fileName;
					imageName = imageName.replace(" ", "");
					imageName = imageName.toLowerCase();
					// Type "N", "G", "L" or "P" picks the source; any other type leaves bitmap null,
					// so nothing is cached or shown.
					if(imageType.compareTo("N")==0 || imageType.compareTo("G")==0){
						imageUrl = (imageType.compareTo("N")==0 ? Constants.strNewsImageUrl : Constants.strGalleryImageUrl) + imageName;
						if(!imageUrl.contains(".jpg") && !imageUrl.contains(".png"))
							imageUrl += ".jpg";
						bitmap = urlCall(imageUrl, false);
					}else
					if(imageType.compareTo("L")==0){
						imageUrl = Constants.strLeaderImageUrl + imageName;
						if(!imageUrl.contains(".jpg") && !imageUrl.contains(".png"))
							imageUrl += ".jpg";
						bitmap = urlCall(imageUrl, false);
					}else if(imageType.compareTo("P")==0){
						// isExists records whether the local copy was found; when it was not, the
						// image is fetched from the movies URL instead.
						boolean isExists = false;
						// The local path uses the raw fileName, not the normalised name, matching
						// the file name SaveImage writes.
						imageUrl = Constants.imagePath+Constants.applicationContext.getPackageName()+"/parties/"+fileName;
						if(!imageUrl.contains(".jpg") && !imageUrl.contains(".png"))
							imageUrl += ".jpg";
						File myFile = new File(imageUrl);
						if(myFile.exists()){
							// Passing true makes urlCall decode the file directly, with no
							// download, subsampling or resizing.
							bitmap = urlCall(imageUrl, true);
							isExists = true;
						}else
							bitmap = null;
						
						if(!isExists){
							imageUrl = Constants.strMoviesImageUrl + imageName;
							if(!imageUrl.contains(".jpg") && !imageUrl.contains(".png"))
								imageUrl += ".jpg";
							bitmap = urlCall(imageUrl, false);
						}
					}
					// For "P", the bitmap is written to disk even when it was just read from
					// there. The cache key is the raw fileName, the same key loadImage looks up.
					if(bitmap != null){
						if(imageType.compareTo("P")==0){
							SaveImage (bitmap);
						}
							Constants.addImageToCache(fileName, bitmap);
					}
				} catch (Exception E) {
					// Any exception here, such as a null type or name reaching compareTo, ends the
					// task with null, so onPostExecute leaves the view unchanged.
					E.printStackTrace();
					return null;
				}
				return bitmap;
			}
	
			@Override
			protected void onPostExecute(Bitmap image) {
				if (image != null) {
					// This runs on the UI thread after doInBackground and applies the same tag
					// check as loadImage.
					if ((imageView.getTag().toString()).compareTo(tagName)==0){
						imageView.setImageBitmap(image);
					}
				}
			}
			
			/**
			 * Returns null when any step fails, because every exception is caught and printed here
			 * rather than passed to the caller.
			 */
			public Bitmap urlCall(String imageUrl,boolean isExists){
				Bitmap bitmap = null;
				try {
					if(!isExists){
	
					URLConnection connection = new URL(imageUrl).openConnection();
					connection.setUseCaches(true);
	
					int len;
					byte[] buffer = new byte[1024];
					InputStream is = connection.getInputStream();
					ByteArrayOutputStream os = new ByteArrayOutputStream();
	
					// read returns -1 at the end of the stream, so the loop copies every chunk
					// into memory; keeping the bytes lets them be decoded twice.
					while ((len = is.read(buffer)) > -1) {
						os.write(buffer, 0, len);
					}
					os.flush();
					is.close();
					// Convert the input stream to a bitmap.
	
					BitmapFactory.Options options = new BitmapFactory.Options();
					if (imageView != null) {
	
						// With inJustDecodeBounds set, this first decode only fills outWidth and
						// outHeight and returns no bitmap.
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
						// Only images wider than both 200 and 720 pixels are subsampled. For
						// example, width 1500 gives round(1500/720.0) = 2, so the decoder halves
						// each side to 750 wide, while width 1000 gives round(1.39) = 1, so there
						// is no subsampling.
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
					// When imageView is null, the options stay at their defaults and the image is
					// decoded at full size.
					bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()),
							new Rect(), options);

					// Each side is then resized through Constants.pxtodptoPX, after any
					// subsampling.
					bitmap = Bitmap.createScaledBitmap(bitmap, (int)Constants.pxtodptoPX(bitmap.getWidth()), (int)Constants.pxtodptoPX(bitmap.getHeight()), true);

				}else{
					BitmapFactory.Options options = new BitmapFactory.Options();
	                options.inJustDecodeBounds = false;
	                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	                // The local branch keeps ARGB_8888 quality and applies no subsampling or
	                // resizing.
	                bitmap = BitmapFactory.decodeFile(imageUrl, options);
				}

				}catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			/**
			 * Writes the bitmap as PNG into the parties folder, creating the folder if needed. A
			 * name without an extension gets ".jpg", matching the path doInBackground checks.
			 */
			public void SaveImage (Bitmap finalBitmap) {
				String root = "";
				if(imageType.compareTo("P")==0){
					root = Constants.imagePath+Constants.applicationContext.getPackageName()+"/parties/";
				}
			File myDir = new File(root);
			
			if(!myDir.exists()){
				myDir.mkdirs();
			}
			String imgName = "";
			if(!fileName.contains(".jpg") && !fileName.contains(".png"))
				imgName = fileName+".jpg";
			else
				imgName = fileName;
			
			File file = new File (myDir, imgName);
			// Deleting first replaces any earlier copy with the same name.
			if (file.exists ()) file.delete (); 
			try {
			FileOutputStream out = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			}catch(Exception E){
				E.printStackTrace();
			}
		}

		}
}
