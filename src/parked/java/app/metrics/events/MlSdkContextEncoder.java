/*
 * Describes the fourteen fields of an SDK context event and writes them into a context supplied by
 * the Firebase encoders library. The static block builds one FieldDescriptor per field, each with
 * a name and a tag from 1 to 14. encode then pairs every descriptor with the matching getter on
 * the event. Three descriptors are always written with null instead of event data. The class holds
 * no per-instance state, so the shared INSTANCE can be reused for every event.
 */
package app.metrics.events;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

/** A {@link ObjectEncoder} for {@link SdkContextEvent} . */
public final class MlSdkContextEncoder implements ObjectEncoder<SdkContextEvent> {
  /**
   * The field descriptors are static and assigned once in the static block below; encode only
   * reads them, so every instance shares them.
   */
  public static final FieldDescriptor appId;
  public static final FieldDescriptor appVersion;
  public static final FieldDescriptor firebaseProjectId;
  public static final FieldDescriptor mlSdkVersion;
  public static final FieldDescriptor tfliteSchemaVersion;
  public static final FieldDescriptor gcmSenderId;
  public static final FieldDescriptor apiKey;
  public static final FieldDescriptor languages;
  public static final FieldDescriptor mlSdkInstanceId;
  public static final FieldDescriptor isClearcutClient;
  public static final FieldDescriptor isStandaloneMlkit;
  public static final FieldDescriptor isJsonLogging;
  public static final FieldDescriptor buildLevel;
  public static final FieldDescriptor optionalModuleVersion;

  static {
    // Each field follows the same three steps: start a builder with the field name, give a fresh
    // property builder its tag, then attach the built property and build the descriptor. A new
    // FieldDescriptorBuilder for each field keeps a tag from carrying over to the next one; for
    // example, appId gets tag 1 and appVersion gets tag 2.
    FieldDescriptor.Builder builder = FieldDescriptor.builder("appId");
    FieldDescriptorBuilder property = new FieldDescriptorBuilder();
    property.tag(1);
    appId = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("appVersion");
    property = new FieldDescriptorBuilder();
    property.tag(2);
    appVersion = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("firebaseProjectId");
    property = new FieldDescriptorBuilder();
    property.tag(3);
    firebaseProjectId = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("mlSdkVersion");
    property = new FieldDescriptorBuilder();
    property.tag(4);
    mlSdkVersion = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("tfliteSchemaVersion");
    property = new FieldDescriptorBuilder();
    property.tag(5);
    tfliteSchemaVersion = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("gcmSenderId");
    property = new FieldDescriptorBuilder();
    property.tag(6);
    gcmSenderId = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("apiKey");
    property = new FieldDescriptorBuilder();
    property.tag(7);
    apiKey = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("languages");
    property = new FieldDescriptorBuilder();
    property.tag(8);
    languages = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("mlSdkInstanceId");
    property = new FieldDescriptorBuilder();
    property.tag(9);
    mlSdkInstanceId = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("isClearcutClient");
    property = new FieldDescriptorBuilder();
    property.tag(10);
    isClearcutClient = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("isStandaloneMlkit");
    property = new FieldDescriptorBuilder();
    property.tag(11);
    isStandaloneMlkit = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("isJsonLogging");
    property = new FieldDescriptorBuilder();
    property.tag(12);
    isJsonLogging = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("buildLevel");
    property = new FieldDescriptorBuilder();
    property.tag(13);
    buildLevel = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("optionalModuleVersion");
    property = new FieldDescriptorBuilder();
    property.tag(14);
    // optionalModuleVersion gets tag 14, the highest in use, so a new field would take 15 to keep
    // every tag distinct.
    optionalModuleVersion = builder.withProperty(property.build()).build();
  }

  @Override
  public void encode(SdkContextEvent value, ObjectEncoderContext encoderContext)
      throws IOException {
    // The calls follow tag order 1 to 14, so fields reach the context in the same order their
    // descriptors were declared.
    encoderContext.add(appId, value.getAppId());
    encoderContext.add(appVersion, value.getAppVersion());
    // firebaseProjectId, gcmSenderId and apiKey are passed null here rather than read from the
    // event, so no event value reaches these three fields.
    encoderContext.add(firebaseProjectId, null);
    encoderContext.add(mlSdkVersion, value.getMlSdkVersion());
    encoderContext.add(tfliteSchemaVersion, value.getTfliteSchemaVersion());
    encoderContext.add(gcmSenderId, null);
    encoderContext.add(apiKey, null);
    encoderContext.add(languages, value.getLanguages());
    encoderContext.add(mlSdkInstanceId, value.getMlSdkInstanceId());
    encoderContext.add(isClearcutClient, value.isClearcutClient());
    encoderContext.add(isStandaloneMlkit, value.isStandaloneMlkit());
    encoderContext.add(isJsonLogging, value.isJsonLogging());
    encoderContext.add(buildLevel, value.getBuildLevel());
    encoderContext.add(optionalModuleVersion, value.getOptionalModuleVersion());
  }

  public static final MlSdkContextEncoder INSTANCE = new MlSdkContextEncoder();
}
