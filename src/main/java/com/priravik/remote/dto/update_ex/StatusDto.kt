/*
 * Holds one status snapshot decoded with kotlinx.serialization from JSON whose keys are PascalCase
 * names mapped by @SerialName, with nested DTOs for the wallet, progress panel, buttons and tip.
 * Every constructor field has a default, so a payload missing keys still decodes. The derived
 * properties read these fields to turn integer flags into booleans and to combine the behaviour
 * and status enums. The counters list turns the private message count and list period into Counter
 * values. No state is shared, and the getters can be read in any order.
 */
package com.priravik.remote.dto.update_ex

import counter.Counter
import kotlin.time.Duration.Companion.seconds
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The internal constructor keeps creation with the deserializer and this module. Private fields
 * are read only through the derived properties further down.
 */
@Serializable
data class StatusDto internal constructor(
    @SerialName("Status")
    val type: TypeDto = TypeDto.NONE,
    @SerialName("Balance")
    val balance: String? = null,
    @SerialName("Wallet")
    val wallet: WalletDto? = null,
    @SerialName("SelectedAuto")
    val selectedAuto: Long? = null,
    @SerialName("PanicState")
    val panicState: Int = 0,
    @SerialName("AppBarString")
    val appBarString: String? = null,
    @SerialName("NeedUpdateState")
    private val _needUpdateState: Int = 0,
    @SerialName("Behaviour")
    val behaviour: BehaviorDto = BehaviorDto.NONE,
    @SerialName("ProgressStatusPanel")
    val progressStatusPanel: ProgressStatusPanelDto? = null,
    @SerialName("Buttons")
    val buttons: ButtonsDto? = null,
    @SerialName("Tip")
    val tip: TipDto? = null,
    @SerialName("NewAdmMessagesCount")
    private val newAdmMessagesCount: Long? = null,
    @SerialName("UpdatePeriod")
    val updatePeriod: Int = 0,
    @SerialName("ListUpdatePeriod")
    private val listUpdatePeriod: Int? = null,
    @SerialName("AutoSetStatus")
    val autoSetStatus: Int = 0,
) {
    @Serializable
    enum class TypeDto(val value: String) {
        NONE(""),
        MISSION_DO("MISSION_DO"),
        MISSION_START("MISSION_START"),
        DELIVERY("DELIVERY"),
        COURIER_SET("COURIER_SET"),
        PICKUP_PACKAGE("PICKUP_PACKAGE"),
        COURIER_ORIGIN("COURIER_ORIGIN"),
        COURIER_DEST("COURIER_DEST"),
        DELIVERY_ATTEMP("DELIVERY_ATTEMP"),
        DRIVER_WAIT_ARE("DRIVER_WAIT_ARE"),
        MISSION_START_A("MISSION_START_A"),
        MISSION_PAUSE("MISSION_PAUSE"),
        MISSION_PAUSE_1("MISSION_PAUSE_1"),
        MIS_DO_WAITING("MIS_DO_WAITING"),
        IN_HOME("IN_HOME"),
        EMPTY("EMPTY"),
        PAUSED("PAUSED");

        val isNone: Boolean
            get() = this == NONE
        val isMissionDo: Boolean
            get() = this == MISSION_DO
        val isMissionStart: Boolean
            get() = this == MISSION_START
        val isMissionStartA: Boolean
            get() = this == MISSION_START_A
        val isMissionPause: Boolean
            get() = this == MISSION_PAUSE
        val isMissionPause1: Boolean
            get() = this == MISSION_PAUSE_1
        val isMissionDoWaiting: Boolean
            get() = this == MIS_DO_WAITING
        /**
         * Either pause variant counts, so callers need not check both.
         */
        val isAnyMissionPause: Boolean
            get() = isMissionPause || isMissionPause1
        val isAnyMissionStart: Boolean
            get() = isMissionStart || isMissionStartA
        val isDeliveryStatus: Boolean
            get() = this == DELIVERY
        val isCourierSet: Boolean
            get() = this == COURIER_SET
        val isInHome: Boolean
            get() = this == IN_HOME
    }

    @Serializable
    data class WalletDto(@SerialName("VirtualCard") val virtualCard: InfoDto? = null) {
        @Serializable
        data class InfoDto(
            @SerialName("Title") val title: String? = null,
            @SerialName("Value") val value: Double = 0.0,
        )
    }

    @Serializable
    enum class BehaviorDto {

        NONE,

        @SerialName("default")
        DEFAULT,

        @SerialName("delivery")
        DELIVERY,

        @SerialName("courier")
        COURIER,

        SHARED_INTERCITY;

        val isDelivery: Boolean
            get() = this == DELIVERY
        val isCourier: Boolean
            get() = this == COURIER
        val isSharedIntercity: Boolean
            get() = this == SHARED_INTERCITY
    }

    @Serializable
    data class ProgressStatusPanelDto(
        @SerialName("StatusText")
        val statusText: String? = null,
        @SerialName("StatusIcon")
        val statusIcon: Int = 0,
        @SerialName("TimerStartTime")
        val timerStartTime: Long = 0,
        @SerialName("TimerEndTime")
        val timerEndTime: Long = 0,
        @SerialName("TimerExpiredText")
        val timerExpiredText: String? = null,
        @SerialName("StopwatchStartTime")
        val stopwatchStartTime: Long? = null,
    )

    @Serializable
    data class ButtonsDto(
        @SerialName("MAIN") val main: ButtonDto? = null,
    ) {
        @Serializable
        data class ButtonDto(
            @SerialName("Title") val title: String? = null,
        )
    }

    @Serializable
    data class TipDto(
        @SerialName("Text") val title: String? = null,
    )

    /**
     * Builds one or two counters, with Messages first and only when the count is present. Timer is
     * always added, converting the period from seconds to milliseconds. For example,
     * ListUpdatePeriod 30 gives 30000, and a missing value falls back to 15, giving 15000.
     */
    val counters: List<Counter>
        get() = buildList {
            newAdmMessagesCount?.let { value ->
                add(Counter(type = Counter.Kind.Messages, value = value))
            }
            add(
                element = Counter(
                    type = Counter.Kind.Timer,
                    value = (listUpdatePeriod ?: 15).seconds.inWholeMilliseconds,
                )
            )
        }

    val mainButton: ButtonsDto.ButtonDto?
        get() = buttons?.main

    /**
     * Only the exact value 1 enables this. The default 0 and any other number read as false.
     */
    val isAutoAssignEnabled: Boolean
        get() = autoSetStatus == 1

    /**
     * Both conditions must hold: COURIER behaviour alone, or COURIER_SET status alone, gives
     * false.
     */
    val isCourierOrderStart: Boolean
        get() = behaviour.isCourier && type.isCourierSet

    /**
     * Only MISSION_START counts here, not MISSION_START_A.
     */
    val isDeliveryOrderStart: Boolean
        get() = behaviour.isDelivery && type.isMissionStart

    /**
     * True only for 1. A missing "NeedUpdateState" defaults to 0, so it reads as false.
     */
    val isStateUpdateNeeded: Boolean
        get() = _needUpdateState == 1

    /**
     * NONE, the default status, is not among these three, so a status with no "Status" key reads
     * as false here.
     */
    val isWithoutOrder: Boolean
        get() = type.isInHome || type == TypeDto.EMPTY || type == TypeDto.PAUSED
}
