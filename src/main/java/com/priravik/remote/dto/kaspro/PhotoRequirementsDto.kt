/*
 * Maps a photo-requirements payload with capitalized keys onto the PhotoRequirements entity.
 * kotlinx.serialization fills the private fields. Text fields default to empty, the dimensions to
 * null and the camera list to empty, while orientation and default camera have no default and must
 * be present. toEntity then converts the code, the orientation and each camera through the
 * entity's own factories.
 */
package com.priravik.remote.dto.kaspro

import com.priravik.entity.content.kaspro.CameraOrientation
import entity.PhotoRequirements
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PhotoRequirementsDto(
    @SerialName("Code") private val code: String = "",
    @SerialName("Class") private val className: String = "",
    @SerialName("Title") private val title: String = "",
    @SerialName("MaxHeight") private val maxHeight: Int? = null,
    @SerialName("MaxWidth") private val maxWidth: Int? = null,
    @SerialName("Requirements") private val requirements: String = "",
    @SerialName("CameraOrientation") private val _cameraOrientation: CameraOrientationDto,
    @SerialName("DefaultCamera") private val _defaultCamera: CameraDto,
    @SerialName("AvailableCameras") private val _availableCameras: List<CameraDto> = emptyList()
) {

    /**
     * Only the camera list is mapped element by element, so an absent list gives an empty
     * availableCameras.
     */
    fun toEntity(): PhotoRequirements = PhotoRequirements(
        code = PhotoRequirements.Code.of(code),
        className = className,
        title = title,
        maxHeight = maxHeight,
        maxWidth = maxWidth,
        requirements = requirements,
        cameraOrientation = CameraOrientation.fromDto(_cameraOrientation),
        defaultCamera = PhotoRequirements.Camera.of(_defaultCamera),
        availableCameras = _availableCameras.map { PhotoRequirements.Camera.of(it) }
    )

    @Serializable
    enum class CameraDto {
        @SerialName("Front") FRONT,
        @SerialName("Main") MAIN
    }

    @Serializable
    enum class CameraOrientationDto {
        /**
         * Each constant is matched by its SerialName string on the wire, not by its Kotlin name.
         */
        @SerialName("Horizontal") HORIZONTAL,
        @SerialName("Vertical") VERTICAL,
        @SerialName("Any") ANY
    }
}
