/*
 * Generic callback with untyped payloads for success and failure.
 */
package net.briveria.fairytales.tools;

public interface CommonCallBack {
    void onSuccess(Object success);

    void onError(Object error);
}
