package app.list.diff

/** A position in a list snapshot; ListPatch's resolveIn reads the item at each. */
internal data class ItemIndex(val index: Int)
