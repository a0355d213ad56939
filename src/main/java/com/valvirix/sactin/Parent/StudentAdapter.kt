package com.valvirix.sactin.Parent

/** The child picker's rows: a parent's children, tapped to choose one. */
typealias StudentAdapter = com.valvirix.sactin.Feeds.StudentAdapter
