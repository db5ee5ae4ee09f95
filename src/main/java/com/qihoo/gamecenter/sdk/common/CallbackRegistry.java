/*
 * Keeps callbacks in a process-wide map under generated long ids, so code can hold an id and later
 * look up, test for or remove its callback. The map is synchronized and the counter atomic, so
 * concurrent registrations get distinct ids.
 */
package com.qihoo.gamecenter.sdk.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class CallbackRegistry
{
  private static AtomicLong callbackIdCounter = new AtomicLong(0L);
  private static Map<Long, IDispatcherCallback> callbacks = Collections.synchronizedMap(new HashMap<>());

  public static boolean contains(long callbackId)
  {
    return callbacks.containsKey(Long.valueOf(callbackId));
  }

  public static IDispatcherCallback get(long callbackId)
  {
    return callbacks.get(Long.valueOf(callbackId));
  }

  public static long register(IDispatcherCallback callback)
  {
    // A null callback is not stored. The method returns 0, which no registration yields, since ids
    // start at 1.
    if (callback == null)
      return 0L;
    long id = callbackIdCounter.incrementAndGet();
    callbacks.put(Long.valueOf(id), callback);
    return id;
  }

  public static IDispatcherCallback remove(long callbackId)
  {
    return callbacks.remove(Long.valueOf(callbackId));
  }
}
