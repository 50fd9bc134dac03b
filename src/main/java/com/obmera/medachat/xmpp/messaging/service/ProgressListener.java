package com.obmera.medachat.xmpp.messaging.service;

/**
 * Hears an upload's progress (UploadConnection.upload); nothing calls it yet.
 */
public interface ProgressListener {
}
