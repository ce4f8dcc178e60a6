/*
 * Passes one download's progress from the transfer loop on to FileDownloader, tagged with the
 * source URI, while HttpDownloader checks the cancel flag between reads.
 */
package com.mivorio.dev86290.app252984;

/**
 * One running download: reports its progress through the downloader and is cancelled by setting
 * cancelled from the main thread.
 */
final class DownloadTask {
    private final FileDownloader service;
    private final String fromUri;
    /**
     * Volatile, so a cancel set on the main thread is seen by the transfer thread without any
     * lock.
     */
    volatile boolean cancelled;

    DownloadTask(FileDownloader service, String fromUri) {
        this.service = service;
        this.fromUri = fromUri;
    }

    /**
     * totalBytes is 0 when the size is unknown.
     */
    void onProgress(long bytesRead, long totalBytes) {
        service.broadcastProgress(fromUri, bytesRead, totalBytes);
    }
}
