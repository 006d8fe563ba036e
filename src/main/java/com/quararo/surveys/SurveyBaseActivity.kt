package com.quararo.surveys

import androidx.appcompat.app.AppCompatActivity

/** Base of the survey screens. */
abstract class SurveyBaseActivity : AppCompatActivity()
