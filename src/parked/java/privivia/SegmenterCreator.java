/*
 * Task factory that builds a new SubjectSegmenter for each options object, with the stored
 * MlKitContext, the shared subject-segmentation sink and a logger made from the application
 * context; options of another type fail the cast.
 */
package privivia;

import app.metrics.events.MetricsLogger;
import app.metrics.events.MetricsRegistry;

import common.MlKitContext;
import common.TaskFactory;

import segmentation.SubjectSegmenterOptions;

public final class SegmenterCreator extends TaskFactory {

  public final MlKitContext mlKitContext;

  public SegmenterCreator(MlKitContext mlKitContext) {
    this.mlKitContext = mlKitContext;
  }

  @Override
  public final Object create(Object obj) {
    return new SubjectSegmenter(
        this.mlKitContext,
        (SubjectSegmenterOptions) obj,
        MetricsRegistry.getSink("subject-segmentation"),
        MetricsLogger.create(mlKitContext.getApplicationContext())
    );
  }
}
