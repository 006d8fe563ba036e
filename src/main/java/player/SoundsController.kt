/*
 * Gives the sound package's SoundsController a name in the player package.
 */
package player

typealias SoundsController = sound.SoundsController
