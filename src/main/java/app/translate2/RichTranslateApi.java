/*
 * Rich-message and batch entity translation; each request returns an int id later passed to
 * clearRequest or cancelRequest.
 */
package app.translate2;

import java.util.ArrayList;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLRPC;

public interface RichTranslateApi {
	int translateRichMessage(TLRPC.TL_messages_translateRichMessage req, RequestDelegate callback);

	int translateEntities(ArrayList<TLRPC.TL_textWithEntities> textWithEntities, String toLang, RequestDelegate callback);

	void clearRequest(int requestId);

	void cancelRequest(int requestId);
}
