package com.lanmerex.TmExtApp.network.reponse;

/**
 * The backend's reply envelope: ret == 1 means success and data holds the payload; any other ret
 * is an error whose text is msg.
 */
public class ResponseData<T> {

    public int ret;

    public T data;

    public String msg;
}
