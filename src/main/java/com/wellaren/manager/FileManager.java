/*
 * Picks download file names and paths inside the app's external Downloads folder.
 * prepareDownloadFolder creates the folder and should run before a file is written there.
 */
package com.wellaren.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

public final class FileManager {
    private final File downloadFolder;

    public FileManager(Context context) {
        downloadFolder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public void prepareDownloadFolder() {
        downloadFolder.mkdirs();
    }

    public String getFileName(String contentDisposition, String url, String mimetype) {
        // Note the order: guessFileName takes the url first, then the content disposition.
        return URLUtil.guessFileName(url, contentDisposition, mimetype);
    }

    public Uri getDestinationUri(String fileName) {
        return Uri.fromFile(new File(downloadFolder, fileName));
    }
}
