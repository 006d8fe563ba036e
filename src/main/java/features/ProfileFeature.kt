package features

/** The profile feature's entry, handed to its screens. */
class ProfileFeature
