/*
 * Makes pk.SingleLiveEvent usable under this package's name, one type.
 */
package event

typealias SingleLiveEvent<T> = pk.SingleLiveEvent<T>
