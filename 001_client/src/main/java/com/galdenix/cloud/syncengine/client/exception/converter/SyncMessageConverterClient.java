/*
 * Process-wide converter client whose chain is built from three converters added in a fixed order:
 * connection errors, foreign-key violations, then the other sync failures. getInstance lazily
 * creates the shared instance under the class lock, and the base class decides when setChain runs.
 */
package com.galdenix.cloud.syncengine.client.exception.converter;

import com.galdenix.bee.bl.exception.converter.ErrorMessageConverterClient;

public class SyncMessageConverterClient extends ErrorMessageConverterClient {
    public static SyncMessageConverterClient singleton;

    public static synchronized SyncMessageConverterClient getInstance() {
	if (singleton == null)
	    singleton = new SyncMessageConverterClient();

	return singleton;
    }

    @Override
    public void setChain() {
	ConnectionExceptionMessageConverter connectionExceptionMessageConverter = new ConnectionExceptionMessageConverter();
	FKSyncExceptionMessageConverter fKSyncExceptionMessageConverter = new FKSyncExceptionMessageConverter();
	OtherSyncExceptionMessageConverter otherSyncExceptionMessageConverter  = new OtherSyncExceptionMessageConverter();
	
	setErrorMessageConverter(connectionExceptionMessageConverter);
	setErrorMessageConverter(fKSyncExceptionMessageConverter);
	setErrorMessageConverter(otherSyncExceptionMessageConverter);
    }

}
