/*
 * Merges, compares and transforms string-keyed attribute maps whose values may be null. compose
 * combines two maps, using mergeReduce when both exist. diff lists the keys whose values differ.
 * transform keeps only those of b's attributes that a does not already set when priority is true.
 * compose and diff return null instead of an empty map. transform can hand back b itself.
 */
package com.valvirix.sactin.delta

import com.valvirix.sactin.delta.utils.mergeReduce

class AttributesUtil {
    companion object {
        fun compose(
            a: HashMap<String, Any?>?,
            b: HashMap<String, Any?>?,
            keepNull: Boolean = false
        ): HashMap<String, Any?>? {
            var attributes: HashMap<String, Any?>? = null
            // With both maps null, the result is an empty map, so compose returns null.
            if (a == null && b == null) {
                attributes = HashMap<String, Any?>()
            } else if (a == null) {
                attributes = if (b != null) HashMap<String, Any?>(b) else null
            } else if (b == null) {
                attributes = HashMap<String, Any?>(a)
            } else {
                // Keys present in both maps are resolved by mergeReduce.
                attributes = HashMap<String, Any?>(mergeReduce(a, b))
            }
            // Unless keepNull is set, null-valued entries are dropped: {bold:true, color:null}
            // becomes {bold:true}.
            if (!keepNull) {
                attributes = HashMap(attributes?.filter { item ->
                    item.value != null })
            }
            if (attributes?.isNotEmpty() == true) {
                return attributes
            }
            return null
        }

        fun diff(a: HashMap<String, Any?>?, b: HashMap<String, Any?>?): HashMap<String, Any?>? {
            val attr1 = if (a == null) HashMap<String, Any?>() else HashMap<String, Any?>(a)
            val attr2 = if (b == null) HashMap<String, Any?>() else HashMap<String, Any?>(b)
            val attributes = HashMap<String, Any?>()
            // A key in both maps appears twice in this list, but the second pass writes the same
            // value again, so this is harmless.
            val keys: MutableList<String> = ArrayList()
            keys.addAll(attr1.keys)
            keys.addAll(attr2.keys)
            for (key in keys) {
                // A key missing from b is recorded with null: a={bold:true}, b={italic:true} gives
                // {bold:null, italic:true}.
                if (attr1[key] != attr2[key]) {
                    attributes.put(
                        key,
                        if (attr2.containsKey(key)) attr2[key] else null
                    )
                }
            }
            return if (attributes.isNotEmpty()) attributes else null
        }

        /**
         * 转换op的attributes属性
         * @param a op.attributes
         * @param b op.attributes
         */
        fun transform(
            a: HashMap<String, Any?>?,
            b: HashMap<String, Any?>?,
            priority: Boolean
        ): HashMap<String, Any?>? {
            // If a is null, b is returned unchanged. If b is null, the result is null. Without
            // priority, b wins as is.
            if (a == null) {
                return b
            }
            if (b == null) {
                return null
            }
            if (!priority) {
                return b
            }

            val attributes = HashMap<String, Any?>()

            // 把b中有的key 但是a中没有的 保存起来
            for (key in b.keys) {
                if (!a.containsKey(key)) {
                    attributes.put(key, b.get(key))
                }
            }

            if (attributes.isNotEmpty()) return attributes
            return null
        }
    }
}
