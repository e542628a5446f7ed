/*
 * Declares an authorized chat-completions call that takes a GetAnalyzeInfoRequest and yields an
 * OpenAiChatCompletionResponse, and builds a JSON-schema response format for a chat summary.
 * buildResponseFormat assembles the schema bottom-up: per-topic property definitions go into a
 * topic item, the item into a topics array, summary and topics into a top-level object, and that
 * object into a named, strict json_schema format. Each call builds a new object graph; nothing is
 * cached.
 */
package app.ai.api;

import com.lanmerex.server.ArrayPropertyDefinition;
import com.lanmerex.server.GetAnalyzeInfoRequest;
import com.lanmerex.server.JsonSchemaDefinition;
import com.lanmerex.server.OpenAiChatCompletionResponse;
import com.lanmerex.server.PropertyDefinition;
import com.lanmerex.server.ResponseFormat;
import com.lanmerex.server.SchemaDefinition;
import com.lanmerex.server.SchemaProperties;
import com.lanmerex.server.SimpleArrayItem;
import com.lanmerex.server.TopicItem;
import com.lanmerex.server.TopicProperties;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import kotlin.collections.CollectionsKt;

public interface ChatCompletionApi {
    /**
     * Interface fields are implicitly static and final, so this re-exports the nested builder's
     * instance as ChatCompletionApi.INSTANCE.
     */
    ChatSummaryFormat INSTANCE = ChatSummaryFormat.INSTANCE;

    /**
     * bearerToken is attached under the name Authorization, and the response arrives through the
     * continuation typed for OpenAiChatCompletionResponse.
     */
    @POST("/ai/openai/v1/chat/completions")
    Object requestChatCompletion(@Header("Authorization") String bearerToken, @Body GetAnalyzeInfoRequest getAnalyzeInfoRequest, Continuation<? super OpenAiChatCompletionResponse> continuation);
    
    final class ChatSummaryFormat {

        public final static ChatSummaryFormat INSTANCE = new ChatSummaryFormat();

        public final ResponseFormat buildResponseFormat() {
            ResponseFormat responseFormat = new ResponseFormat();
            responseFormat.setType("json_schema");

            JsonSchemaDefinition jsonSchema = new JsonSchemaDefinition();
            jsonSchema.setName("chat_summary");
            // Strict mode holds only if every object lists all its properties as required and
            // forbids extra ones; both object levels below do this, so a new property must also
            // join its required list.
            jsonSchema.setStrict(true);

            SchemaDefinition schema = new SchemaDefinition();
            schema.setType("object");

            SchemaProperties properties = new SchemaProperties();

            PropertyDefinition summary = new PropertyDefinition();
            summary.setType("string");
            // Descriptions guide the model and are not validation, so the sentence counts are not
            // checked here.
            summary.setDescription("Overall summary, 2-3 sentences summarizing the main chat content");
            properties.setSummary(summary);

            ArrayPropertyDefinition topics = new ArrayPropertyDefinition();
            topics.setType("array");
            topics.setDescription("List of topics");

            TopicItem topicItems = new TopicItem();
            topicItems.setType("object");
            topicItems.setAdditionalProperties(false);

            TopicProperties topicProps = new TopicProperties();

            PropertyDefinition title = new PropertyDefinition();
            title.setType("string");
            title.setDescription("Topic title, 5-15 characters");
            topicProps.setTitle(title);

            PropertyDefinition content = new PropertyDefinition();
            content.setType("string");
            content.setDescription("Detailed topic content, 2-4 sentences summarizing");
            topicProps.setContent(content);

            ArrayPropertyDefinition uids = new ArrayPropertyDefinition();
            uids.setType("array");
            uids.setDescription("List of participating user uids");

            SimpleArrayItem uidContent = new SimpleArrayItem();
            uidContent.setType("integer");
            uids.setItems(uidContent);
            topicProps.setUids(uids);

            PropertyDefinition msgCount = new PropertyDefinition();
            msgCount.setType("integer");
            msgCount.setDescription("Number of messages in the topic");
            topicProps.setMsgCount(msgCount);

            topicItems.setProperties(topicProps);
            // Lists exactly the four properties set on topicProps; keep the two in step when
            // adding a field.
            topicItems.setRequired(CollectionsKt.listOf(new String[]{"title", "content", "uids", "msgCount"}));

            topics.setItems(topicItems);
            properties.setTopics(topics);

            schema.setProperties(properties);
            // Mirrors the two properties on SchemaProperties, and the additionalProperties false
            // below closes the top-level object just as the topic item is closed.
            schema.setRequired(CollectionsKt.listOf(new String[]{"summary", "topics"}));
            schema.setAdditionalProperties(false);

            jsonSchema.setSchema(schema);
            responseFormat.setJsonSchema(jsonSchema);

            return responseFormat;
        }
    }
}
