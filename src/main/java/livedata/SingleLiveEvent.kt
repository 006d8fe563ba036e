package livedata

/** The one-off event LiveData ([pk.SingleLiveEvent]) under this package's name. */
typealias SingleLiveEvent<T> = pk.SingleLiveEvent<T>
