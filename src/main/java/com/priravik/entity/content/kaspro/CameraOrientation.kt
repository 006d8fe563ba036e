/*
 * Maps the wire camera orientation of a photo requirement one to one onto the app's own enum
 * through fromDto.
 */
package com.priravik.entity.content.kaspro

import com.priravik.remote.dto.kaspro.PhotoRequirementsDto

/**
 * How the phone must be held for a photo.
 */
enum class CameraOrientation {
    HORIZONTAL,
    VERTICAL,
    ANY;

    companion object {
        /**
         * The when is exhaustive over the wire enum, so a new wire value stops compilation until
         * it is mapped here.
         */
        fun fromDto(dto: PhotoRequirementsDto.CameraOrientationDto): CameraOrientation = when (dto) {
            PhotoRequirementsDto.CameraOrientationDto.HORIZONTAL -> HORIZONTAL
            PhotoRequirementsDto.CameraOrientationDto.VERTICAL -> VERTICAL
            PhotoRequirementsDto.CameraOrientationDto.ANY -> ANY
        }
    }
}
