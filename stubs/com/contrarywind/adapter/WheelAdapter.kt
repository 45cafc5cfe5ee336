// Stand-in for the Android-PickerView wheel view (com.contrarywind, not served by a registry): a wheel's items.
package com.contrarywind.adapter

interface WheelAdapter<T> {
    fun getItemsCount(): Int
    fun getItem(index: Int): T
    fun indexOf(o: T?): Int
}
