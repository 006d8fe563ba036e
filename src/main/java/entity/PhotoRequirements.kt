package entity

import com.priravik.entity.content.kaspro.CameraOrientation
import com.priravik.remote.dto.kaspro.PhotoRequirementsDto

/**
 * What a requested photo must look like and which cameras may take it.
 */
data class PhotoRequirements(
    val code: Code,
    val className: String,
    val title: String,
    val maxHeight: Int?,
    val maxWidth: Int?,
    val requirements: String,
    val cameraOrientation: CameraOrientation,
    val defaultCamera: Camera,
    val availableCameras: List<Camera>,
) {
    /** The server's code of the photo kind. */
    @JvmInline
    value class Code(val value: String) {
        companion object {
            fun of(value: String): Code = Code(value)
        }
    }

    enum class Camera {
        FRONT,
        MAIN;

        companion object {
            fun of(dto: PhotoRequirementsDto.CameraDto): Camera = when (dto) {
                PhotoRequirementsDto.CameraDto.FRONT -> FRONT
                PhotoRequirementsDto.CameraDto.MAIN -> MAIN
            }
        }
    }
}
