/*
 * Pins down how the app's response models decode and what their derived properties return, using
 * small JSON samples. The samples go through a shared kotlinx.serialization instance from
 * JsonProvider and through a plain Gson. Each test builds its own inputs, so the tests share only
 * the two decoders and can run in any order. The samples cover absent keys, explicit nulls and
 * integer flags other than 1, so a change to a default or to a flag check fails here.
 */
package com.priravik.remote.dto

import com.google.gson.Gson
import com.priravik.driver.domain.model.AutoAssignFilter
import com.priravik.driver.domain.model.CarInOrganization
import com.priravik.driver.domain.model.ChangePhoneResponse
import com.priravik.remote.dto.kaspro.PhotoRequirementsDto
import com.priravik.remote.dto.order.complete.CompleteOrderOption
import com.priravik.remote.dto.update_ex.EventDto
import com.priravik.remote.dto.update_ex.StatusDto
import com.priravik.remote.dto.update_ex.UpdateExResponseDto
import com.priravik.remote.dto.update_ex.WsInfoDto
import counter.Counter
import entity.FirebaseModelRule
import entity.Label
import json.JsonProvider
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DtoRulesTest {
    private val json = JsonProvider.json()
    private val gson = Gson()

    @Test
    fun displayAddressShowsCoordinatesForType4AndPlaceNameOnlyWhenAsked() {
        // Fully qualified because the WaypointResponse in this package, used in the last test, is
        // a different class.
        val point = com.priravik.driver.responses.WaypointResponse().apply {
            pointType = 4; latitude = 55.75; longitude = 37.6; subAddress = "Tverskaya 1"; placeName = "Moscow"
        }
        // Type 4 shows the coordinates to four decimals, so 55.75 becomes 55.7500. Type 2 shows
        // subAddress, and placeName is added after a comma only once showPlaceName is set.
        assertEquals("55.7500 / 37.6000", point.displayAddress)
        point.pointType = 2
        assertEquals("Tverskaya 1", point.displayAddress)
        point.showPlaceName = true
        assertEquals("Tverskaya 1, Moscow", point.displayAddress)
    }

    @Test
    fun integerFlagsCountOnlyWhenExactlyOne() {
        // Flags of 1 make both checks true, and 2 or 0 make them false. So each check compares
        // with 1 rather than testing for non-zero.
        val on = gson.fromJson("""{"Name":"a","Id":1,"IsCurrent":1,"IsReadonly":1}""", AutoAssignFilter::class.java)
        assertTrue(on.isActive())
        assertTrue(on.isDefault())
        val off = gson.fromJson("""{"Name":"b","Id":2,"IsCurrent":2,"IsReadonly":0}""", AutoAssignFilter::class.java)
        assertFalse(off.isActive())
        assertFalse(off.isDefault())
        // A missing CanConnect decodes as false.
        assertFalse(json.decodeFromString<WsInfoDto>("{}").canConnect)
        assertTrue(json.decodeFromString<WsInfoDto>("""{"CanConnect":1}""").canConnect)
    }

    @Test
    fun phoneChangeIsConfirmedOnlyWithoutLongCode() {
        assertTrue(gson.fromJson("""{"Message":"done"}""", ChangePhoneResponse::class.java).isConfirmed)
        // Any LongCode, even an empty one, makes the change unconfirmed.
        assertFalse(gson.fromJson("""{"LongCode":""}""", ChangePhoneResponse::class.java).isConfirmed)
    }

    @Test
    fun absentKeysDecodeToDefaults() {
        val empty = json.decodeFromString<UpdateExResponseDto>("{}")
        assertTrue(empty.events.isEmpty() && empty.dialogs.isEmpty() && empty.getCounters().isEmpty())

        val status = json.decodeFromString<StatusDto>("{}")
        assertEquals(StatusDto.TypeDto.NONE, status.type)
        assertFalse(status.isWithoutOrder)
        // With no keys there is still one Timer counter of 15_000. A ListUpdatePeriod of 30 gives
        // 30_000, so the period is multiplied by 1000. A NewAdmMessagesCount that is present, even
        // 0, adds a Messages counter ahead of the timer.
        assertEquals(listOf(Counter(Counter.Kind.Timer, 15_000)), status.counters)
        assertEquals(
            listOf(Counter(Counter.Kind.Messages, 0), Counter(Counter.Kind.Timer, 30_000)),
            json.decodeFromString<StatusDto>("""{"NewAdmMessagesCount":0,"ListUpdatePeriod":30}""").counters
        )

        val item = json.decodeFromString<SimpleListItem>("{}")
        // An absent IsActive means active, and an absent hint is empty.
        assertTrue(item.isActive)
        assertEquals("", item.hint)
        assertFalse(json.decodeFromString<SimpleListItem>("""{"IsActive":false}""").isActive)

        val event = json.decodeFromString<EventDto>("{}")
        assertTrue(event.arguments.isEmpty())
        assertFalse(event.isToast())
        assertTrue(json.decodeFromString<AccountPayments>("{}").isMethodsEmpty())

        // With no value, the fallback depends on DataType: none gives an empty string, 0 gives "0"
        // and 1 gives "0.0".
        assertEquals("", json.decodeFromString<CompleteOrderOption>("{}").getValueOrDefault())
        assertEquals("0", json.decodeFromString<CompleteOrderOption>("""{"DataType":0}""").getValueOrDefault())
        assertEquals("0.0", json.decodeFromString<CompleteOrderOption>("""{"DataType":1}""").getValueOrDefault())
    }

    @Test
    fun keysWithoutDefaultsAreRequired() {
        // Leaving out a key that has no default must raise SerializationException; lat alone is
        // not enough for AlarmResponse.
        assertThrowsSerialization { json.decodeFromString<AlarmResponse>("""{"lat":1.0}""") }
        assertThrowsSerialization {
            json.decodeFromString<PhotoRequirementsDto>("""{"Code":"x","DefaultCamera":"Main"}""")
        }
        // Unlike the failing sample above, this one decodes even without Code.
        val photo = json.decodeFromString<PhotoRequirementsDto>(
            """{"CameraOrientation":"Vertical","DefaultCamera":"Front"}"""
        ).toEntity()
        // toEntity turns absent cameras into an empty list, an absent height into null and an
        // absent title into an empty string.
        assertTrue(photo.availableCameras.isEmpty() && photo.maxHeight == null && photo.title == "")
    }

    @Test
    fun gsonDtosMapAbsentFieldsToEmptyValues() {
        // An empty object maps to an empty code and zeros, and the second sample fixes the key
        // names code, img_size and percentage.
        assertEquals(FirebaseModelRule("", 0, 0f), gson.fromJson("{}", FirebaseModelRuleDto::class.java).toEntity())
        assertEquals(
            FirebaseModelRule("car", 224, 0.7f),
            gson.fromJson("""{"code":"car","img_size":224,"percentage":0.7}""", FirebaseModelRuleDto::class.java).toEntity()
        )
        assertEquals(Label("", 0f), gson.fromJson("{}", LabelDto::class.java).toEntity())
        // An absent IsReadOnly counts as not read-only, but 1 and an explicit null both count as
        // read-only.
        assertTrue(gson.fromJson("{}", CarInOrganization::class.java).isNotReadOnly())
        assertFalse(gson.fromJson("""{"IsReadOnly":1}""", CarInOrganization::class.java).isNotReadOnly())
        assertFalse(gson.fromJson("""{"IsReadOnly":null}""", CarInOrganization::class.java).isNotReadOnly())
    }

    @Test
    fun waypointMappingKeepsCityOnlyWithIdAndNameAndPoiOnlyForOne() {
        // Every field is set, so the round trip below must give back an equal response.
        val response = WaypointResponse(
            index = 1, isItPoi = 1, latitude = 55.75, longitude = 37.6, mainAddress = "Tverskaya",
            subAddress = "1", placeId = 7, placeName = "Moscow", pointType = WaypointType.STREET,
            streetId = 3, house = "1", zoneId = 5, timezone = "Europe/Moscow",
        )
        val waypoint = response.toWaypoint()
        assertTrue(waypoint.isItPoi)
        assertEquals("Moscow", waypoint.city?.name)
        assertEquals(routing.WaypointType.STREET, waypoint.type)
        assertEquals(response, waypoint.toWaypointResponse())
        // Dropping placeName alone removes the city. An isItPoi of 2 reads as false, and a missing
        // latitude leaves no position.
        assertEquals(null, response.copy(placeName = null).toWaypoint().city)
        assertFalse(response.copy(isItPoi = 2).toWaypoint().isItPoi)
        assertEquals(null, response.copy(latitude = null).toWaypoint().position)
    }

    /**
     * Returns only on SerializationException. Other exceptions propagate, and a normal return
     * fails the test.
     */
    private fun assertThrowsSerialization(block: () -> Unit) {
        try {
            block()
        } catch (e: SerializationException) {
            return
        }
        throw AssertionError("decoding should have failed")
    }
}
