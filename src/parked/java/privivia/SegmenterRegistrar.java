/*
 * Component factory that builds a SegmenterCreator from the container's MlKitContext; each create
 * call returns a new creator.
 */
package privivia;

import components.ComponentContainer;
import components.ComponentFactory;

import common.MlKitContext;

public final class SegmenterRegistrar implements ComponentFactory {
  public static final SegmenterRegistrar INSTANCE = new SegmenterRegistrar();

  @Override
  public final Object create(ComponentContainer componentContainer) {
    return new SegmenterCreator(
        (MlKitContext) componentContainer.get(MlKitContext.class)
    );
  }
}
