package com.lanmerex.TmExApp.adapter;

/**
 * A list that feeds a MultiTypeAdapter: setAdapter hands the adapter this list's data and sends
 * it the list's later changes (null detaches).
 */
public interface AdapterListApi {

    void setAdapter(MultiTypeAdapter adapter);
}
