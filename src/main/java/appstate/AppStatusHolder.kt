package appstate

/** The driver's status as the server last reported it: the code of the order step. */
object AppStatusHolder {
    var status: Status? = null

    class Status(val code: String) {
        fun isDeliveryOrderStart() = code == "DELIVERY_START"

        fun isCourierOrderStart() = code == "COURIER_START"
    }
}
