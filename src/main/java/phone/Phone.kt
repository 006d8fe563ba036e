package phone

import com.priravik.remote.dto.ChangePhoneResponse

typealias PhoneChange = editing.FieldEditModel

/** Where a phone change stands after the server took it: Confirm means the driver signs in again with the new number. */
enum class ChangePhoneStep { Done, Confirm }

/** The SMS code for a phone change the server asked to confirm. */
data class ChangePhoneRequest(val code: String, val longCode: String?) {
    companion object {
        fun create(code: String, response: ChangePhoneResponse) = ChangePhoneRequest(code, response.longCode)
    }
}
