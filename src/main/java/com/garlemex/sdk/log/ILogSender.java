package com.garlemex.sdk.log;

/**
 * Sends the {@link LogRecord}s of played tracks to the API.
 */
public interface ILogSender {

  /**
   * Queues a record to be sent.
   */
  void enqueue(LogRecord record);

  /**
   * Stops sending; queued records are dropped.
   */
  void shutdown();
}
