package com.mivorio.dev86290.app252984;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.api.client.googleapis.json.GoogleJsonError.ErrorInfo;
import com.google.api.services.youtube.YouTube;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * The <code>Fetcher</code> queries the YouTube Data API for search results,
 * playlist items and channel uploads and stores the returned entries in the
 * local database.
 * 
 */
public final class YouTubeFeedFetcher {
	
	/**
	 * The last sync time.
	 */
	private long lastSyncTime = -1;
	
	
	/**
	 * The last error message.
	 */
	String errorMessage = "";


	/**
	 * The last error code, or 0 if no error has been set.
	 */
	private int errorCode = 0;

	
	
	/**
	 * The application context to get resources from.
	 */
	private Context context;
	
	
	/**
	 * The YouTube Data API service interface.
	 */
	YouTube youTubeService;
	
	
	/**
	 * Constructor.
	 * @param ctx the application context
	 */
	public YouTubeFeedFetcher(Context ctx) {
		// context must be assigned before any setError call, because setError reads its message
		// resource through it.
		context = ctx;
		errorMessage = "";
		errorCode = 0;
		// The package name is passed as the application name to the service builder.
		String applicationName = "com.mivorio.dev86290.app252984";
		YouTube.Builder youtubeBuilder = new YouTube.Builder(
				new com.google.api.client.http.javanet.NetHttpTransport(),
						new com.google.api.client.json.jackson2.JacksonFactory(),
						new FetcherCallback(this)).setApplicationName(applicationName);
		youTubeService = youtubeBuilder.build();
		// If the youtubeService is null then we cannot run it
		if((youTubeService == null)) {
			setError(50);
		}
	}	

	
	
	/**
	 * Create and insert a new entry.
	 * 
	 * @param resolver the content resolver.
	 * @param channelId the channel id.
	 * @param videoId the video id.
	 * @param title the title.
	 * @param description the description.
	 * @param pubDate the publication date.
	 * @param thumb the thumb url.
	 */
	private static void insertEntry(ContentResolver resolver, long channelId, String videoId, String title, String description, String pubDate, String thumb) {
		// Every text column is written, and null arguments are stored as the empty string, so rows
		// from this insert never hold SQL NULL text.
		ContentValues entryValues = new ContentValues();
		entryValues.put("channel_id", Long.valueOf(channelId));
		if(videoId != null) {
			entryValues.put("video_id", videoId);
		} else { 
			entryValues.put("video_id", "");
		}
		if(title != null) {
			entryValues.put("title", title);
		} else { 
			entryValues.put("title", "");
		}
		if(description != null) {
			entryValues.put("description", description);
		} else { 
			entryValues.put("description", "");
		}
		if(pubDate != null) {
			entryValues.put("pubdate", pubDate);
		} else { 
			entryValues.put("pubdate", "");
		}
		if(thumb != null) {
			entryValues.put("thumb", thumb);
		} else { 
			entryValues.put("thumb", "");
		}

		resolver.insert(EntryColumns.ENTRIES_URI, entryValues);
	}	
	
	
	
	
	/**
	 * Uses the Google Data Error structure to map the returned error reason into an API ErrorCode.
	 * 
	 * @param serviceExcep the Google Data Service Exception.
	 */
	private void mapServiceError(com.google.api.client.googleapis.json.GoogleJsonResponseException serviceExcep) {
		// Defaults to 99 when no listed reason appears. The first recognised reason in iteration
		// order decides the code, for example quotaExceeded gives 58.
		int errCode = 99;
		// An error body that is not the API's JSON has no details and stays 99.
		if(serviceExcep.getDetails() != null) {
			Iterator<ErrorInfo> errIterator = serviceExcep.getDetails().getErrors().iterator();
			while(errIterator.hasNext()) {
				String reason = errIterator.next().getReason();
			
				// Data errors
				if(reason.equals("keyInvalid")) {
					errCode = 53;
					break;
				}
				if(reason.equals("playlistNotFound")) {
					errCode = 54;
					break;
				}
				if(reason.equals("playlistItemsNotAccessible")) {
					errCode = 57;
					break;
				}

				// Quota errors
				if(reason.equals("quotaExceeded")) {
					errCode = 58;
					break;
				}
			
				// Service errors
				if(reason.equals("accessNotConfigured")) {
					errCode = 59;
					break;
				}
			}
		}
		setError(errCode);
	}   

	

	
	/**
	 * Set the error message and error code.
	 * 
	 * @param newError the new error code to set
	 */
	final void setError(int newError){
		// The message is rebuilt from the resource on every call. A code of zero or below adds no
		// suffix and leaves errorCode unchanged; 52 gives the resource text followed by " (52)".
		errorMessage = context.getResources().getString(R.string.youtube_data_error);
		if(newError > 0) {
			errorMessage += " (" + newError + ")";
			errorCode = newError;
		} 
	}
	

    
    /**
     * Processes the parsed URI for a Data API Search query.
     * It requests the search results and inserts them one by one into the database.
     * 
     * @param feedLoc the location of the feed
     * @param channelId the channel id the entries belong to
     * @param resolver the content resolver to insert entries
     * @return true if entries were added or the search returned no items
     */
	final boolean syncSearchResults(Uri feedLoc, long channelId, ContentResolver resolver) {
		// Returns false for a null location, a missing q or key, a null response or any failure.
		// Returns true once a row is inserted or the search returns no items.
		boolean addedSomething = false;
		if(feedLoc != null) {
			// Get the optional query parameters we'll be using for this query
			String queryParameterPart = feedLoc.getQueryParameter("part");
			// An absent or empty part or fields falls back to a default. The default fields ask
			// only for the values insertEntry stores.
			if((queryParameterPart == null) || queryParameterPart.equals("")) {
				queryParameterPart = "snippet";
			}
			String queryParameterFields = feedLoc.getQueryParameter("fields");
			if((queryParameterFields == null) || queryParameterFields.equals("")) {
				queryParameterFields = "items(id/videoId,snippet/publishedAt,snippet/title,snippet/description,snippet/thumbnails/default/url)";
			}
			
			// Get the mandatory query parameters we'll be using for this query
			// If they aren't set or aren't valid, then we cannot run it
			String queryParameterQ = feedLoc.getQueryParameter("q");
			// q and key are mandatory; either one missing sets error 52, and no request is sent.
			if((queryParameterQ == null) || queryParameterQ.equals("")) {
				setError(52);
				return addedSomething;
			}
			String queryParameterApiKey = feedLoc.getQueryParameter("key");
			if((queryParameterApiKey == null) || queryParameterApiKey.equals("")) {
				setError(52);
				return addedSomething;
			}
			
			// Video feed should be returned to this object
			com.google.api.services.youtube.model.SearchListResponse videoFeed = null;
			try {
				YouTube.Search.List search =
						youTubeService
						.search()
									.list(queryParameterPart);
				search.setKey(queryParameterApiKey);
				search.setQ(queryParameterQ);
				search.setType("video");
				search.setFields(queryParameterFields);
				search.setMaxResults(Long.valueOf(50L));
				videoFeed = search.execute();
				if(videoFeed != null) {
					List<com.google.api.services.youtube.model.SearchResult> response = videoFeed.getItems();
					if((response != null) && !response.isEmpty()) {
						// Rows are inserted one at a time as they are read, so a failure part-way
						// through leaves the earlier rows in the database.
						for(com.google.api.services.youtube.model.SearchResult video : response) {
							com.google.api.services.youtube.model.ResourceId videoId = video.getId();
							com.google.api.services.youtube.model.Thumbnail 
								thumbDetails = video.getSnippet().getThumbnails().getDefault();
							// insert a new entry row with the results
							insertEntry(resolver, channelId, 
									videoId.getVideoId(), 
									video.getSnippet().getTitle(), 
									video.getSnippet().getDescription(), 
									video.getSnippet().getPublishedAt().toStringRfc3339(), 
									thumbDetails.getUrl());
							addedSomething = true;
						}
					} else {
						// No videos match the search criteria.
						addedSomething = true;
					}
				}  
			} catch (com.google.api.client.googleapis.json.GoogleJsonResponseException e) {
				// addedSomething is not reset here, so rows inserted before a service error still
				// produce true.
				mapServiceError(e);
			} catch (IOException e) {
				setError(99);
			} catch (Throwable t) {
				// Any other failure reports 99 and returns false, even when some rows were already
				// inserted.
				setError(99);
				addedSomething = false;
			}
		}
		return addedSomething;
	}



    /**
     * Processes the parsed URI for a Data API PlaylistItems query.
     * It requests the playlist items and inserts them one by one into the database.
     * 
     * @param feedLoc the location of the feed
     * @param channelId the channel id the entries belong to
     * @param resolver the content resolver to insert entries
     * @return true if entries were added or the playlist returned no items
     */
	final boolean syncPlaylistItems(Uri feedLoc, long channelId, ContentResolver resolver) {
		// Same contract as syncSearchResults, with playlistId required in place of q.
		boolean addedSomething = false;
		if(feedLoc != null) {
			// Get the optional query parameters we'll be using for this query
			String queryParameterPart = feedLoc.getQueryParameter("part");
			if((queryParameterPart == null) || queryParameterPart.equals("")) {
				queryParameterPart = "snippet";
			}
			String queryParameterFields = feedLoc.getQueryParameter("fields");
			if((queryParameterFields == null) || queryParameterFields.equals("")) {
				// The default fields take the video id from snippet/resourceId rather than from
				// id.
				queryParameterFields = "items(snippet/resourceId/videoId,snippet/publishedAt,snippet/title,snippet/description,snippet/thumbnails/default/url)";
			}
			
			// Get the mandatory query parameters we'll be using for this query
			// If they aren't set or aren't valid, then we cannot run it
			String queryParameterPlaylistId = feedLoc.getQueryParameter("playlistId");
			if((queryParameterPlaylistId == null) || queryParameterPlaylistId.equals("")) {
				setError(52);
				return addedSomething;
			}
			String queryParameterApiKey = feedLoc.getQueryParameter("key");
			if((queryParameterApiKey == null) || queryParameterApiKey.equals("")) {
				setError(52);
				return addedSomething;
			}
			
			// Playlist item feed should be returned to this object
			com.google.api.services.youtube.model.PlaylistItemListResponse playlistItemFeed = null;
			try {
				YouTube.PlaylistItems.List playlistItems =
						youTubeService
						.playlistItems()
									.list(queryParameterPart);
				playlistItems.setPlaylistId(queryParameterPlaylistId);
				playlistItems.setKey(queryParameterApiKey);
				playlistItems.setFields(queryParameterFields);
				playlistItems.setMaxResults(Long.valueOf(50L));
				playlistItemFeed = playlistItems.execute();
				if(playlistItemFeed != null) {
					List<com.google.api.services.youtube.model.PlaylistItem> response = playlistItemFeed.getItems();
					if((response != null) && !response.isEmpty()) {
						for(com.google.api.services.youtube.model.PlaylistItem playlistItem : response) {
							com.google.api.services.youtube.model.Thumbnail 
								thumbDetails = playlistItem.getSnippet().getThumbnails().getDefault();
							// insert a new entry row with the results
							insertEntry(resolver, channelId, 
									playlistItem.getSnippet().getResourceId().getVideoId(), 
									playlistItem.getSnippet().getTitle(), 
									playlistItem.getSnippet().getDescription(), 
									playlistItem.getSnippet().getPublishedAt().toStringRfc3339(), 
									thumbDetails.getUrl());
							addedSomething = true;
						}
					} else {
						// No items in the playlist.
						addedSomething = true;
					}
				}  
			} catch (com.google.api.client.googleapis.json.GoogleJsonResponseException e) {
				// As in the search method, rows inserted before a service error still produce
				// true.
				mapServiceError(e);
			} catch (IOException e) {
				setError(99);
			} catch (Throwable t) {
				setError(99);
				addedSomething = false;
			}
		}
		return addedSomething;
	}

	
    
    /**
     * Processes the parsed URI for a Data API Channel Uploads query.
     * It requests the channel's uploads playlist id and then syncs the
     * playlist items of that uploads playlist.
     * 
     * @param feedLoc the location of the feed
     * @param channelId the channel id the entries belong to
     * @param resolver the content resolver to insert entries
     * @return the result of syncing the uploads playlist items
     */
	final boolean syncChannelUploads(Uri feedLoc, long channelId, ContentResolver resolver) {
		// Makes two requests: it looks up the uploads playlist for forUsername, then returns the
		// result of syncPlaylistItems for that playlist.
		boolean addedSomething = false;
		if(feedLoc != null) {
			// Get the optional query parameters we'll be using for this query
			String queryParameterPart = feedLoc.getQueryParameter("part");
			if((queryParameterPart == null) || queryParameterPart.equals("")) {
				// This query defaults to contentDetails, not snippet.
				queryParameterPart = "contentDetails";
			}
			String queryParameterFields = feedLoc.getQueryParameter("fields");
			if((queryParameterFields == null) || queryParameterFields.equals("")) {
				queryParameterFields = "items/contentDetails/relatedPlaylists/uploads";
			}
			
			// Get the mandatory query parameters we'll be using for this query
			// If they aren't set or aren't valid, then we cannot run it
			String queryParameterForUsername = feedLoc.getQueryParameter("forUsername");
			if((queryParameterForUsername == null) || queryParameterForUsername.equals("")) {
				setError(52);
				return addedSomething;
			}
			String queryParameterApiKey = feedLoc.getQueryParameter("key");
			if((queryParameterApiKey == null) || queryParameterApiKey.equals("")) {
				setError(52);
				return addedSomething;
			}
			
			// Channel feed should be returned to this object
			com.google.api.services.youtube.model.ChannelListResponse playlistFeed = null;
			try {
				YouTube.Channels.List getPlaylists =
						youTubeService
						.channels()
									.list(queryParameterPart);
				getPlaylists.setForUsername(queryParameterForUsername);
				getPlaylists.setKey(queryParameterApiKey);
				getPlaylists.setFields(queryParameterFields);
				playlistFeed = getPlaylists.execute();
				if(playlistFeed != null) {
					List<com.google.api.services.youtube.model.Channel> response = playlistFeed.getItems();
					// Only the first item of the response is used. An empty response sets error
					// 55; an empty uploads id sets 56.
					if((response != null) && !response.isEmpty()) {
						// Now we have the uploads playlist Id, query for the playlist items.
						String uploadsPlaylistId = response.get(0).getContentDetails().getRelatedPlaylists().getUploads();
						if((uploadsPlaylistId == null) || uploadsPlaylistId.equals("")) {
							setError(56);
						} else {
							// The built URI carries only playlistId and key, so syncPlaylistItems
							// applies its own default part and fields.
							String feedUrlString = "https://www.googleapis.com/youtube/v3/playlistItems?&playlistId=" + uploadsPlaylistId;
							// Parse the string to get a Uri reference and run it
							Uri itemsFeedUri = Uri.parse(feedUrlString + "&key=" + queryParameterApiKey);
							if(itemsFeedUri != null) {
								// Errors set inside syncPlaylistItems stay on this fetcher,
								// because it is the same instance.
								addedSomething = syncPlaylistItems(itemsFeedUri, channelId, resolver);
							}
						}
					} else {
						// Failed to find the uploads playlist Id
						setError(55);
					}
				}  
			} catch (com.google.api.client.googleapis.json.GoogleJsonResponseException e) {
				mapServiceError(e);
			} catch (IOException e) {
				setError(99);
			} catch (Throwable t) {
				setError(99);
			}
		}
		return addedSomething;
	}
	
}
