/*
 * Summarization and entity translation requests each return an int id that clearRequest and
 * cancelRequest later take.
 */
package app.translate2;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLRPC;

public interface SummaryTranslateApi {
	int summarizeText(TLRPC.TL_messages_summarizeText req, RequestDelegate callback);

	int summarizeRichText(TLRPC.TL_messages_summarizeText req, RequestDelegate callback);

	int translateEntities(TLRPC.TL_textWithEntities textWithEntities, String toLang, RequestDelegate callback);

	void clearRequest(int requestId);

	void cancelRequest(int requestId);
}
