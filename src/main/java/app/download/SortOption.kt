/*
 * Holds one sort choice with its type code, label and selected state.
 */
package app.download

data class SortOption(val type: Int, val name: String, var isSelect: Boolean = false) {
    override fun toString(): String {
        return "Option(type=$type, name=$name, isSelect=$isSelect)"
    }
}
