package com.cytavan.lksdlk.allin.entity

/** A filter choice: its name and its type for MagicFilterFactory.getFilter (0 = none). */
class FilterModel(val name: String, val type: Int) {
    companion object {
        fun getVideoModel(): MutableList<FilterModel> =
            arrayListOf("原图", "黑白", "负片", "怀旧", "暖色", "冷色", "模糊").mapIndexedTo(ArrayList()) { i, n -> FilterModel(n, i) }
    }
}
