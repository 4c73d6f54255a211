/*
 * Extracts a downloaded archive, content.zip or countries.zip, from the app's root directory into
 * a content or countries folder beside it, then deletes the archive. Each entry's canonical path
 * is checked against the target folder before anything is written. Folders are created as needed,
 * and files are copied through a 2048-byte buffer. Any exception stops extraction and returns
 * false, leaving the archive and any files already written; the listener gets the type and result
 * on the main thread.
 */
package eu.europa.ec.ehic.tasks;

import android.os.AsyncTask;

import com.pelsavia.commons.log.Log;

import eu.europa.ec.ehic.application.EHICApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipTask extends AsyncTask<Void, Void, Boolean> {
	public static final int DOWNLOAD_CONTENT = 0;
	public static final int DOWNLOAD_COUNTRIES = 1;
	
	
	public static interface OnUnzipListener {
		public void onFileUnzipped(int downloadType, boolean success);		
	}	
	
	private OnUnzipListener listener;
	private int type;
	private String fileName;
	
	public UnzipTask(int downloadType, OnUnzipListener listener) {
		// Any type other than DOWNLOAD_CONTENT is treated as countries, both for the archive name
		// and for the target folder.
		this.fileName = (downloadType == DOWNLOAD_CONTENT) ? "content.zip" : "countries.zip";
		this.type = downloadType;
		this.listener = listener;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		int size;
        byte[] buffer = new byte[2048];
        String path = EHICApplication.getInstance().getRootDirectory().getPath();

        try {
        	File f = new File(path + "/" + ((type == DOWNLOAD_CONTENT) ? "content" : "countries"));
        	if(!f.exists()) {                        
          	  f.mkdirs();      
        	}
        	
        	// The canonical form resolves '..' parts and links, so entry paths can be compared
        	// with it as plain strings.
        	String targetPath = f.getCanonicalPath();
        	FileInputStream fileInputStream = new FileInputStream(new File(path + "/" + fileName));
        	ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
        	ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                System.out.println("Extracting: " +zipEntry);
                File entryFile = new File(path + "/" + ((type == DOWNLOAD_CONTENT) ? "content" : "countries") + "/" + zipEntry.getName());
                String entryPath = entryFile.getCanonicalPath();
                // An entry must resolve to the folder itself or to something inside it. With
                // target /r/content, '../x' resolves to /r/x and is rejected, and the added
                // separator keeps /r/contentX from passing the prefix test.
                if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator)) {
                    zipInputStream.close();
                    throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {                                             
                    if(!entryFile.exists()){                    
                        Log.v(this.getClass().getName(), "Creating folder " + entryFile.getAbsolutePath() + ".");
                    	boolean creationSucces = entryFile.mkdirs();                    
                        Log.v(this.getClass().getName(), "Folder creation successful? " + creationSucces + ".");
                    } 
                    // Directory entries carry no data, so the loop moves on to the next entry.
                    continue;                                                 
                } else {                
                    // An archive need not list a file's folders as entries of their own.
                    entryFile.getParentFile().mkdirs();
                    // An existing file at this path is overwritten.
                    FileOutputStream fileOutputStream = new FileOutputStream(entryFile);             
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, buffer.length);
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies exactly one entry.
                    while ((size = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                        bufferedOutputStream.write(buffer, 0, size);
                    }                      
                    bufferedOutputStream.flush();                  
                    bufferedOutputStream.close();                    
                }                                             
            }
            zipInputStream.close();
        }catch (Exception e)    {
            e.printStackTrace();
            return false;
        }  
        // The archive is deleted only after every entry was extracted.
        new File(path + "/" + fileName).delete();
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		Log.v(this.getClass().getName(),"Unzipping done with result " + result);
		if (listener != null) {
			listener.onFileUnzipped(type, result);
		}
	}
}
