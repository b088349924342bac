package com.garlemex.sdk.log;

import android.os.Bundle;

import com.garlemex.sdk.network.connect.IDeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.util.NetworkUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeoutException;

/**
 * Thread reading {@link LogRecord} from a queue and sending them to the API.
 *
 */
public final class LogSender  extends Thread implements ILogSender {

  /**
   * Queue used to synchronize the thread sending statistics with the rest of the SDK.
   */
  private final Queue<LogRecord> queue = new LinkedList<LogRecord>();

  /**
   * Control that this daemon thread can be stopped if needed.
   */
  private boolean stopped;
  
  /**
   * Failure count for the current record. After 3 failures the record is dropped
   * and the {@link #run()} loop waits for 20 seconds.
   */
  private int failureCount;
  
  /**
   * Synchronization object used for failure retries.
   */
  private final Object retryLock = new Object();
  
  /**
   * The current connect used by the SDK.
   */
  private final IDeezerConnect connect;
  
  public LogSender(IDeezerConnect connect) {
    this.connect = connect;
  }
  
  /**
   * Get the first record in the FIFO to send it in the network.
   * @return the oldest {@link LogRecord} in queue or {@code null} if the sender was stopped
   */
  private LogRecord takeNextRecord() {
    // The record is only peeked here, not removed; run() polls it after the send attempts, so
    // enqueue keeps adding behind it.
    LogRecord record = null;
    
    synchronized (this.queue) {
      // Loop guards against spurious wakeups; shutdown's notifyAll together with the stopped flag
      // is the only exit while the queue is empty.
      while (this.queue.isEmpty() && !this.stopped) {
        try {
          this.queue.wait();
        } catch (InterruptedException e) {
          // Nothing to do on interruption, the stopped flag will do the work
        }
      }

      if (!this.stopped) {
        record = this.queue.peek();
      }
    }
    
    return record;
  }
  
  /**
   * Send a {@link LogRecord} to the API in a synchronous call
   * @return the HTTP response
   */
  private String sendRecord(LogRecord record) {
    // A null result means the send failed, and the caller retries.
    String response = null;

    Bundle params = new Bundle();
    params.putString("track", encodeRecord(record));
    params.putString("app_id", this.connect.getAppId());
    DeezerRequest logRequest = new DeezerRequest("log/listen", params);

    try {
      response = this.connect.requestSync(logRequest);
    } catch (IOException e) {
      waitAfterFailure(e);
    } catch (DeezerError e) {
      waitAfterFailure(e);
    }    
    
    return response;
  }
  
  /**
   * Check exception type and if it's a timeout, wait a extra amount of time.
   */
  private void waitAfterFailure(Exception e) {
    long sleepTime;
    
    // Ordinary failures count toward the 3-attempt limit with a 2 s pause. TimeoutException is
    // only ever passed by run() after the limit is reached, and gets a 20 s pause.
    if (!(e instanceof TimeoutException)) {
      this.failureCount++;
      sleepTime = 2000L;
    } else {
      sleepTime = 20000L;
    }
    
    synchronized (this.retryLock) {
      try {
        // Uses wait rather than sleep so shutdown's notifyAll can cut the pause short.
        this.retryLock.wait(sleepTime);
      } catch (InterruptedException exceptionInside) {
        // Nothing to do in case of thread interruption
      }
    }
  }
  
  /**
   * XORs the record description with the access token (or the radio token) and encodes the result.
   * @param record the record to be encoded
   * @return the encoded record
   */
  private String encodeRecord(LogRecord record) {
    String plainString = record.getSongId() + "|" +  record.getMode().getValue() + '|' + (record.isPreview() ? 1 : 0);
    
    String key = this.connect.getAccessToken();
    if (key == null) {
      key = this.connect.getRadioToken();
    }
    
    // Only the first min(key, text) characters are XORed and kept; e.g. "123|1|0" (7 chars)
    // against a 5-char key yields 5 bytes. With no token at all, the result encodes zero bytes.
    int byteArraySize = (key == null) ? 0 : Math.min(key.length(), plainString.length()); 
    byte[] byteArray = new byte[byteArraySize];
    
    for(int i=0; i<byteArraySize; i++) {  
      // Characters are truncated to a byte after the XOR, so only the low 8 bits of each char are
      // kept.
      byteArray[i] = (byte) (key.charAt(i) ^ plainString.charAt(i));
    }  
    
    return NetworkUtils.encodeBytes(byteArray);
  }
  
  /**
   * Stop the thread on the next loop
   */
  @Override
  public final void shutdown() {
    // Pending records are dropped, not flushed.
    synchronized (this.queue) {
      this.queue.clear();
    }
    
    // The flag is set between the two locked blocks and read by the loops; the following notifyAll
    // calls wake any waiting thread so it sees the flag.
    this.stopped = true;
    
    synchronized (this.queue) {
      this.queue.notifyAll();
    }
    
    synchronized (this.retryLock) {
      this.retryLock.notifyAll();
    }
  }
  
  /**
   * Add a record to the FIFO.
   * The same record will be sent later.
   * @param record the record to be sent 
   */
  @Override
  public final void enqueue(LogRecord record) {
    synchronized (this.queue) {
      this.queue.add(record);
      this.queue.notifyAll();
    }
  }

  @Override
  public final void run() {
    while (!this.stopped) {
      LogRecord record = takeNextRecord();
      
      if (record != null) {
        // Reset for each record so every record gets up to 3 attempts.
        this.failureCount = 0;
        boolean recordSent = false;
        
        while (!this.stopped && !recordSent && this.failureCount < 3) {
          String response = sendRecord(record);
          recordSent = (response != null);
        }
        
        // The head is removed whether it was sent or given up on, so a failing record never blocks
        // the queue.
        synchronized (this.queue) {
          this.queue.poll();
        }
        
        if (!this.stopped && this.failureCount >= 3) {
          waitAfterFailure(new TimeoutException());
        }
      }
    }
  }

}
