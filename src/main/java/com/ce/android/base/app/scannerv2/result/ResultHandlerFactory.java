/*
 * Holds a private helper that passes a ZXing scan Result to ResultParser and returns a typed
 * ParsedResult; the class cannot be instantiated.
 */
package com.ce.android.base.app.scannerv2.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {

	private ResultHandlerFactory() {
	}	

	private static ParsedResult parseResult(Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}
	

}
