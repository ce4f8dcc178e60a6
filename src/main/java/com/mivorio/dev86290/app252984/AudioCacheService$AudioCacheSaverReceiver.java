package com.mivorio.dev86290.app252984;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver results for the save in progress. A pending cache is loaded whether the
 * save succeeded, was cancelled or failed, so a switchCache never stalls on a failed save.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService svc)
    {
        super();
        this.service = svc;
    }

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        String act = intent.getAction();
        if ("com.mivorio.dev86290.app252984.AudioCacheSaver.broadcast.SAVED".equals(act))
        {
            final String filename = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
            if (filename!=null && filename.equals(service.savingFileName)){
                service.broadcastSaved(filename);
                service.saving = false;
                // The save state is cleared before loadCache, so a later save is not blocked by
                // the name check.
                service.savingFileName = "";
                if (service.pendingFileName!=null && service.pendingFileName.length()>0) {
                    service.loadCache(service.pendingFileName);
                    // This clear is a no-op when loadCache already cleared the pending name, and
                    // it still drops the pending name if that load was skipped as a duplicate.
                    service.pendingFileName = "";
                }

            }
        }
        else
        {

            if ("com.mivorio.dev86290.app252984.AudioCacheSaver.broadcast.CANCELLED".equals(act))
            {
                final String filename = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
                if (filename!=null && filename.equals(service.savingFileName)){
                    service.broadcastCancelled(filename);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName!=null && service.pendingFileName.length()>0) {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            }
            else if ("com.mivorio.dev86290.app252984.AudioCacheSaver.broadcast.ERROR".equals(act))
            {
                final String filename = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
                if (filename!=null && filename.equals(service.savingFileName)){
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName!=null && service.pendingFileName.length()>0) {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            }
        }
    }


}
