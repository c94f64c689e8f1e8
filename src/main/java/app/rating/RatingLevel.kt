package app.rating

/**
 * The three answers of the rating sheet. value is what RatingOptionsFragment receives in its
 * arguments.
 */
enum class RatingLevel(val value: Int) {
    BAD(0),
    GOOD(1),
    EXCELLENT(2)
}
