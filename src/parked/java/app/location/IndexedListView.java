/*
 * Exposes source through IndexedImmutableList, passing its size and length upward and forwarding
 * get.
 */
package app.location;

public final class IndexedListView extends IndexedImmutableList {

   public final ImmutableList source;

   public IndexedListView(ImmutableList imList, int length) {
      super(imList.size(), length);
      this.source = imList;
   }

   @Override
   public final Object get(int idx) {
      return this.source.get(idx);
   }
}
