/*
 * Streams an HTTP response into a file under the external storage root and reports progress
 * through an optional ProgressDialog. Nothing is downloaded, and null is returned, unless external
 * storage is mounted. Errors are logged and then rethrown.
 */
package com.brirodor.base.util;

import android.app.ProgressDialog;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class FileDownloader {

    private FileDownloader() {
    }

    public static File downloadFile(String url, ProgressDialog pd, String outputFile) throws IOException {

        int len = 0;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                URL u = new URL(url);
                URLConnection urlConnection = u.openConnection();
                // The cast throws ClassCastException for non-HTTP URLs, which the catch logs and
                // rethrows.
                HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
                // Only the connect phase gets a five-second limit; no read timeout is set here.
                httpURLConnection.setConnectTimeout(1000 * 5);
                // getContentLength returns -1 when the server sends no length, and that value
                // becomes the dialog maximum.
                if (pd != null)
                    pd.setMax(httpURLConnection.getContentLength());

                InputStream is = httpURLConnection.getInputStream();
                File file = new File(Environment.getExternalStorageDirectory(), outputFile);
                // FileOutputStream without append truncates any existing file of the same name.
                FileOutputStream fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int current = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    current += len;
                    if (pd != null)
                        pd.setProgress(current);
                }

                fos.close();
                bis.close();

                is.close();

                return file;
            }
            return null;
        } catch (Exception e) {
            Log.e("Base", "error downloading file", e);
            // Rethrowing the caught Exception compiles with only IOException declared, because the
            // try block can throw only IOException and unchecked exceptions.
            throw e;
        }

    }
}
