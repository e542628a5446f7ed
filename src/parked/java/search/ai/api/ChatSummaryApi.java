/*
 * Declares one call, tagged OooOOOO_2 with the path /ai/openai/v1/chat/completions, that takes a
 * string annotated OooO("Authorization") and a GetAnalyzeInfoRequest, and yields an
 * OpenAiChatCompletionResponse through the OooO0o0_2 parameter. Alongside it, a singleton holder
 * builds a ResponseFormat of type json_schema named chat_summary. The schema's root object
 * requires a summary string and a topics array, and every topic object requires title, content,
 * uids and msgCount.
 */
package search.ai.api;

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

import o0OOoO0o.OooOOo_2;

import o0OOoOOO.OooO0o0_2;

import o0OoOo0o.OooO;
import o0OoOo0o.OooO00o_2;
import o0OoOo0o.OooOOOO_2;

public interface ChatSummaryApi {
    /**
     * Interface fields are implicitly public static final, so this constant exposes the holder's
     * single instance to anyone using the interface.
     */
    final SummaryFormatHolder schemaHolder = SummaryFormatHolder.INSTANCE;

    @OooOOOO_2("/ai/openai/v1/chat/completions")
    Object fetchChatSummary(@OooO("Authorization") String authorization, @OooO00o_2 GetAnalyzeInfoRequest request, OooO0o0_2<? super OpenAiChatCompletionResponse> continuation);

    final class SummaryFormatHolder {
        /**
         * The private constructor leaves this as the only instance.
         */
        static final SummaryFormatHolder INSTANCE = new SummaryFormatHolder();

        private SummaryFormatHolder() {
        }

        // Builds the strict JSON schema the summary response must follow
        public final ResponseFormat buildResponseFormat() {
            // Each call builds a new object graph, filling inner definitions before attaching them
            // to their parents, and returns the outermost ResponseFormat.
            ResponseFormat responseFormat = new ResponseFormat();
            responseFormat.setType("json_schema");
            JsonSchemaDefinition jsonSchemaDefinition = new JsonSchemaDefinition();
            jsonSchemaDefinition.setName("chat_summary");
            // Strict mode pairs with the required lists and the additionalProperties false
            // settings below, which together close both object levels to any undeclared key.
            jsonSchemaDefinition.setStrict(true);
            SchemaDefinition schemaDefinition = new SchemaDefinition();
            schemaDefinition.setType("object");
            SchemaProperties schemaProperties = new SchemaProperties();
            PropertyDefinition propertyDefinition = new PropertyDefinition();
            propertyDefinition.setType("string");
            // Length hints such as 2-3 sentences live only in description text; the schema itself
            // enforces no length.
            propertyDefinition.setDescription("Overall summary, 2-3 sentences summarizing the main chat content");
            schemaProperties.setSummary(propertyDefinition);
            ArrayPropertyDefinition arrayPropertyDefinition = new ArrayPropertyDefinition();
            arrayPropertyDefinition.setType("array");
            arrayPropertyDefinition.setDescription("List of topics");
            TopicItem topicItem = new TopicItem();
            topicItem.setType("object");
            TopicProperties topicProperties = new TopicProperties();
            PropertyDefinition propertyDefinition2 = new PropertyDefinition();
            propertyDefinition2.setType("string");
            propertyDefinition2.setDescription("Topic title, 5-15 characters");
            topicProperties.setTitle(propertyDefinition2);
            PropertyDefinition propertyDefinition3 = new PropertyDefinition();
            propertyDefinition3.setType("string");
            propertyDefinition3.setDescription("Detailed topic content, 2-4 sentences summarizing");
            topicProperties.setContent(propertyDefinition3);
            // The uids items are plain integers, described by a SimpleArrayItem that carries a
            // type and nothing else.
            ArrayPropertyDefinition arrayPropertyDefinition2 = new ArrayPropertyDefinition();
            arrayPropertyDefinition2.setType("array");
            arrayPropertyDefinition2.setDescription("List of participating user uids");
            SimpleArrayItem simpleArrayItem = new SimpleArrayItem();
            simpleArrayItem.setType("integer");
            arrayPropertyDefinition2.setItems(simpleArrayItem);
            topicProperties.setUids(arrayPropertyDefinition2);
            PropertyDefinition propertyDefinition4 = new PropertyDefinition();
            propertyDefinition4.setType("integer");
            propertyDefinition4.setDescription("Number of messages in the topic");
            topicProperties.setMsgCount(propertyDefinition4);
            topicItem.setProperties(topicProperties);
            // These required names must match the four properties set on topicProperties above;
            // renaming one without the other leaves a required key that is never defined.
            topicItem.setRequired(OooOOo_2.OooOOO(new String[]{"title", "content", "uids", "msgCount"}));
            topicItem.setAdditionalProperties(false);
            arrayPropertyDefinition.setItems(topicItem);
            schemaProperties.setTopics(arrayPropertyDefinition);
            schemaDefinition.setProperties(schemaProperties);
            // Both root keys are required, so a reply must include topics even when that array is
            // empty, since no minimum length is set.
            schemaDefinition.setRequired(OooOOo_2.OooOOO(new String[]{"summary", "topics"}));
            schemaDefinition.setAdditionalProperties(false);
            jsonSchemaDefinition.setSchema(schemaDefinition);
            responseFormat.setJsonSchema(jsonSchemaDefinition);
            return responseFormat;
        }
    }
}
