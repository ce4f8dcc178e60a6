package com.mivorio.dev86290.app252984;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto item states. Uris the current cache does not contain are
 * ignored, for example after switching caches in the middle of a download.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService svc)
    {
        super();
        this.service = svc;
    }

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        String act = intent.getAction();
        // This check stands apart from the chain below. The actions differ, so at most one branch
        // runs per intent.
        if ("com.mivorio.dev86290.app252984.FileDownloader.broadcast.DOWNLOADING".equals(act))
        {
            final String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                String toPath = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.TO_PATH");
                service.cache.setStatus(uri, CacheState.DOWNLOADING);
                service.broadcastDownloading(uri, toPath);

            }
        }


        if ("com.mivorio.dev86290.app252984.FileDownloader.broadcast.DOWNLOADED".equals(act))
        {
            final String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                String toPath = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.TO_PATH");
                // The item is flagged cached before DOWNLOADED is set, so a listener reacting to
                // the status already sees the flag.
                service.cache.setCached(uri, true);
                service.cache.setStatus(uri, CacheState.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app252984.extra.AUTOPLAY", false);
                service.broadcastDownloaded(uri, toPath, autoplay);
            }
        }
        else
        {

            if ("com.mivorio.dev86290.app252984.FileDownloader.broadcast.CANCELLED".equals(act))
            {
                final String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                    // A cancel only updates the status. This service does not broadcast it.
                    service.cache.setStatus(uri, CacheState.CANCELLED);
                }
            }
            else if ("com.mivorio.dev86290.app252984.FileDownloader.broadcast.ERROR".equals(act))
            {
                final String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                    service.cache.setStatus(uri, CacheState.ERROR);
                    String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.ERROR_MESSAGE");
                    // Without a message, the generic ERROR broadcast with an empty FILE extra is
                    // sent. Otherwise the message is forwarded through broadcastErrorMessage.
                    if (errorMessage==null || errorMessage.length()<=0){
                        service.broadcastError();
                    } else {
                        service.broadcastErrorMessage(uri, errorMessage);
                    }
                }
            }
        }
   }


}
