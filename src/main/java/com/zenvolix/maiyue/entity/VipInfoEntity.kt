package com.zenvolix.maiyue.entity

/**
 * Membership of a user. vipType is 1 family, 2 majordomo, 3 expert edition; vipState is 1 while
 * active. ecgNumber is the ECG interpretations left, ecgPrice the price of one.
 */
data class VipInfoEntity(
    val vipType: Int?,
    val vipState: Int?,
    val effectiveDate: Long?,
    val ecgNumber: Int?,
    val ecgPrice: Double?,
    val hasBindDoctor: Boolean,
    val doctorName: String?,
    val realDoctorAvatar: String?,
    val freeMemberQualifications: Boolean,
    val isBindingDevice: Boolean,
)
