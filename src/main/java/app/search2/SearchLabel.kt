/*
 * The app's side of a classifier label: CategoryMapper maps each label of the classifier library
 * onto the constant of the same name.
 */
package app.search2

enum class SearchLabel {
    SAFE, ADS, POLITICS, CHILD, NSFW, VIOLENCE
}
