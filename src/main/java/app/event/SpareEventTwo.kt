/*
 * Class with no members; a post of it carries only its type.
 */
package app.event

class SpareEventTwo
