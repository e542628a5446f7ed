/*
 * Plain text and batch entity translation requests, each returning an int id for clearRequest or
 * cancelRequest.
 */
package app.translate2;

import java.util.ArrayList;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLRPC;

public interface TextTranslateApi {
	int translateText(TLRPC.TL_messages_translateText req, RequestDelegate callback);

	int translateEntities(ArrayList<TLRPC.TL_textWithEntities> textWithEntities, String toLang, RequestDelegate callback);

	void clearRequest(int requestId);

	void cancelRequest(int requestId);
}
