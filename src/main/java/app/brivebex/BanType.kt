/*
 * The kinds of ban a unit (user or chat) can be under, with the code the backend's banType field
 * and UserConfig's banned list use: 1 is the keyword shield's blocked units (BanUserFragment's list).
 */
package app.brivebex

enum class BanType(val code: Int) {
    IN_GROUP(1),
}
