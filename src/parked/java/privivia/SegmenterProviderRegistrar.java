/*
 * Component factory that looks up a SegmenterCreator and a TaskMetricsFactory in the container and
 * builds a new SegmenterProvider from them on each create call.
 */
package privivia;

import components.ComponentContainer;
import components.ComponentFactory;

import common.TaskMetricsFactory;

public final class SegmenterProviderRegistrar implements ComponentFactory {
  public static final SegmenterProviderRegistrar INSTANCE = new SegmenterProviderRegistrar();

  @Override
  public final Object create(ComponentContainer componentContainer) {
    return new SegmenterProvider(
        (SegmenterCreator) componentContainer.get(SegmenterCreator.class),
        (TaskMetricsFactory) componentContainer.get(TaskMetricsFactory.class)
    );
  }
}
