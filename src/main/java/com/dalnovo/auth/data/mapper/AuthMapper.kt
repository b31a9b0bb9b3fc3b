/*
 * Converts the remote UserDto into the domain User, copying most fields unchanged and parsing the
 * two enum fields from their string names.
 */
package com.dalnovo.auth.data.mapper

import com.dalnovo.auth.data.remote.dto.UserDto
import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.auth.domain.model.PixKeyType
import com.dalnovo.auth.domain.model.User

object AuthMapper {
    /**
     * valueOf matches names exactly, so an unknown or differently cased documentType such as "pf"
     * throws and falls back to PF. A missing or unrecognised pixKeyType becomes null rather than
     * failing the mapping.
     */
    fun toDomain(dto: UserDto): User = User(
        id = dto.id,
        fullName = dto.fullName,
        documentType = try { DocumentType.valueOf(dto.documentType) } catch (_: Exception) { DocumentType.PF },
        documentNumber = dto.documentNumber,
        email = dto.email,
        phone = dto.phone,
        address = dto.address,
        pixKey = dto.pixKey,
        pixKeyType = dto.pixKeyType?.let { try { PixKeyType.valueOf(it) } catch (_: Exception) { null } },
        profilePictureUrl = dto.profilePictureUrl,
        emailVerified = dto.emailVerified,
        phoneVerified = dto.phoneVerified,
        isKycVerified = dto.isKycVerified,
        isFaceRegistered = dto.isFaceRegistered,
        kycStatus = dto.kycStatus,
        roles = dto.roles
    )
}
