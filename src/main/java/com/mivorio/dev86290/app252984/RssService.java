/*
 * Downloads one feed per intent on the IntentService worker thread and streams it into a
 * FeedWriter for the given channel. onHandleIntent reads the channel, URL and flags from the
 * extras, broadcasts FEED_STARTING and records the refresh time in SharedPreferences. It then
 * fetches the URL with a DefaultHttpClient, unwraps gzip, picks the element handlers and runs a
 * StreamParser. Errors are posted as message runnables to a Handler made in onCreate. Afterwards,
 * items the refresh did not touch can be deleted, and FEED_PROCESSED is broadcast once the static
 * run counter is back to zero.
 */
package com.mivorio.dev86290.app252984;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.feeds.parser.FeedParseException;
import com.feeds.parser.StreamParser;
import com.feeds.parser.handlers.ElementHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class RssService extends IntentService
{
	/**
	 * Per-intent state that each onHandleIntent call overwrites.
	 */
	private long channelId = -1; 
	private String url = "";
	/**
	 * The Handler is built in onCreate, which runs on the main thread, so runnables posted through
	 * it from the worker thread run on the main thread.
	 */
	private WeakReference<Handler> handlerRef = null;
	private Handler handler = null;
	/**
	 * Counts fetches in progress. It goes up after FEED_STARTING and down after the fetch, and
	 * FEED_PROCESSED is only sent when it is back to zero.
	 */
	private static int mServiceCount = 0;
	/**
	 * Static so that onDestroy can cancel whichever parse is running; it is set back to null when
	 * onHandleIntent finishes.
	 */
	private static StreamParser<FeedWriter> parser = null;
	private FeedWriter fw = null;
	private FeedParserSet mParserSet = new FeedParserSet();
	
	public RssService() {
		super("RssService");
	}
	
	/**
	 * The message is dropped when the handler has been collected or onCreate has not run yet.
	 */
	private void PostMessage(final String msg)
	{
		if (handlerRef != null)
		{
			Handler h = handlerRef.get();
			if (h != null)
				h.post(new MessageToastRunnable(msg, this));
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		handler = new Handler();
		handlerRef = new WeakReference<Handler>(handler);
	}
	
	@Override
	public void onDestroy() {
		if (parser != null)
		{
			parser.cancel();
			parser = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// All of the work below needs extras; an intent without them sends no broadcasts and
		// fetches nothing.
		Bundle extras = intent.getExtras();
		url = "";
		if (extras != null) {
			channelId = extras.getLong("CHANNEL_ID");
			url = extras.getString("URL");
			boolean bMediaSupport = extras.getBoolean("MEDIA_SUPPORT");
			boolean bFlickrActivity = extras.getBoolean("FLICKR_ACTIVITY", false);
			boolean bYouTube = extras.getBoolean("YOU_TUBE_FEED", false);
			
			// YouTube feeds are parsed without media support, but bYouTube still gives the
			// FeedWriter below media support.
			if (bYouTube)
				bMediaSupport = false;
			
			Intent bcastIntent = new Intent();
			bcastIntent.setAction("com.mivorio.dev86290.app252984.intent.action.FEED_STARTING");
	        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        bcastIntent.putExtra("URL", url);
	        bcastIntent.putExtra("STARTING", true);
	        sendBroadcast(bcastIntent);

	        ++mServiceCount;
			
			// Stored under the channel id and reused by the delete at the end, which removes this
			// channel's items whose last_update is earlier than this stamp.
			String strDateBeforeRefresh = DateFormatter.getCurrentDate();
			boolean parsed = false;
			SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app252984.RssRefreshDates", Context.MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putString(String.valueOf(channelId), strDateBeforeRefresh);
					editor.commit();
				}
			}
	        
			// Flickr activity feeds skip format sniffing and register only the RSS handler, with
			// media support on.
			if (bFlickrActivity)
			{
				ContentResolver cr = getContentResolver();
				fw = new FeedWriter(cr, channelId, true, false);

				System.setProperty("httpclient.useragent", "com.mivorio.dev86290.app252984");
				
				HttpClient httpClient = new DefaultHttpClient();
				
				HttpGet httpGet = null;
				HttpParams params = httpClient.getParams();
				
				InputStream is = null;
				PushbackInputStream pin = null;
				try
				{			 
					// Prepare a request object
					httpGet = new HttpGet(url);
					 
					// Set socket timeout
					params.setParameter("http.socket.timeout", new Integer(10*1000));
					HttpProtocolParams.setUserAgent(params, "com.mivorio.dev86290.app252984");
					
					// Set redirecting to false
					HttpClientParams.setRedirecting(params, false);
					 
					// Execute the GET call and obtain the response
					HttpResponse getResponse = httpClient.execute(httpGet);
					// 10*1000 is a 10-second socket timeout. Redirects are off, so a 3xx reply is
					// handed to the parser as it is and leaves parsed false.
					HttpEntity getResponseEntity = getResponse.getEntity();
					
					is = getResponseEntity.getContent();
					
					// The header check is case-insensitive, so "GZIP" is also unwrapped.
					Header header = getResponse.getFirstHeader("Content-Encoding");
					if (header != null && header.getValue().equalsIgnoreCase("gzip"))
					{
						is = new GZIPInputStream(is);
					}

					try
					{
						pin = new PushbackInputStream(is, 1024);
						
						ArrayList<ElementHandler> lst = new ArrayList<ElementHandler>();
						mParserSet.addParser(lst, new RssFeedParser(true), true, false, false);
						ElementHandler[] arr = new ElementHandler[lst.size()];
						arr = lst.toArray(arr);

						parser = new StreamParser<FeedWriter>(arr);
						parser.parse(pin, fw);
						// parsed is true only when parsing ends without an exception and the
						// status is 200. A body with any other status is still parsed, but it
						// cannot trigger the delete.
						parsed = (getResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
					}
					catch(FeedParseException e)
					{
						// This catch and the next one take every exception thrown while reading or
						// parsing, including a connection drop mid-stream, and report each one as
						// a parse error.
						PostMessage(getString(R.string.error_parsing_xml));
					}
					catch(Exception e)
					{
						PostMessage(getString(R.string.error_parsing_xml));
					}
					finally
					{
						if (pin != null)
							pin.close();
						// An IOException from closing is reported by the outer handler.
						is.close();
					}
				}
		        catch (UnknownHostException e) {
		        	// UnknownHostException is a subclass of IOException, so it has to be caught
		        	// first.
		        	PostMessage(getString(R.string.unable_to_resolve_host));
				} catch (IOException e) {
					PostMessage(e.getMessage());
				} catch (IllegalArgumentException e) {
					PostMessage(e.getMessage());
				} catch (IllegalStateException e) {
					PostMessage(getString(R.string.invalid_url_unable_to_process_data));
				}
				// Runs after success or any caught failure and releases the connections of this
				// intent's own client.
				httpClient.getConnectionManager().shutdown();
			}
			else
			{
				ContentResolver cr = getContentResolver();
				boolean bPinterest = (url != null && !url.equals("") && url.contains("www.pinterest.com"));
				fw = new FeedWriter(cr, channelId, (bMediaSupport || bYouTube), bPinterest);
	
				System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev86290.app252984)");
				
				HttpClient httpClient = new DefaultHttpClient();
				
				HttpGet httpGet = null;
				HttpParams params = httpClient.getParams();
				
				InputStream is = null;
				PushbackInputStream pin = null;
				try
				{			 
					// Prepare a request object
					httpGet = new HttpGet(url);
					 
					// Set socket timeout
					params.setParameter("http.socket.timeout", new Integer(10*1000));
					HttpProtocolParams.setUserAgent(params, "Mozilla/5.0 (com.mivorio.dev86290.app252984)");
					
					// Set redirecting to false
					HttpClientParams.setRedirecting(params, false);
					 
					// Execute the GET call and obtain the response
					HttpResponse getResponse = httpClient.execute(httpGet);
					HttpEntity getResponseEntity = getResponse.getEntity();
					
					is = getResponseEntity.getContent();
					
					Header header = getResponse.getFirstHeader("Content-Encoding");
					if (header != null && header.getValue().equalsIgnoreCase("gzip"))
					{
						is = new GZIPInputStream(is);
					}

					try
					{
						// Both streams use the same 1024 size, so the whole sniff buffer always
						// fits back into the pushback buffer.
						byte[] b = new byte[1024];
						WrappedInputStream wis = new WrappedInputStream(is);
						pin = new PushbackInputStream(wis, 1024);
						
						// Peek at the start of the document to detect the feed format
						int bytesRead = pin.read(b);
						
						String strFirstBit = new String(b);
						
						// The three checks are independent. A document such as "<?xml ...?><rss
						// version=...>" sets only bRSS.
						boolean bRDF = strFirstBit.contains("<rdf:RDF");
						boolean bAtom = strFirstBit.contains("<feed");
						boolean bRSS = strFirstBit.contains("<rss");
						
						// bytesRead is -1 at end of stream, so there is nothing to push back. Otherwise
						// the parser sees the document from its first byte.
						if (bytesRead > 0)
							pin.unread(b, 0, bytesRead);
						
						// When no known root tag is found, both the RSS and Atom handlers are
						// registered so that either root can still be handled.
						if (!bRDF && !bAtom && !bRSS)
							bRSS = bAtom = true;
						
						ArrayList<ElementHandler> parserList = new ArrayList<ElementHandler>();
						
						// RDF needs both a channel handler and an item handler.
						if (bRDF)
						{
							mParserSet.addParser(parserList, new RdfFeedParser(), bMediaSupport, bYouTube, true);
							mParserSet.addParser(parserList, new RdfItemParser(), bMediaSupport, bYouTube, true);
						}
						if (bRSS)
							mParserSet.addParser(parserList, new RssFeedParser(bMediaSupport), bMediaSupport, bYouTube, true);
						if (bAtom)
							mParserSet.addParser(parserList, new AtomFeedParser(), bMediaSupport, bYouTube, true);

						ElementHandler[] arr = new ElementHandler[parserList.size()];
						arr = parserList.toArray(arr);
						
						parser = new StreamParser<FeedWriter>(arr);
						parser.parse(pin, fw);
						parsed = (getResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
					}
					catch(FeedParseException e)
					{
						PostMessage(getString(R.string.error_parsing_xml));
					}
					catch(Exception e)
					{
						PostMessage(getString(R.string.error_parsing_xml));
					}
					finally
					{
						if (pin != null)
							pin.close();
						is.close();
					}
				}
		        catch (UnknownHostException e) {
		        	PostMessage(getString(R.string.unable_to_resolve_host));
				} catch (IOException e) {
					PostMessage(e.getMessage());
				} catch (IllegalArgumentException e) {
					PostMessage(e.getMessage());
				} catch (IllegalStateException e) {
					PostMessage(getString(R.string.invalid_url_unable_to_process_data));
				}
				httpClient.getConnectionManager().shutdown();
			}
			
			// Decremented on every path, including failed fetches, so a failure does not block
			// FEED_PROCESSED.
			--mServiceCount;
	        
			// extras is known to be non-null here. Only a feed that was read says which items it dropped.
			if (parsed && extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false))
			{
				ContentResolver cr = getContentResolver();
				cr.delete(ItemsContract.CONTENT_URI, "channel_id= ? AND last_update < ?", new String[] {String.valueOf(channelId), strDateBeforeRefresh });
			}

	        if (mServiceCount == 0)
	        {
				bcastIntent = new Intent();
				bcastIntent.setAction("com.mivorio.dev86290.app252984.intent.action.FEED_PROCESSED");
		        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        bcastIntent.putExtra("URL", url);
		        bcastIntent.putExtra("STARTING", false);
		        sendBroadcast(bcastIntent);
	        }

	        // Clears the static parser so that a later onDestroy has nothing to cancel.
	        if (parser != null)
	        {
				parser = null;
			}
		}
	}
}
