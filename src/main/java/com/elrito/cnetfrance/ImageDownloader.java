/*
 * Loads remote images into ImageViews through a file cache keyed by the MD5 hex of the URL.
 * download tries the cache first; on a miss, forceDownload puts a transparent DownloadedDrawable
 * in the view that points weakly at a new BitmapDownloaderTask, so the view itself records which
 * task owns it. The task fetches the URL in the background, writes the body to the cache file and
 * decodes it back. onPostExecute sets the bitmap only if the view still holds that task's
 * drawable, and cancelPotentialDownload uses the same link to cancel a stale task when a recycled
 * view is given a new URL.
 */
package com.elrito.cnetfrance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ImageDownloader {
    
    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes, used as the cache file
     * name by both the writer and the reader. Adding 0x100 before formatting forces three hex
     * digits, so substring(1) keeps a zero-padded pair: byte 0x0a gives 266, then "10a", then
     * "0a". If MD5 is unavailable the result is the empty string.
     */
    public static String getHashedURL(String targetStr) {
        String hash = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update( targetStr.getBytes() );
            byte byteData[] = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
            hash = sb.toString(); // 32 char
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash; 
    }
 
    /**
     * Used for app-private file storage when external storage is not mounted.
     */
    private Context context;
    
    public ImageDownloader(Context context) {
        this.context = context;
    }
    
    public void download(String url, ImageView imageView) {
        download(url, imageView, null);
    }
    
    /**
     * Cookies, when not null, are sent as the request's cookie header. On a cache hit the image is
     * set at once, after cancelling any task still bound to the view for a different URL, so that
     * task cannot replace this bitmap when it finishes.
     */
    public void download(String url, ImageView imageView, String cookies) {
        Bitmap bitmap = getBitmapFromCache(url);
 
        if (bitmap == null) {
        	forceDownload(url, imageView, cookies);
        } else {
            cancelPotentialDownload(url, imageView);
            imageView.setImageBitmap(bitmap);
        }
    }
    
    /**
     * A null URL clears the view. When the view's task already loads the same URL nothing new is
     * started; otherwise the placeholder is set before execution so that a later call or
     * onPostExecute can find the task through the view.
     */
    private void forceDownload(String url, ImageView imageView, String cookies) {
        if (url == null) {
            imageView.setImageDrawable(null);
            return;
        }
     
        if (cancelPotentialDownload(url, imageView)) {
            BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
            DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
            imageView.setImageDrawable(downloadedDrawable);
            task.executeOnSerial(url, cookies);
        }
    }
    
    /**
     * Returns true when a new download may start: either no task is bound to the view, or the
     * bound one was just cancelled. A task's url is set only once doInBackground runs, so a task
     * still waiting to run has a null url and is cancelled even for the same URL.
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
     
        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.url;
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }
    
    /**
     * A null view, a drawable other than DownloadedDrawable, or a task already collected through
     * the weak reference all give null.
     */
    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
       if (imageView != null) {
           Drawable drawable = imageView.getDrawable();
           if (drawable instanceof DownloadedDrawable) {
               DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
               return downloadedDrawable.getBitmapDownloaderTask();
           }
       }
       return null;
    }
    
    /**
     * Transparent placeholder whose only job is the weak link to its task, so the view does not
     * keep a finished task alive.
     */
    static class DownloadedDrawable extends ColorDrawable {
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
            super(Color.TRANSPARENT);
            bitmapDownloaderTaskReference =
                new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }
     
    @SuppressWarnings("deprecation")
	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    	/**
    	 * Held weakly so a pending download does not keep a discarded view, and what it
    	 * references, in memory.
    	 */
    	private final WeakReference<ImageView> imageViewReference;
        private String url;
         
        public BitmapDownloaderTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }
        
        /**
         * On SDK 11 to 13 the task is started on SERIAL_EXECUTOR through reflection, and any
         * exception there is swallowed, leaving the task unstarted; other versions call execute.
         * params must be the url then the cookies, since doInBackground reads both indexes.
         */
        public final AsyncTask<String, Void, Bitmap> executeOnSerial(String... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
                // HONEYCOMB: run on the serial executor through reflection
                try {
                    Method mExecuteOnExecutor = AsyncTask.class.getMethod("executeOnExecutor",
                            Executor.class, Object[].class);
                    Executor SERIAL_EXECUTOR = (Executor) AsyncTask.class.getField("SERIAL_EXECUTOR").get(null);
                    mExecuteOnExecutor.invoke(this, SERIAL_EXECUTOR,
                            params);
                } catch (Exception e) {
                }
            } else {
                return execute(params);
            }
            
            return this;
        }
 
        @Override
        // Actual download method, run in the task thread
        protected Bitmap doInBackground(String... params) {
            // params comes from the execute() call: params[0] is the url.
        	AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        	Bitmap b = null;
        	// Recording the URL here is what lets cancelPotentialDownload recognise a running
        	// download of the same URL.
        	url = params[0];
        	HttpGet getRequest = null;
        	try {
        		getRequest = new HttpGet(url);
        		String cookies = params[1];
        		if (cookies != null)
        			getRequest.setHeader("cookie", cookies);  
				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine().getStatusCode();
	            // Any status other than 200 returns null; the outer finally still closes the
	            // client.
	            if (statusCode != HttpStatus.SC_OK) { 
	                return null;
	            }
	            
	            HttpEntity entity = response.getEntity();
	            if (entity != null) {
	                InputStream inputStream = null;
	                try {
	                    inputStream = entity.getContent(); 
	                    
                        // The body is streamed to a file under the hashed name and then decoded
                        // from that file, so the cache holds exactly the bytes decoded here and
                        // getBitmapFromCache finds them by the same name.
                        String targetFilename = getHashedURL(url);
                        
                        // External storage is used when mounted, otherwise app-private files;
                        // getBitmapFromCache makes the same check, so a file written in one place
                        // is not found while the storage state differs.
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        	File sdCard = Environment.getExternalStorageDirectory();
                        	File cacheDir = new File(sdCard.getAbsolutePath() + "/Android/data/com.elrito.cnetfrance/image-cache");
                        	cacheDir.mkdirs();
                        	File f = new File(cacheDir, targetFilename);
                        	FileOutputStream fOut = null;
                        	try {
                        		fOut = new FileOutputStream(f);
                        		byte[] buf = new byte[4096];
                        		int len;
                        		while((len = inputStream.read(buf)) != -1) {
                        			fOut.write(buf, 0, len);
                        		}
                        		fOut.flush();
                        		fOut.close();
                        		FileInputStream fIn = new FileInputStream(f);
                        		b = BitmapFactory.decodeStream(fIn);
                        		fIn.close();
                        	} catch (IOException e) {
                        		// A failed copy leaves no partial file under the cache name.
                        		if (fOut != null) {
                        			try {
                        				fOut.close();
                        			} catch (IOException closeError) {
                        			}
                        		}
                        		f.delete();
                        	}
                        } else {
	                        try { 
	                        	FileOutputStream fOut = context.openFileOutput(targetFilename, Context.MODE_PRIVATE);
	                        	byte[] buf = new byte[4096];
	                        	int len;
	                        	while((len = inputStream.read(buf)) != -1) {
	                        		fOut.write(buf, 0, len);
	                        	}
	                        	fOut.flush();
                        		fOut.close();
                        		FileInputStream fIn = context.openFileInput(targetFilename);
                        		b = BitmapFactory.decodeStream(fIn);
                        		fIn.close();
	                        } catch (IOException e) {
	                            // Removes a partly written private file on failure, as the
	                            // external branch does.
	                            context.deleteFile(targetFilename);
	                        }
                        }
	                    
	                } finally {
	                    if (inputStream != null) {
	                        inputStream.close();  
	                    }
	                    // Releases the entity whether or not the copy succeeded.
	                    entity.consumeContent();
	                }
	            }
			} catch (IOException e) {
				// Aborting releases the request's connection; whatever b already holds is still
				// returned.
				getRequest.abort();
			} catch (IllegalStateException e) {
                getRequest.abort();
            } catch (Exception e) {
                // the request may not exist if the url could not be parsed
                if (getRequest != null) {
                    getRequest.abort();
                }
            } finally {
                // Runs on every exit path, including the early null return for a bad status.
                if (client != null) {
                    client.close();
                }
            }
            return b;
        }
         
        // Called once the bitmap is downloaded
        @Override
        protected void onPostExecute(Bitmap bitmap) {
        	// A cancelled task never shows its bitmap.
        	bitmap = isCancelled() ? null : bitmap;
        	
        	if (imageViewReference != null) {
        		ImageView imageView = imageViewReference.get();
        		// If the view was collected, imageView is null, the lookup returns null and the
        		// comparison fails, so nothing is set; a recycled view now bound to another task
        		// is left alone as well.
        		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
        		// Change bitmap only if this process is still associated with it
        		if (this == bitmapDownloaderTask) {
        			imageView.setImageBitmap(bitmap);
        		}
        	}
        }
    }
    
    /**
     * Reads the file the task wrote, using the same directory choice and hashed name. A missing
     * file throws FileNotFoundException, which is caught and gives null; a null or empty URL and a
     * file that cannot be decoded also give null.
     */
    private Bitmap getBitmapFromCache(String url) {
    	Bitmap bitmap = null;
    	
        if (url != null && url.length()>0) { 
        	String targetFilename = getHashedURL(url);
        	
        	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        		File sdCard = Environment.getExternalStorageDirectory();
        		File cacheDir = new File(sdCard.getAbsolutePath() + "/Android/data/com.elrito.cnetfrance/image-cache");
        		cacheDir.mkdirs();
        		File f = new File(cacheDir, targetFilename);

        		try {
        			FileInputStream fIn = new FileInputStream(f);
        			
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Gives the decoder a 16 KB scratch buffer.
                    options.inTempStorage = new byte[16 * 1024];
                    bitmap = BitmapFactory.decodeStream(fIn, null, options);  
                    fIn.close();
        		} catch(IOException e) {
        			
        		}
        	} else {
        		try {
        			FileInputStream fIn = context.openFileInput(targetFilename);
        			
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inTempStorage = new byte[16 * 1024];
                    bitmap = BitmapFactory.decodeStream(fIn, null, options);  
                    fIn.close();
        		} catch(IOException e) {
        			
        		}
        	}
            
        } 
        return bitmap; 
    }
}
