package session

import account.UserRepository
import profile.Profile

/** Tells whether the driver has a session to load: a token that was saved at sign-in. */
class SessionChecker(private val userRepository: UserRepository, private val profile: Profile?) {
    fun hasSession(): Boolean = profile != null || !userRepository.token.isNullOrEmpty()
}
