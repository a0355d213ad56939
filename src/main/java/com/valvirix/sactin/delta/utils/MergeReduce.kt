package com.valvirix.sactin.delta.utils

/** The attributes of [a] with those of [b] laid over them. */
fun mergeReduce(a: HashMap<String, Any?>, b: HashMap<String, Any?>): Map<String, Any?> = a + b
