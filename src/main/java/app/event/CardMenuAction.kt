/*
 * Enum listing four card-menu actions; the constants carry no data.
 */
package app.event

enum class CardMenuAction {
    SING_BOARD,
    STAR_ON,
    STAR_OFF,
    CLOSE
}
