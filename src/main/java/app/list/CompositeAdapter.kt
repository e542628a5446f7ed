/*
 * Shows one shared data set through several child adapters. Each ChildAdapter reads its items and
 * count from the parent, or from a DataSource mapper that reshapes them. The parent forwards every
 * change notification to its children, translating each position with the child's mapPosition. If
 * the translated position falls outside that child's item count, the child does a full refresh
 * instead of a granular update. Cleared weak child references are pruned whenever children are
 * walked, counted or removed.
 */
package app.list

import com.lanmerex.TmExApp.adapter.AdapterDataSource
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.adapter.HolderFactory
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.NodeList
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class CompositeAdapter : MultiTypeAdapter(AdapterDataSource()){

	/**
	 * Entries are cast straight to ChildAdapter when walked, so this list must hold ChildAdapter
	 * instances, not references.
	 */
	val childAdapters = NodeList<Any?>()

	/**
	 * Holds WeakReference wrappers around ChildAdapter; an entry whose child was collected reads
	 * back null and is dropped on the next walk.
	 */
	val weakChildAdapters = NodeList<Any?>();



	/**
	 * Always throws, so binders cannot be registered on the composite itself.
	 */
	override fun registerHolderFactory(holderFactory: HolderFactory?): MultiTypeAdapter {
		throw UnsupportedOperationException()
	}

	/**
	 * A strongly held child gets a full refresh after removal. Otherwise the weak list is scanned,
	 * discarding cleared entries on the way, until the reference wrapping an equal child is
	 * removed. An unknown adapter causes nothing beyond that pruning.
	 */
	fun removeChildAdapter(subSuperAdapter: ChildAdapter){
		if (childAdapters.remove(subSuperAdapter)){
			subSuperAdapter.notifyDataSetChanged()
		}else{
			for (reference in weakChildAdapters) {
				val value = (reference as WeakReference<*>).get()
				if (value == null) {
					weakChildAdapters.remove(reference)
					continue
				}
				if (value == subSuperAdapter){
					weakChildAdapters.remove(reference)
					break
				}
			}
		}

	}

	/**
	 * The new child is registered only weakly, so the caller must keep a reference to it for it to
	 * go on receiving notifications.
	 */
	fun createChildAdapter(context: DomainContext): ChildAdapter {
		val adapter = ChildAdapter(this,context)
		weakChildAdapters.add(WeakReference(adapter))
		return adapter
	}

	// Runs the action on every child, dropping weak references that were cleared
	fun forEachChild(action: (ChildAdapter) -> Unit){
		childAdapters.forEach {
			action(it as ChildAdapter)
		}
		weakChildAdapters.forEach {
			val value = (it as WeakReference<*>).get()
			if (value == null) {
				weakChildAdapters.remove(it)
				return@forEach
			}
			action(value as ChildAdapter)
		}
	}

	internal fun purgeStaleReferences(){
		weakChildAdapters.forEach {
			if ((it as WeakReference<*>).get() == null){
				weakChildAdapters.remove(it)
			}
		}
	}

	internal fun getChildCount(): Int{
		purgeStaleReferences()
		return (childAdapters.size()) + (weakChildAdapters.size())
	}

	/**
	 * Its item count equals the parent's unless a mapper is set; for example, a mapper reporting 5
	 * items makes positions 0 to 4 valid however many items the parent holds.
	 */
	class ChildAdapter(val parent: CompositeAdapter, context: DomainContext):MultiTypeAdapter(context) {

		private var mapper: DataSource? = null;

		fun isValidPosition(position:Int): Boolean{
			return position >= 0 && position < itemCount
		}

		/**
		 * Setting the same instance again does nothing. Any other change, including clearing to
		 * null, triggers a full refresh because positions and count may all differ.
		 */
		fun setMapper(dataSource: DataSource?){
			if (mapper == dataSource)return
			mapper = dataSource
			notifyDataSetChanged()
		}

		/**
		 * Without a mapper the position passes through unchanged, so the parent's position 3 is
		 * the child's position 3.
		 */
		fun mapPosition(position:Int): Int{
			mapper?.let {
				return it.positionMoveTo(position)
			}
			return position
		}

		fun destroy(){
			parent.removeChildAdapter(this)
		}

		override fun setData(datas: List<*>?) {
			// do nothing, the data comes from the parent adapter or the mapper
		}

		override fun getData(): List<*>? {
			return mapper?.getData() ?:
			parent.getData()
		}

		/**
		 * The DataSource methods return non-null values, so the parent is consulted only when no
		 * mapper is set.
		 */
		override fun getData(position: Int): Any {
			return mapper?.getData(position) ?:
			parent.getData(position)
		}

		override fun getItemCount(): Int {
			return mapper?.getItemCount() ?:
			parent.getItemCount()
		}

		interface DataSource{
			fun getItemCount(): Int;
			fun getData(): List<*>;
			fun getData(position: Int): Any;
			fun positionMoveTo(position: Int): Int;
		}
	}

	/**
	 * RecyclerView.Adapter's notify methods are final, so the parent hears its own changes through
	 * an observer registered on itself: its other observers are told by the same call, then every
	 * live child. A single-item change arrives here as a range of one.
	 */
	private val childForwarder = object : RecyclerView.AdapterDataObserver() {
		override fun onChanged() {
			forEachChild {
				it.notifyDataSetChanged()
			}
		}

		// Each child maps the position; an unmapped position falls back to a full refresh
		override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
			onItemRangeChanged(positionStart, itemCount, null)
		}

		/**
		 * Only the start position is mapped and checked, and the count passes through unchanged. A
		 * parent range starting at 10 with count 3, whose start the mapper moves to 2, becomes child
		 * positions 2 to 4.
		 */
		override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
			forEachChild {
				val mapped = it.mapPosition(positionStart)
				if (it.isValidPosition(mapped)) {
					it.notifyItemRangeChanged(mapped, itemCount, payload)
				} else {
					it.notifyDataSetChanged()
				}
			}
		}

		override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
			forEachChild {
				val mapped = it.mapPosition(positionStart)
				if (it.isValidPosition(mapped)) {
					it.notifyItemRangeInserted(mapped, itemCount)
				} else {
					it.notifyDataSetChanged()
				}
			}
		}

		/**
		 * As with the other range calls, a valid start is enough to forward the removal, wherever the
		 * end of the range maps to.
		 */
		override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
			forEachChild {
				val mapped = it.mapPosition(positionStart)
				if (it.isValidPosition(mapped)) {
					it.notifyItemRangeRemoved(mapped, itemCount)
				} else {
					it.notifyDataSetChanged()
				}
			}
		}

		/**
		 * Both ends must map into the child's range; if the source maps to 2 but the target maps to
		 * -1, the whole child is refreshed.
		 */
		override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
			forEachChild {
				val mappedFrom = it.mapPosition(fromPosition)
				val mappedTo = it.mapPosition(toPosition)
				if (it.isValidPosition(mappedFrom) && it.isValidPosition(mappedTo)) {
					it.notifyItemMoved(mappedFrom, mappedTo)
				} else {
					it.notifyDataSetChanged()
				}
			}
		}
	}

	init {
		registerAdapterDataObserver(childForwarder)
	}

}
