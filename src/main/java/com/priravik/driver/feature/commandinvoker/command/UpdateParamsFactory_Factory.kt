/*
 * Dagger factory that builds UpdateParamsFactory from nine injected dependencies. create keeps
 * only the providers, so nothing is resolved until get() is called. Each get() then asks every
 * provider for an instance and hands all nine to newInstance, which calls the constructor
 * directly. newInstance can also be called by itself when the dependencies are already at hand,
 * without going through the providers.
 */
package com.priravik.driver.feature.commandinvoker.command

import Jj.GlobalFlags
import Kg.SoundStreamSource
import Kg.SoundVolumeSource
import L9.LocationValidator
import javax.inject.Provider
import bg.AdvertisingIdProvider
import ck.MobileCellHelper
import q2.Analytics
import t9.AirModeRepository
import t9.CurrentOrderRepository
import dagger.internal.Factory

/**
 * Internal, so this factory is visible only inside its module; the providers are kept for the
 * factory's life and read on every get().
 */
internal class UpdateParamsFactory_Factory(
    private val mobileCellHelper: Provider<MobileCellHelper>,
    private val airModeRepository: Provider<AirModeRepository>,
    private val analytics: Provider<Analytics>,
    private val currentOrderRepository: Provider<CurrentOrderRepository>,
    private val locationValidator: Provider<LocationValidator>,
    private val getSoundVolume: Provider<SoundVolumeSource>,
    private val getSoundStream: Provider<SoundStreamSource>,
    private val getAdvertisingId: Provider<AdvertisingIdProvider>,
    private val getGlobalFlags: Provider<GlobalFlags>
) : Factory<UpdateParamsFactory> {
    /**
     * Nothing is cached here: two calls give two UpdateParamsFactory objects, though they may
     * share dependencies if a provider returns the same instance each time.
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
         * Only wraps the providers and calls get() on none of them, so a dependency that fails to
         * resolve fails at get(), not here.
         */
        @JvmStatic
        fun create(
            mobileCellHelper: Provider<MobileCellHelper>,
            airModeRepository: Provider<AirModeRepository>,
            analytics: Provider<Analytics>,
            currentOrderRepository: Provider<CurrentOrderRepository>,
            locationValidator: Provider<LocationValidator>,
            getSoundVolume: Provider<SoundVolumeSource>,
            getSoundStream: Provider<SoundStreamSource>,
            getAdvertisingId: Provider<AdvertisingIdProvider>,
            getGlobalFlags: Provider<GlobalFlags>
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
            // Arguments are passed by position, so their order must follow the constructor's
            // parameter order; the parameter names here do not enforce it.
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
