/*
 * Builds an OkHttp dispatcher whose executor keeps no core threads, starts a thread whenever none
 * is idle to take a call, and ends idle threads after 60 seconds; threads are named after the host
 * and are not daemons.
 */
package com.lanmerex.TmExtApp.network.dispatcher;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.internal.Util;

public class DispatcherFactory {

    public static Dispatcher factory(String hostName){
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                0,
                Integer.MAX_VALUE,
                60, TimeUnit.SECONDS,
                new SynchronousQueue<>(),
                Util.threadFactory("OkHttp-"+hostName,false));

        return new Dispatcher(executor);
    }
}
