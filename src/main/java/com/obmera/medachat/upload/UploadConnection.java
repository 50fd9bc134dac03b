/*
 * Declares how a file given by a content Uri is sent with progress callbacks, giving back a string
 * result, and how a send is cancelled.
 */
package com.obmera.medachat.upload;

import android.net.Uri;

import com.obmera.medachat.xmpp.messaging.service.ProgressListener;

import java.io.IOException;

public interface UploadConnection {

	public void abort();
	
	public String upload(Uri file, long attachmentId, String token, ProgressListener progressListener) throws IOException;
	
}
