package com.priravik.driver.feature.commandinvoker.command

import Jj.GlobalFlags
import Kg.SoundStreamSource
import Kg.SoundVolumeSource
import L9.LocationValidator
import Qm.a_2
import bg.AdvertisingIdProvider
import ck.MobileCellHelper
import q2.Analytics
import t9.AirModeRepository
import t9.CurrentOrderRepository
import xk.d_2

/**
 * Keeps one a_2 per UpdateParamsFactory constructor argument. The fields, the create parameters
 * and the newInstance parameters follow that constructor's order, so a new argument has to be
 * added in all four places.
 */
class UpdateParamsFactory_Factory(
    private val mobileCellHelper: a_2<MobileCellHelper>,
    private val airModeRepository: a_2<AirModeRepository>,
    private val analytics: a_2<Analytics>,
    private val currentOrderRepository: a_2<CurrentOrderRepository>,
    private val locationValidator: a_2<LocationValidator>,
    private val getSoundVolume: a_2<SoundVolumeSource>,
    private val getSoundStream: a_2<SoundStreamSource>,
    private val getAdvertisingId: a_2<AdvertisingIdProvider>,
    private val getGlobalFlags: a_2<GlobalFlags>
) : d_2<UpdateParamsFactory> {
    /**
     * Every call reads all nine a_2 values afresh and builds a new UpdateParamsFactory; no
     * instance is cached here.
     */
    override fun get(): UpdateParamsFactory {
        return newInstance(
            mobileCellHelper.get(),
            airModeRepository.get(),
            analytics.get(),
            currentOrderRepository.get(),
            locationValidator.get(),
            getSoundVolume.get(),
            getSoundStream.get(),
            getAdvertisingId.get(),
            getGlobalFlags.get()
        )
    }

    companion object {
        /**
         * Only stores the wrappers; no dependency is read until get() runs.
         */
        @JvmStatic
        fun create(
            mobileCellHelper: a_2<MobileCellHelper>,
            airModeRepository: a_2<AirModeRepository>,
            analytics: a_2<Analytics>,
            currentOrderRepository: a_2<CurrentOrderRepository>,
            locationValidator: a_2<LocationValidator>,
            getSoundVolume: a_2<SoundVolumeSource>,
            getSoundStream: a_2<SoundStreamSource>,
            getAdvertisingId: a_2<AdvertisingIdProvider>,
            getGlobalFlags: a_2<GlobalFlags>
        ): UpdateParamsFactory_Factory {
            return UpdateParamsFactory_Factory(
                mobileCellHelper,
                airModeRepository,
                analytics,
                currentOrderRepository,
                locationValidator,
                getSoundVolume,
                getSoundStream,
                getAdvertisingId,
                getGlobalFlags
            )
        }

        /**
         * Builds straight from already-resolved values; get() goes through here so the constructor
         * call exists only once.
         */
        @JvmStatic
        fun newInstance(
            mobileCellHelper: MobileCellHelper,
            airModeRepository: AirModeRepository,
            analytics: Analytics,
            currentOrderRepository: CurrentOrderRepository,
            locationValidator: LocationValidator,
            getSoundVolume: SoundVolumeSource,
            getSoundStream: SoundStreamSource,
            getAdvertisingId: AdvertisingIdProvider,
            getGlobalFlags: GlobalFlags
        ): UpdateParamsFactory {
            return UpdateParamsFactory(
                mobileCellHelper,
                airModeRepository,
                analytics,
                currentOrderRepository,
                locationValidator,
                getSoundVolume,
                getSoundStream,
                getAdvertisingId,
                getGlobalFlags
            )
        }
    }
}
