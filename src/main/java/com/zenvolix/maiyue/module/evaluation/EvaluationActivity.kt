package com.zenvolix.maiyue.module.evaluation

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.data.PlainDataActivity

/** The questionnaires the data hubs offer more of. */
class EvaluationActivity : PlainDataActivity(R.string.data_evaluation)
