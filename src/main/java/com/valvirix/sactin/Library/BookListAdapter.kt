package com.valvirix.sactin.Library

/** A student's issued books, the books it has not returned: NotReturnBookListAdapter under the name BookListFragment uses. */
typealias BookListAdapter = NotReturnBookListAdapter
