/*
 * Gives the sound kinds a second name, Sound, in this package.
 */
package sounds

typealias Sound = sound.SoundType
