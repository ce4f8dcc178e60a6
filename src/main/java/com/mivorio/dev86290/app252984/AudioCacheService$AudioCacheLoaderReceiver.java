package com.mivorio.dev86290.app252984;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader results. Only a result whose filename matches the load in progress is
 * acted on, so results of a superseded load are dropped.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService svc)
    {
        super();
        this.service = svc;
    }

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        String act = intent.getAction();
        if ("com.mivorio.dev86290.app252984.AudioCacheLoader.broadcast.LOADED".equals(act))
        {
            final String filename = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
            if (filename!=null && filename.equals(service.loadingFileName)){
                service.loadedFileName = filename;
                // The loaded map replaces the whole in-memory cache. Items added since the last
                // save are lost.
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev86290.app252984.extra.AUDIO_CACHE");
                if (filename.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }
                // The new map instance has no listener yet, so one is attached before LOADED is
                // announced.
                service.cache.setListener(new ServiceCacheListener(service));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else
        {

            if ("com.mivorio.dev86290.app252984.AudioCacheLoader.broadcast.CANCELLED".equals(act))
            {
                final String filename = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
                if (filename!=null && filename.equals(service.loadingFileName)){
                    service.broadcastCancelled(filename);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
            else if ("com.mivorio.dev86290.app252984.AudioCacheLoader.broadcast.ERROR".equals(act))
            {
                final String filename = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
                if (filename!=null && filename.equals(service.loadingFileName)){
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }


}
