package com.mivorio.dev86290.app252984;

/**
 * Request initializer for the YouTube service; leaves requests unchanged.
 */
final class FetcherCallback implements com.google.api.client.http.HttpRequestInitializer {
 
  final YouTubeFeedFetcher fetcher;

  /**
   * Keeps a reference to the fetcher that created it; requests pass through unchanged.
   */
  FetcherCallback(
      YouTubeFeedFetcher youTubeFetcher) {
    fetcher = youTubeFetcher;
  }

  @Override
  public void initialize(com.google.api.client.http.HttpRequest request) {
    // No request customization.
  }
}
