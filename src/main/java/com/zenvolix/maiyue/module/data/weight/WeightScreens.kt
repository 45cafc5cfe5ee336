/*
 * Declares the weight entry and all-weight-data screens, each a PlainDataActivity with its title.
 */
package com.zenvolix.maiyue.module.data.weight

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.data.PlainDataActivity

class InputWeightActivity : PlainDataActivity(R.string.record_weight)

class AllWeightDataActivity : PlainDataActivity(R.string.all_weight_data)
