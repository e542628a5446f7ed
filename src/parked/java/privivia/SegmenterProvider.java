/*
 * Turns subject segmenter options into a task wrapper. The creator supplies a SubjectSegmenter for
 * the options, the metrics factory supplies metrics for their metrics options, and both go to zzd
 * with the shared subject-segmentation sink.
 */
package privivia;

import com.google.mlkit.vision.segmentation.subject.internal.zzd;

import app.metrics.events.MetricsRegistry;

import common.TaskMetricsFactory;

import segmentation.SubjectSegmenterOptions;

public final class SegmenterProvider {
  public final SegmenterCreator segmenterFactory;
  public final TaskMetricsFactory metricsFactory;

  public SegmenterProvider(
      SegmenterCreator segmenterCreator,
      TaskMetricsFactory taskMetricsFactory
  ) {
    this.segmenterFactory = segmenterCreator;
    this.metricsFactory = taskMetricsFactory;
  }

  /**
   * @param subjectSegmenterOptions task specific options
   * @return zzd that wraps the {@link SubjectSegmenter} created for these options
   */
  public final zzd createTask(
      SubjectSegmenterOptions subjectSegmenterOptions
  ) {
    // The same options object configures the segmenter, the metrics and the wrapper, so all three
    // match one configuration.
    return new zzd(
        subjectSegmenterOptions,
        (SubjectSegmenter) segmenterFactory.createComponent(
            subjectSegmenterOptions
        ),
        metricsFactory.create(subjectSegmenterOptions.getMetricsOptions()),
        MetricsRegistry.getSink("subject-segmentation")
    );
  }
}
