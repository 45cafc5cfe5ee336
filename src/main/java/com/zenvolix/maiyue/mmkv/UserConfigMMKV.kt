package com.zenvolix.maiyue.mmkv

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jstudio.jkit.JsonKit
import com.zenvolix.maiyue.entity.User

/**
 * The signed-in user, the family member whose data is shown, per-member flags and the reference
 * ranges the data cards are judged by.
 */
object UserConfigMMKV {
    private val store = KeyValueStore("user_config")
    private var userJson: String? by store.string("user")
    private var selectedId: String? by store.string("selected_family_id")
    private var shownBloodFatsEvaluate: String? by store.string("shown_bf_evaluate")
    private var shownBsEvaluate: String? by store.string("shown_bs_evaluate")
    private var shownWeightEvaluate: String? by store.string("shown_weight_evaluate")
    var isTargetFlagSet: Boolean by store.boolean("target_flag_set")

    private val _liveUser = MutableLiveData<User?>()
    private val _liveSelectedFamilyId = MutableLiveData<String?>()
    val liveUser: LiveData<User?> get() = _liveUser
    val liveSelectedFamilyId: LiveData<String?> get() = _liveSelectedFamilyId

    /** Null when nobody is signed in. */
    var user: User?
        get() = userJson?.let { runCatching { JsonKit.getInstance().fromJson(it, User::class.java) }.getOrNull() }
        set(value) {
            userJson = value?.let { JsonKit.parseToJson(it) }
            _liveUser.postValue(value)
        }

    /** The uid of the member whose data the screens show: the user or one of their relatives. */
    var selectedFamilyId: String?
        get() = selectedId
        set(value) {
            selectedId = value
            _liveSelectedFamilyId.postValue(value)
        }

    /** True while the selected member is the signed-in user. */
    val isShowingMyInfo: Boolean get() = user?.uid == selectedFamilyId

    private fun String?.has(id: String) = this?.split(",")?.contains(id) == true
    private fun String?.plus(id: String) = if (has(id)) this else listOfNotNull(this, id).joinToString(",")

    fun hasUserShownBloodFatsEvaluate(familyId: String) = shownBloodFatsEvaluate.has(familyId)
    fun setUserShownBloodFatsEvaluate(familyId: String) {
        shownBloodFatsEvaluate = shownBloodFatsEvaluate.plus(familyId)
    }

    fun hasUserShownWeightEvaluate(familyId: String) = shownWeightEvaluate.has(familyId)
    fun setUserShownWeightEvaluate(familyId: String) {
        shownWeightEvaluate = shownWeightEvaluate.plus(familyId)
    }

    fun hasUserShownBsEvaluate(familyId: String) = shownBsEvaluate.has(familyId)

    /** The members that saw the blood-sugar evaluation prompt, comma separated; assigning one adds it. */
    var userShownBsEvaluate: String
        get() = shownBsEvaluate.orEmpty()
        set(familyId) {
            shownBsEvaluate = shownBsEvaluate.plus(familyId)
        }

    /** Forgets the user, the selection and the per-member flags. */
    fun clear() {
        store.clearAll()
        _liveUser.postValue(null)
        _liveSelectedFamilyId.postValue(null)
    }

    // Reference ranges; a value strictly inside (BMI: bounds included) counts as normal.
    const val minBmi = 18.5
    const val maxBmi = 23.9
    const val minRestHr = 60.0
    const val maxRestHr = 100.0
    const val minTemperature = 36.0
    const val maxTemperature = 37.3
    const val minDBp = 60.0
    const val maxSBp = 120.0
    const val minSpo2h = 94
    const val minSleepSecs = 7 * 3600
    const val maxSleepSecs = 9 * 3600

    // VO2 max category edges in ml/kg/min, from the lowest to the highest category, by age decade
    // (2 = up to 29 ... 7 = 70 and over).
    val maleVO2MaxRef2 = doubleArrayOf(0.0, 36.5, 42.5, 46.5, 52.5, 100.0)
    val maleVO2MaxRef3 = doubleArrayOf(0.0, 35.5, 41.0, 45.0, 49.5, 100.0)
    val maleVO2MaxRef4 = doubleArrayOf(0.0, 33.6, 39.0, 43.8, 48.1, 100.0)
    val maleVO2MaxRef5 = doubleArrayOf(0.0, 31.0, 35.8, 41.0, 45.4, 100.0)
    val maleVO2MaxRef6 = doubleArrayOf(0.0, 26.1, 32.3, 36.5, 44.3, 100.0)
    val maleVO2MaxRef7 = doubleArrayOf(0.0, 24.0, 29.5, 34.0, 41.0, 100.0)
    val femaleVO2MaxRef2 = doubleArrayOf(0.0, 29.0, 33.0, 37.0, 41.1, 100.0)
    val femaleVO2MaxRef3 = doubleArrayOf(0.0, 27.0, 31.5, 35.7, 40.1, 100.0)
    val femaleVO2MaxRef4 = doubleArrayOf(0.0, 24.5, 29.0, 32.9, 37.0, 100.0)
    val femaleVO2MaxRef5 = doubleArrayOf(0.0, 22.8, 27.0, 31.5, 35.8, 100.0)
    val femaleVO2MaxRef6 = doubleArrayOf(0.0, 20.2, 24.5, 30.3, 31.5, 100.0)
    val femaleVO2MaxRef7 = doubleArrayOf(0.0, 18.5, 22.5, 27.0, 30.0, 100.0)
}
