/*
 * Holds a downloaded file's name and path; only the name can be read back.
 */
package com.lanvanix.horror_audio_book.model;

/**
 * One downloaded .mp3 file of the Horror-Audio-Books folder.
 */
public class DownloadedItem {
    private String fileName;
    private String filePath;

    public DownloadedItem(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }
}
