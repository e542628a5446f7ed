package app.cyvovan

/** Outcome of adding a search entry: its status, the state after it, and the entry concerned. */
data class SearchManageMutationResult(
    val kind: AddStatus,
    val state: LabelsState,
    val item: LabelRequest? = null,
)
