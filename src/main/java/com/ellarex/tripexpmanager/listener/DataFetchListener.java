package com.ellarex.tripexpmanager.listener;

/**
 * Utils.fetchData calls fetchData off the main thread, then doAfterFetchData on it.
 */
public interface DataFetchListener {
    void fetchData();

    void doAfterFetchData();
}
