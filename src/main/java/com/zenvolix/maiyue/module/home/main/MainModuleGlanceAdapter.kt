/*
 * Binds CardModule entries to glance cards in a recycler list. fillContent branches on whether the
 * module has cardData. With data, showValueByType writes the number and unit, and showLabelByType
 * sets the status badge; both switch on the cardType string. Badge thresholds come from
 * UserConfigMMKV, and views are looked up again on every bind because holders are reused.
 */
package com.zenvolix.maiyue.module.home.main

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.CardModule
import com.zenvolix.maiyue.image.ImageKit
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.tools.createScaleFontSpan
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.forString
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.round

class MainModuleGlanceAdapter(
    private val fragment: Fragment,
    context: Context,
    collection: MutableList<CardModule>?
) : ListAdapter<CardModule>(context, collection) {

    /**
     * Holds the limits in UserConfigMMKV that showLabelByType compares readings against.
     */
    private val standard = UserConfigMMKV

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: CardModule) {
        ImageKit.with(fragment)
            .load(entity.cardImg)
            .into(holder.containerView.findViewById<ImageView>(R.id.glanceIcon))

        // With data, glanceText1 holds the formatted value and glanceText2 the card name. Without
        // data, the two lines show the name and sub-name.
        entity.cardData?.let {
            showLabelByType(holder.containerView?.findViewById<TextView>(R.id.glanceState)!!, entity.cardType, it)
            showValueByType(holder.containerView?.findViewById<TextView>(R.id.glanceText1)!!, entity.cardType, it)
            holder.containerView?.findViewById<TextView>(R.id.glanceText2)!!.text = entity.cardName
        } ?: run {
            // Once hidden here, the state view becomes visible again only through showLabelByType
            // on a later bind that has data.
            UIKit.gone(holder.containerView?.findViewById<View>(R.id.glanceState)!!)
            holder.containerView?.findViewById<TextView>(R.id.glanceText1)!!.text = entity.cardName
            holder.containerView?.findViewById<TextView>(R.id.glanceText2)!!.text = entity.cardSubName
        }
    }

    private fun showValueByType(
        textView: TextView,
        cardType: String,
        cardData: CardModule.CardData
    ) {
        // Cleared first because every branch builds the text with append, so a reused TextView
        // would otherwise keep the previous row's value. Unknown types leave it empty.
        textView.text = ""
        when (cardType) {
            "BloodPressure" -> {
                // Both readings must be positive, and value2 is shown first: value1 90 with value2
                // 120 renders as 120/90 with mmHg on the next line.
                if (cardData.value1 > 0.0 && cardData.value2 > 0.0) {
                    textView.append(
                        "${cardData.value2.toInt()}/${cardData.value1.toInt()}".createScaleFontSpan()
                    )
                    textView.append("\n${R.string.mmhg.forString()}")
                } else {
                    textView.append("--/--".createScaleFontSpan())
                    textView.append("${R.string.mmhg.forString()}")
                }
            }

            "SpO2" -> {
                if (cardData.value1 > 0.0) {
                    textView.append(cardData.value1.round().createScaleFontSpan())
                    textView.append(R.string.percent.forString())
                } else {
                    textView.append("--".createScaleFontSpan())
                    textView.append(R.string.percent.forString())
                }
            }

            "Heart" -> {
                if (cardData.value1 > 0.0) {
                    // Truncated rather than rounded, so 72.9 shows as 72.
                    textView.append(cardData.value1.toInt().toString().createScaleFontSpan())
                    textView.append(R.string.beats_per_min.forString())
                } else {
                    textView.append("--".createScaleFontSpan())
                    textView.append(R.string.beats_per_min.forString())
                }
            }

            "Sleep" -> {
                // value1 is handled as seconds. For example, 27000 gives 7 hours and 27000 % 3600
                // / 60 = 30 minutes. From 61 to 3599 only minutes are shown, so 3000 gives 50. At
                // 60 or below, the card shows -- minutes.
                if (cardData.value1 >= 3600) {
                    textView.append("${(cardData.value1 / 3600).toInt()}".createScaleFontSpan())
                    textView.append(R.string.hrs.forString())
                    textView.append("${(cardData.value1 % 3600 / 60).toInt()}".createScaleFontSpan())
                    textView.append(R.string.mins.forString())
                } else if (cardData.value1 > 60) {
                    textView.append("${(cardData.value1 % 3600 / 60).toInt()}".createScaleFontSpan())
                    textView.append(R.string.mins.forString())
                } else {
                    textView.append("--".createScaleFontSpan())
                    textView.append(R.string.mins.forString())
                }
            }

            "BloodSugar" -> {
                // value2 is truncated, so 5.8 appears as 5, and zero is shown as 0 rather than --.
                textView.append(cardData.value2.toInt().toString().createScaleFontSpan())
                textView.append(" ")
                textView.append(R.string.mmolL.forString())
            }

            "Temperature" -> {
                if (cardData.value1 > 0.0) {
                    textView.append((cardData.value1.round() + "°C").createScaleFontSpan())
                } else {
                    textView.append("--°C".createScaleFontSpan())
                }
            }

            "Exercise" -> {
                // The step count is value1 truncated, and zero shows as 0.
                textView.append(cardData.value1.toInt().toString().createScaleFontSpan())
                textView.append(" ")
                textView.append(R.string.step.forString())
            }

            else -> {}
        }
    }

    /**
     * Non-empty analyseData overrides every threshold rule and is shown with error styling.
     * Exercise is checked first, so its badge is always hidden.
     */
    private fun showLabelByType(
        textView: TextView,
        cardType: String,
        cardData: CardModule.CardData
    ) {
        if (cardType == "Exercise") {
            UIKit.gone(textView)
            return
        }
        if (!cardData.analyseData.isNullOrEmpty()) {
            UIKit.visible(textView)
            textView.text = cardData.analyseData
            textView.setTextColor(R.color.label_error.forColor())
            textView.setBackgroundResource(R.drawable.shape_error_label)
        } else {
            // Unrecognised types leave the badge's visibility, text and styling as an earlier bind
            // set them.
            when (cardType) {
                "BloodPressure" -> {
                    // Normal requires value1 above minDBp, value2 below maxSBp (both truncated for
                    // these checks) and value2 above value1. Anything else hides the badge instead
                    // of flagging it.
                    if (cardData.value1.toInt() > standard.minDBp && cardData.value2.toInt() < standard.maxSBp
                        &&
                        cardData.value2 > cardData.value1
                    ) {
                        UIKit.visible(textView)
                        textView.setText(R.string.normal)
                        textView.setTextColor(R.color.label_normal.forColor())
                        textView.setBackgroundResource(R.drawable.shape_normal_label)
                    } else {
                        UIKit.gone(textView)
                    }
                }

                "SpO2" -> {
                    // Only a value strictly above minSpo2h counts as normal; anything else,
                    // including no reading, hides the badge.
                    if (cardData.value1 > standard.minSpo2h) {
                        UIKit.visible(textView)
                        textView.setText(R.string.normal)
                        textView.setTextColor(R.color.label_normal.forColor())
                        textView.setBackgroundResource(R.drawable.shape_normal_label)
                    } else {
                        UIKit.gone(textView)
                    }
                }

                "Heart" -> {
                    // Heart rate never gets a threshold badge; only analyseData can show one.
                    UIKit.gone(textView)
                }

                "Sleep" -> {
                    // Zero hides the badge. Above maxSleepSecs reads too high and below
                    // minSleepSecs too low, while values equal to either bound count as normal.
                    if (cardData.value1 == 0.0) {
                        UIKit.gone(textView)
                    } else if (cardData.value1 > standard.maxSleepSecs) {
                        UIKit.visible(textView)
                        textView.setText(R.string.too_high)
                        textView.setTextColor(R.color.label_error.forColor())
                        textView.setBackgroundResource(R.drawable.shape_error_label)
                    } else if (cardData.value1 < standard.minSleepSecs) {
                        UIKit.visible(textView)
                        textView.setText(R.string.too_low)
                        textView.setTextColor(R.color.label_error.forColor())
                        textView.setBackgroundResource(R.drawable.shape_error_label)
                    } else {
                        UIKit.visible(textView)
                        textView.setText(R.string.normal)
                        textView.setTextColor(R.color.label_normal.forColor())
                        textView.setBackgroundResource(R.drawable.shape_normal_label)
                    }
                }

                "BloodSugar" -> {
                    // Uses flags already set on CardData rather than UserConfigMMKV limits. Too
                    // low is checked first, so it wins if both flags are set.
                    if (cardData.isBsTooLow) {
                        UIKit.visible(textView)
                        textView.setText(R.string.too_low)
                        textView.setTextColor(R.color.label_error.forColor())
                        textView.setBackgroundResource(R.drawable.shape_error_label)
                    } else if (cardData.isBsTooHigh) {
                        UIKit.visible(textView)
                        textView.setText(R.string.too_high)
                        textView.setTextColor(R.color.label_error.forColor())
                        textView.setBackgroundResource(R.drawable.shape_error_label)
                    } else {
                        UIKit.visible(textView)
                        textView.setText(R.string.normal)
                        textView.setTextColor(R.color.label_normal.forColor())
                        textView.setBackgroundResource(R.drawable.shape_normal_label)
                    }
                }

                "Temperature" -> {
                    // Both bounds are exclusive, so a reading equal to either limit hides the
                    // badge.
                    if (cardData.value1 > standard.minTemperature && cardData.value1 < standard.maxTemperature) {
                        UIKit.visible(textView)
                        textView.setText(R.string.normal)
                        textView.setTextColor(R.color.label_normal.forColor())
                        textView.setBackgroundResource(R.drawable.shape_normal_label)
                    } else {
                        UIKit.gone(textView)
                    }
                }

                else -> {

                }
            }
        }
    }

    /**
     * Every row uses this layout whatever the view type.
     */
    override fun setViewLayout(type: Int): Int {
        return R.layout.item_rv_data_glance
    }
}
