/*
 * Declares the blood fats entry and history screens, each a PlainDataActivity given only its
 * string resource.
 */
package com.zenvolix.maiyue.module.data.bf

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.data.PlainDataActivity

class InputBloodFatsActivity : PlainDataActivity(R.string.record_blood_fats)

class BloodFatsHistoryActivity : PlainDataActivity(R.string.blood_fats_history)
