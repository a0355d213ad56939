package com.valvirix.sactin.Chat

class ChatsActivtySetUpRecyclerViewListenerClosure internal constructor() : ChatsActivty.OnListClickListener {
    override fun onListClick(item: ChatModel) {

    }

    override fun onListLongClick(item: ChatModel) {

    }
}
